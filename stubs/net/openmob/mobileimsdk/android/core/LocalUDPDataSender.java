/*
 * The JSON messages here are this class's own format, not MobileIMSDK's Protocal objects, so only
 * a server speaking this format will answer. One instance serves every caller, and its daemon
 * Timer runs both the keep-alive and the QoS timeouts.
 */
package net.openmob.mobileimsdk.android.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.conf.ConfigEntity;
import net.openmob.mobileimsdk.android.event.ChatBaseEvent;
import net.openmob.mobileimsdk.android.event.ChatTransDataEvent;
import net.openmob.mobileimsdk.android.event.MessageQoSEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Small stand-in replacement of the IM client SDK (package net.openmob.mobileimsdk.android).
 * <p>
 * Sends to ConfigEntity.serverIP:serverUDPPort and handles what comes back, including the
 * keep-alive and the QoS acks. Every event listener is called on the main thread.
 * <p>
 * Wire format: one JSON object (UTF-8) per datagram, its kind in "t".
 * Phone to server: {"t":"login","name","psw"}, {"t":"keepAlive","from"}, {"t":"logout","from"},
 * {"t":"data","from","to","fp","qos","d"}.
 * Server to phone: {"t":"loginResp","code","id"} (code 0 = accepted), {"t":"keepAliveResp"},
 * {"t":"ack","fp"} (for data sent with qos true), {"t":"data","from","to","fp","d"}.
 */
public class LocalUDPDataSender {

    private static final String TAG = LocalUDPDataSender.class.getSimpleName();

    private static final int CODE_OK = 0;
    /** No or unknown server address. */
    private static final int CODE_NO_SERVER = 1;
    /** The socket could not be opened or the datagram not sent. */
    private static final int CODE_SEND_FAILED = 2;
    /** Passed to onLinkCloseMessage when the keep-alives go unanswered. */
    private static final int CODE_LINK_LOST = 3;

    private static final long KEEP_ALIVE_INTERVAL = 2000;
    private static final long LINK_TIMEOUT = 6000;
    private static final long QOS_TIMEOUT = 5000;

    static final LocalUDPDataSender INSTANCE = new LocalUDPDataSender();

    private final Timer timer = new Timer("udp-timer", true);
    private final Set<String> qosPending = Collections.synchronizedSet(new HashSet<String>());
    private TimerTask keepAliveTask = null;
    private volatile long lastAnswerTime = 0;

    /** The context is not needed by this stand-in. */
    public static LocalUDPDataSender getInstance(Context context) {
        return INSTANCE;
    }

    private LocalUDPDataSender() {
    }

    /** Sends the logout; the login is dropped whatever the result. 0 = sent. */
    public int sendLoginout() {
        JsonObject o = message("logout");
        o.addProperty("from", ClientCoreSDK.getInstance().getCurrentUserId());
        int code = send(o);
        ClientCoreSDK.getInstance().setCurrentUserId(-1);
        return code;
    }

    /** Sends dataContent to toUserId with QoS. 0 = sent. */
    public int sendCommonData(String dataContent, int toUserId) {
        return sendCommonData(dataContent, toUserId, true);
    }

    private int sendLogin(String loginName, String loginPsw) {
        JsonObject o = message("login");
        o.addProperty("name", loginName);
        o.addProperty("psw", loginPsw);
        return send(o);
    }

