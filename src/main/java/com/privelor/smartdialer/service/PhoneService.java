/*
 * Runs the phone's side of the TELPAD link behind an AIDL binder. Clients register one listener,
 * ask for a connection and send messages. All of these share the single socket field, which
 * connect, close and closeIfCurrent guard with the service's lock. Every successful connect starts
 * a reader thread on that socket; it pushes each received line to the listener and, when the
 * stream ends or fails, drops the socket so that the next send reconnects.
 */
package com.privelor.smartdialer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.privelor.smartdialer.activity.BaseApplication;
import com.privelor.smartdialer.socket.bean.SocketMessage;
import com.privelor.smartdialer.socket.common.Custom;
import com.privelor.smartdialer.socket.common.Util;
import com.privelor.smartdialer.socket.impl.ISocketMessageListener;
import com.privelor.smartdialer.socket.impl.ISocketServiceInterface;
import com.privelor.smartdialer.utils.SpUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The socket service: a TCP connection to the TELPAD at the saved IP on Custom.SERVER_PORT. Each
 * SocketMessage goes out as one line of Util.initJsonObject JSON; each line read back is parsed
 * with Util.parseJson and handed to the registered listener.
 */
public class PhoneService extends Service {
    private static final String TAG = "PhoneService";

    /**
     * Only one listener is kept: a later addMessageListener replaces the earlier one, and lines
     * read while none is registered are discarded.
     */
    private ISocketMessageListener listener;
    private Socket socket;

    private final ISocketServiceInterface.Stub binder = new ISocketServiceInterface.Stub() {

        @Override
        public void addMessageListener(ISocketMessageListener messageListener) {
            listener = messageListener;
        }

        @Override
        public void connectSocket() {
            // Connecting runs on a new thread because the socket connect blocks for up to the
            // timeout.
            new Thread(new Runnable() {
                public void run() {
                    connect();
                }
            }).start();
        }

        @Override
        public void disConnectSocket() {
            close();
        }

        @Override
        public void sendMessage(SocketMessage msg) throws RemoteException {
            // Reuses the open socket or tries to open one on the calling binder thread, so a send
            // may wait for the full connect timeout.
            Socket current = connect();
            if (current == null) {
                throw new RemoteException("No connection to TELPAD");
            }
            try {
                OutputStream out = current.getOutputStream();
                // Each message is sent as one line ended by a newline, encoded as UTF-8.
                out.write((Util.initJsonObject(msg).toString() + "\n").getBytes("UTF-8"));
                out.flush();
            } catch (IOException e) {
                // A failed write drops the socket so that the next send opens a new connection.
                close();
                throw new RemoteException(e.toString());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        BaseApplication.openSocket();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    /** Returns the open connection, opening it first when there is none; null when that fails. */
    private synchronized Socket connect() {
        // An open socket is reused; a closed or missing one leads to a new connection attempt.
        if (socket != null && !socket.isClosed()) {
            return socket;
        }
        String serverIP = SpUtil.getSPValue(BaseApplication.getBaseApplication(),
                BaseApplication.SharedPreferences_telpadInfo, Context.MODE_PRIVATE, "ip", "192.168.9.999");
        try {
            Socket newSocket = new Socket();
            // The timeout constant is treated as seconds and multiplied into the milliseconds that
            // connect expects.
            newSocket.connect(new InetSocketAddress(serverIP, Custom.SERVER_PORT), Custom.SOCKET_CONNECT_TIMEOUT * 1000);
            // The field is set only after connect succeeds, so on failure it stays null and null
            // is returned.
            socket = newSocket;
            startReading(newSocket);
        } catch (IOException e) {
            Log.w(TAG, "connect to " + serverIP + " failed", e);
        }
        return socket;
    }

    private synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, e);
            }
            // Clearing the field lets connect open a fresh socket next time.
            socket = null;
        }
    }

    /** Drops a connection that the TELPAD ended, so that the next send connects again. */
    private synchronized void closeIfCurrent(Socket ended) {
        // The identity check keeps the reader of an old socket from closing a newer connection
        // made after it.
        if (ended == socket) {
            close();
        }
    }

    private void startReading(final Socket readSocket) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(readSocket.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (listener != null) {
                            // The listener is called on this reader thread, not on the main
                            // thread.
                            listener.updateMessageList(Util.parseJson(PhoneService.this, line, 0));
                        }
                    }
                } catch (Exception e) {
                    // Any failure ends the loop here, including the read failing after close()
                    // shuts the socket.
                    Log.w(TAG, "connection closed", e);
                }
                closeIfCurrent(readSocket);
            }
        }).start();
    }
}
