/*
 * Simulates the TELPAD side over three local ports that share one state: the phone's UDP address.
 * A successful login or any keep-alive sets that address, and a logout or stop() clears it. push()
 * sends each message both to that address, as a UDP data message, and as a line to every open TCP
 * client, and a TCP client whose write fails is dropped. A type 9 line read from TCP has its reply
 * sent only over UDP, so the phone must be logged in to get the favorites. start() must run before
 * anything is sent, because sendUdp sends nothing while udpSocket is null. stop() waits up to two
 * seconds for the accepting thread so that an immediate start() can bind again. Every incoming
 * line goes to standard output and to a synchronized list that received() returns as a copy.
 */
package telpad;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-in for the TELPAD device, listening on this machine only (127.0.0.1). Plain Java
 * (Gson and the JDK), no Android classes.
 * <ul>
 * <li>UDP 26386: the IM client SDK stand-in's protocol (one JSON object per datagram, see
 * LocalUDPDataSender): login (the phone is user 1, the TELPAD user 0), keep-alive, logout, data
 * with QoS acks; data from the phone is printed.</li>
 * <li>HTTP 26387: /authentication, /sync_call_log, /sync_favorite, /getuserlist, /registerAcount,
 * /getTelpadName, parameters in the query string; other paths 404.</li>
 * <li>TCP 26376 (the app's socket service): one SocketMessage JSON line per message each way; a
 * type 9 line is answered by pushing the favorites over UDP as type 9 batches.</li>
 * </ul>
 * Call log, favorites, friends and the name come from a data file (stubs/telpad/telpad.json).
 * <p>
 * Run: {@code java -cp target/classes:<gson jar> telpad.Telpad [data file]}. Each line typed on
 * standard input is a SocketMessage JSON pushed to the phone, or {@code calllog} (count, then the
 * call log in type 8 batches) or {@code favorites} (the count of favorites).
 */
public class Telpad {

    public static final String HOST = "127.0.0.1";
    public static final int UDP_PORT = 26386;
    public static final int HTTP_PORT = 26387;
    public static final int TCP_PORT = 26376;
    public static final String DEFAULT_DATA_FILE = "stubs/telpad/telpad.json";

    private static final int TELPAD_USER_ID = 0;
    private static final int PHONE_USER_ID = 1;
    private static final int BATCH_SIZE = 20;

    /** Non-zero: logins are refused with this code. */
    public volatile int refuseLoginCode = 0;

    private final String name;
    private final String permission;
    private final JsonArray callLog;
    private final JsonArray favorites;
    private final JsonArray friends;

    private final List<String> received = new ArrayList<String>();
    private final List<Socket> tcpClients = new CopyOnWriteArrayList<Socket>();
    private volatile SocketAddress phone = null;
    private volatile DatagramSocket udpSocket;
    private HttpServer httpServer;
    private ServerSocket tcpServer;
    private Thread tcpThread;

    /** A TELPAD serving the data of this JSON text (name, permission, callLog, favorites, friends). */
    public Telpad(String dataJson) {
        JsonObject data = JsonParser.parseString(dataJson).getAsJsonObject();
        name = data.get("name").getAsString();
        permission = data.get("permission").getAsString();
        callLog = data.getAsJsonArray("callLog");
        favorites = data.getAsJsonArray("favorites");
        friends = data.getAsJsonArray("friends");
    }

    /** A TELPAD serving the data file. */
    public Telpad(File dataFile) throws IOException {
        this(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        Telpad telpad = new Telpad(new File(args.length > 0 ? args[0] : DEFAULT_DATA_FILE));
        telpad.start();
        System.out.println("TELPAD stand-in on " + HOST + ": UDP " + UDP_PORT + ", HTTP " + HTTP_PORT
                + ", TCP " + TCP_PORT + ". Type a SocketMessage JSON, calllog or favorites.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("calllog")) {
                telpad.pushCallLog();
            } else if (line.equals("favorites")) {
                telpad.pushFavoritesCount();
            } else if (line.length() > 0) {
                telpad.push(line);
            }
        }
        telpad.stop();
    }

    /** Opens the UDP, HTTP and TCP ports on 127.0.0.1. */
    public synchronized void start() throws IOException {
        udpSocket = new DatagramSocket(null);
        udpSocket.setReuseAddress(true);
        udpSocket.bind(new InetSocketAddress(HOST, UDP_PORT));
        startThread("telpad-udp", new Runnable() {
            @Override
            public void run() {
                receiveUdp(udpSocket);
            }
        });

        httpServer = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleHttp(exchange);
            }
        });
        httpServer.start();

        tcpServer = new ServerSocket();
        tcpServer.setReuseAddress(true);
        tcpServer.bind(new InetSocketAddress(HOST, TCP_PORT));
        tcpThread = startThread("telpad-tcp", new Runnable() {
            @Override
            public void run() {
                acceptTcp(tcpServer);
            }
        });
    }

    /** Closes every port and client; start() can open them again at once. */
    public synchronized void stop() {
        phone = null;
        if (udpSocket != null) {
            udpSocket.close();
            udpSocket = null;
        }
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
        if (tcpServer != null) {
            try {
                tcpServer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            tcpServer = null;
            // the port is released only once the accepting thread has left accept()
            try {
                tcpThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (Socket client : tcpClients) {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        tcpClients.clear();
    }

    /** Sends a SocketMessage JSON to the logged-in phone over UDP and to the TCP clients. */
    public void push(String socketMessageJson) {
        sendToPhone(socketMessageJson);
        byte[] line = (socketMessageJson + "\n").getBytes(StandardCharsets.UTF_8);
        for (Socket client : tcpClients) {
            try {
                OutputStream out = client.getOutputStream();
                synchronized (client) {
                    out.write(line);
                    out.flush();
                }
            } catch (IOException e) {
                tcpClients.remove(client);
            }
        }
    }

    /** Pushes the call-log count (type 11), then the call log in type 8 batches of up to 20. */
    public void pushCallLog() {
        push(socketMessage(11, String.valueOf(callLog.size())));
        for (JsonArray batch : batches(callLog)) {
            push(socketMessage(8, batch.toString()));
        }
    }

    /** Pushes the count of favorites (type 11); the app then asks for them over TCP (type 9). */
    public void pushFavoritesCount() {
        push(socketMessage(11, String.valueOf(favorites.size())));
    }

    /** Every line printed as received (UDP, HTTP, TCP), oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    private void onReceived(String line) {
        System.out.println("TELPAD received: " + line);
        synchronized (received) {
            received.add(line);
        }
    }

    private static Thread startThread(String threadName, Runnable r) {
        Thread t = new Thread(r, threadName);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static String socketMessage(int type, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("message", message);
        return o.toString();
    }

    private static List<JsonArray> batches(JsonArray all) {
        List<JsonArray> list = new ArrayList<JsonArray>();
        for (int i = 0; i < all.size(); i += BATCH_SIZE) {
            list.add(page(all, i / BATCH_SIZE, BATCH_SIZE));
        }
        return list;
    }

    /** Entries [page * size, (page + 1) * size) of all. */
    private static JsonArray page(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    // ---------------------------------------------------------------- UDP

    private void receiveUdp(DatagramSocket socket) {
        byte[] buffer = new byte[64 * 1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                break; // stopped
            }
            try {
                String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
                handleUdp(JsonParser.parseString(text).getAsJsonObject(), packet.getSocketAddress());
            } catch (RuntimeException e) {
                System.out.println("TELPAD: bad datagram: " + e);
            }
        }
    }

    private void handleUdp(JsonObject o, SocketAddress sender) {
        String kind = o.get("t").getAsString();
        if (kind.equals("login")) {
            onReceived("UDP login name=" + o.get("name").getAsString() + " psw=" + o.get("psw").getAsString());
            JsonObject answer = udpMessage("loginResp");
            int code = refuseLoginCode;
            answer.addProperty("code", code);
            answer.addProperty("id", code == 0 ? PHONE_USER_ID : -1);
            if (code == 0) {
                phone = sender;
            }
            sendUdp(answer, sender);
        } else if (kind.equals("keepAlive")) {
            // The phone may have reopened its socket: answers and pushes follow its address.
            phone = sender;
            sendUdp(udpMessage("keepAliveResp"), sender);
        } else if (kind.equals("logout")) {
            onReceived("UDP logout from=" + o.get("from").getAsInt());
            phone = null;
        } else if (kind.equals("data")) {
            onReceived("UDP data from=" + o.get("from").getAsInt() + " to=" + o.get("to").getAsInt()
                    + " " + o.get("d").getAsString());
            if (o.get("qos").getAsBoolean()) {
                JsonObject ack = udpMessage("ack");
                ack.addProperty("fp", o.get("fp").getAsString());
                sendUdp(ack, sender);
            }
        }
    }

    private static JsonObject udpMessage(String kind) {
        JsonObject o = new JsonObject();
        o.addProperty("t", kind);
        return o;
    }

    /** Sends a data message to the logged-in phone; nothing when no phone is logged in. */
    private void sendToPhone(String socketMessageJson) {
        SocketAddress to = phone;
        if (to == null) {
            System.out.println("TELPAD: no phone logged in, not sent over UDP: " + socketMessageJson);
            return;
        }
        JsonObject o = udpMessage("data");
        o.addProperty("from", TELPAD_USER_ID);
        o.addProperty("to", PHONE_USER_ID);
        o.addProperty("fp", UUID.randomUUID().toString());
        o.addProperty("d", socketMessageJson);
        sendUdp(o, to);
    }

    private void sendUdp(JsonObject o, SocketAddress to) {
        DatagramSocket socket = udpSocket;
        if (socket == null) {
            return;
        }
        byte[] bytes = o.toString().getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, to));
        } catch (IOException e) {
            System.out.println("TELPAD: UDP send failed: " + e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handleHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        onReceived("HTTP " + exchange.getRequestMethod() + " " + path + (query != null ? "?" + query : ""));
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        try {
            if (path.equals("/authentication")) {
                String type = params.get("type");
                int size = "callLog".equals(type) ? callLog.size() : "favorite".equals(type) ? favorites.size() : 0;
                JsonObject o = new JsonObject();
                o.addProperty("permission", permission);
                o.addProperty("size", String.valueOf(size));
                body = o.toString();
            } else if (path.equals("/sync_call_log")) {
                body = page(callLog, intParam(params, "page", 0), intParam(params, "pagesize", BATCH_SIZE)).toString();
            } else if (path.equals("/sync_favorite")) {
                body = page(favorites, intParam(params, "page", 0), intParam(params, "pagesize", BATCH_SIZE)).toString();
            } else if (path.equals("/getuserlist")) {
                body = friends.toString();
            } else if (path.equals("/registerAcount")) {
                System.out.println("TELPAD: register userName=" + params.get("userName") + " password=" + params.get("password"));
                JsonObject o = new JsonObject();
                o.addProperty("result", "ok");
                body = o.toString();
            } else if (path.equals("/getTelpadName")) {
                JsonObject o = new JsonObject();
                o.addProperty("brand", name);
                body = o.toString();
            } else {
                status = 404;
                body = "Not found";
            }
        } catch (NumberFormatException e) {
            status = 400;
            body = "Bad number: " + e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static int intParam(Map<String, String> params, String key, int defaultValue) {
        String value = params.get(key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    // ---------------------------------------------------------------- TCP

    private void acceptTcp(ServerSocket server) {
        while (!server.isClosed()) {
            final Socket client;
            try {
                client = server.accept();
            } catch (IOException e) {
                break; // stopped
            }
            tcpClients.add(client);
            startThread("telpad-tcp-client", new Runnable() {
                @Override
                public void run() {
                    readTcp(client);
                }
            });
        }
    }

    private void readTcp(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                onReceived("TCP " + line);
                if (typeOf(line) == 9) {
                    // The app asks for the favorites: they go to the phone over UDP.
                    for (JsonArray batch : batches(favorites)) {
                        sendToPhone(socketMessage(9, batch.toString()));
                    }
                }
            }
        } catch (IOException e) {
            // closed
        } finally {
            tcpClients.remove(client);
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The "type" of a SocketMessage JSON line, or -1 when the line has none. */
    private static int typeOf(String line) {
        try {
            JsonObject o = JsonParser.parseString(line).getAsJsonObject();
            return o.has("type") ? o.get("type").getAsInt() : -1;
        } catch (JsonParseException e) {
            return -1;
        } catch (IllegalStateException e) {
            return -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