    /** With QoS the server's ack calls messagesBeReceived; none within 5 s calls messagesLost. */
    private int sendCommonData(String dataContent, int toUserId, boolean qos) {
        final String fp = UUID.randomUUID().toString();
        JsonObject o = message("data");
        o.addProperty("from", ClientCoreSDK.getInstance().getCurrentUserId());
        o.addProperty("to", toUserId);
        o.addProperty("fp", fp);
        o.addProperty("qos", qos);
        o.addProperty("d", dataContent);
        if (qos) {
            qosPending.add(fp);
        }
        int code = send(o);
        // A QoS message that gets no ack is never resent here. It is reported lost after one wait,
        // whereas MobileIMSDK's QoS daemon resends it before reporting it lost.
        if (qos) {
            if (code == CODE_OK) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (qosPending.remove(fp)) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    MessageQoSEvent e = ClientCoreSDK.getInstance().getMessageQoSEvent();
                                    if (e != null) {
                                        e.messagesLost(Collections.singletonList(fp));
                                    }
                                }
                            });
                        }
                    }
                }, QOS_TIMEOUT);
            } else {
                qosPending.remove(fp);
            }
        }
        return code;
    }

    private static JsonObject message(String kind) {
        JsonObject o = new JsonObject();
        o.addProperty("t", kind);
        return o;
    }

    private int send(JsonObject o) {
        if (ConfigEntity.serverIP == null) {
            return CODE_NO_SERVER;
        }
        try {
            InetAddress address = InetAddress.getByName(ConfigEntity.serverIP);
            byte[] bytes = o.toString().getBytes("UTF-8");
            LocalUDPSocketProvider.getInstance().getLocalUDPSocket()
                    .send(new DatagramPacket(bytes, bytes.length, address, ConfigEntity.serverUDPPort));
            return CODE_OK;
        } catch (UnknownHostException e) {
            Log.w(TAG, "Unknown server " + ConfigEntity.serverIP, e);
            return CODE_NO_SERVER;
        } catch (IOException e) {
            Log.w(TAG, "Send failed", e);
            return CODE_SEND_FAILED;
        }
    }

    /** Runs r on the main thread, where the app's listeners expect to be called. */
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Called by the receive thread with each datagram's text. */
    void onReceived(String text) {
        JsonObject o = JsonParser.parseString(text).getAsJsonObject();
        String kind = o.get("t").getAsString();
        final ClientCoreSDK core = ClientCoreSDK.getInstance();
        if ("loginResp".equals(kind)) {
            final int code = o.get("code").getAsInt();
            final int userId = code == CODE_OK ? o.get("id").getAsInt() : -1;
            core.setCurrentUserId(userId);
            if (code == CODE_OK) {
                startKeepAlive();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    ChatBaseEvent e = core.getChatBaseEvent();
                    if (e != null) {
                        e.onLoginMessage(userId, code);
                    }
                }
            });
        } else if ("keepAliveResp".equals(kind)) {
            lastAnswerTime = System.currentTimeMillis();
        } else if ("ack".equals(kind)) {
            final String fp = o.get("fp").getAsString();
            if (qosPending.remove(fp)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        MessageQoSEvent e = core.getMessageQoSEvent();
                        if (e != null) {
                            e.messagesBeReceived(fp);
                        }
                    }
                });
            }
        } else if ("data".equals(kind)) {
            final String fp = o.get("fp").getAsString();
            final int from = o.get("from").getAsInt();
            final String data = o.get("d").getAsString();
            post(new Runnable() {
                @Override
                public void run() {
                    ChatTransDataEvent e = core.getChatTransDataEvent();
                    if (e != null) {
                        e.onTransBuffer(fp, from, data);
                    }
                }
            });
        }
    }

    /** Every 2 s while logged in; a server silent for 6 s drops the login. */
    private synchronized void startKeepAlive() {
        lastAnswerTime = System.currentTimeMillis();
        if (keepAliveTask != null) {
            return;
        }
        keepAliveTask = new TimerTask() {
            @Override
            public void run() {
                keepAlive(this);
            }
        };
        timer.schedule(keepAliveTask, KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL);
    }

    private synchronized void stopKeepAlive(TimerTask task) {
        task.cancel();
        if (keepAliveTask == task) {
            keepAliveTask = null;
        }
    }

    private void keepAlive(TimerTask task) {
        final ClientCoreSDK core = ClientCoreSDK.getInstance();
        int userId = core.getCurrentUserId();
        if (userId == -1) {
            // Logged out or released.
            stopKeepAlive(task);
        } else if (System.currentTimeMillis() - lastAnswerTime > LINK_TIMEOUT) {
            stopKeepAlive(task);
            core.setCurrentUserId(-1);
            post(new Runnable() {
                @Override
                public void run() {
                    ChatBaseEvent e = core.getChatBaseEvent();
                    if (e != null) {
                        e.onLinkCloseMessage(CODE_LINK_LOST);
                    }
                }
            });
        } else {
            JsonObject o = message("keepAlive");
            o.addProperty("from", userId);
            send(o);
        }
    }

    /** Sends the login in the background; fireAfterSendLogin gets the send result (0 = sent). */
    public static abstract class SendLoginDataAsync extends AsyncTask<Object, Integer, Integer> {
        private Context context;
        private String loginName;
        private String loginPsw;

        public SendLoginDataAsync(Context context, String loginName, String loginPsw) {
            this.context = context;
            this.loginName = loginName;
            this.loginPsw = loginPsw;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return LocalUDPDataSender.getInstance(context).sendLogin(loginName, loginPsw);
        }

        @Override
        protected void onPostExecute(Integer code) {
            fireAfterSendLogin(code);
        }

        protected abstract void fireAfterSendLogin(int code);
    }

    /** Sends one data message in the background; onPostExecute gets the send result (0 = sent). */
    public static class SendCommonDataAsync extends AsyncTask<Object, Integer, Integer> {
        private Context context;
        private String dataContent;
        private int toUserId;
        private boolean QoS;

        public SendCommonDataAsync(Context context, String dataContent, int toUserId) {
            this(context, dataContent, toUserId, true);
        }

        public SendCommonDataAsync(Context context, String dataContent, int toUserId, boolean QoS) {
            this.context = context;
            this.dataContent = dataContent;
            this.toUserId = toUserId;
            this.QoS = QoS;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return LocalUDPDataSender.getInstance(context).sendCommonData(dataContent, toUserId, QoS);
        }

        @Override
        protected void onPostExecute(Integer code) {
            if (code != 0) {
                Log.w(TAG, "Data not sent, code " + code);
            }
        }
    }
}
