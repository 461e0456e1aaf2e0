/*
 * Keeps one UDP socket behind a synchronized lazy singleton and opens a fresh one whenever the
 * current one is missing or closed; each socket gets its own daemon thread that decodes datagrams
 * as UTF-8 for LocalUDPDataSender.INSTANCE, logs and drops any datagram that fails there, and
 * exits once its socket closes.
 */
package net.openmob.mobileimsdk.android.core;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Small stand-in replacement of the IM client SDK (package net.openmob.mobileimsdk.android).
 * <p>
 * Owns the local UDP socket. A socket is opened on the first send after none or a closed one,
 * with a receive thread that hands every datagram to {@link LocalUDPDataSender}.
 */
public class LocalUDPSocketProvider {

    private static final String TAG = LocalUDPSocketProvider.class.getSimpleName();
    private static LocalUDPSocketProvider instance = null;

    private DatagramSocket localUDPSocket = null;

    public static synchronized LocalUDPSocketProvider getInstance() {
        if (instance == null) {
            instance = new LocalUDPSocketProvider();
        }
        return instance;
    }

    private LocalUDPSocketProvider() {
    }

    /** The open socket; a new one (with its receive thread) when there is none. */
    synchronized DatagramSocket getLocalUDPSocket() throws SocketException {
        if (localUDPSocket == null || localUDPSocket.isClosed()) {
            localUDPSocket = new DatagramSocket();
            startReceiver(localUDPSocket);
        }
        return localUDPSocket;
    }

    /** Closes the socket; its receive thread ends and the next send opens a new one. */
    public synchronized void closeLocalUDPSocket() {
        if (localUDPSocket != null) {
            localUDPSocket.close();
            localUDPSocket = null;
        }
    }

    private void startReceiver(final DatagramSocket socket) {
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[64 * 1024];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        // Closed by closeLocalUDPSocket or release.
                        break;
                    }
                    try {
                        String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8");
                        LocalUDPDataSender.INSTANCE.onReceived(text);
                    } catch (Exception e) {
                        Log.w(TAG, "Bad datagram dropped", e);
                    }
                }
            }
        }, "udp-receiver");
        receiver.setDaemon(true);
        receiver.start();
    }
}
