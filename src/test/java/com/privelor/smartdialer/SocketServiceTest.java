/*
 * Runs PhoneService's socket link against a Telpad server. A SocketMessage sent through the app
 * shows up on the server as a line starting with "TCP ", and a pushed line reaches listeners on
 * BaseApplication.mSocket. Sending works again after the server restarts, and once
 * disConnectSocket is called nothing more reaches the listeners. startSocketService takes the
 * PhoneService intent MainActivity recorded, creates the service through Host and waits until
 * mSocket is set.
 */
package com.privelor.smartdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privelor.smartdialer.activity.BaseApplication;
import com.privelor.smartdialer.service.PhoneService;
import com.privelor.smartdialer.socket.bean.SocketMessage;
import com.privelor.smartdialer.socket.impl.ISocketMessageListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import telpad.Telpad;

/** The socket service MainActivity starts, bound through BaseApplication.serviceConnection. */
@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void boundServiceSendsMessagesAndPassesLinesUntilDisconnected() throws Exception {
        Telpad telpad = Host.startTelpad();
        Host.launch();
        startSocketService();
        // The listener may run off the test thread, which is why the list is thread-safe.
        final List<SocketMessage> lines = new CopyOnWriteArrayList<SocketMessage>();
        BaseApplication.mSocket.addMessageListener(new ISocketMessageListener.Stub() {
            @Override
            public void updateMessageList(SocketMessage msg) {
                lines.add(msg);
            }
        });

        SocketMessage message = new SocketMessage();
        message.setType(7);
        message.setMessage("hello");
        message.setFrom("client");
        message.setTo("server");
        Host.app().sendMessageToServer(message);
        Host.awaitReceived(telpad, "TCP ");
        String sent = tcpLine(telpad);
        // Each field is checked with its own contains call, so the order of keys in the JSON does
        // not matter.
        assertTrue(sent, sent.contains("\"message\":\"hello\"") && sent.contains("\"type\":7")
                && sent.contains("\"from\":\"client\"") && sent.contains("\"to\":\"server\""));

        // Pushed directly; the wait below watches the listener list, not broadcasts.
        telpad.push("{\"type\":80,\"message\":\"1\"}");
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !lines.isEmpty();
            }
        }, 5000);
        assertEquals(80, lines.get(0).getType());
        assertEquals("1", lines.get(0).getMessage());

        // After a restart and 300 ms, the next send must reach the new server, so the link has to
        // connect again.
        telpad.stop();
        telpad.start();
        Host.run(300);
        message.setMessage("again");
        Host.app().sendMessageToServer(message);
        Host.awaitReceived(telpad, "\"message\":\"again\"");

        // After disconnecting, the pushed "2" is never delivered and the list stays at one entry.
        BaseApplication.mSocket.disConnectSocket();
        Host.run(300);
        telpad.push("{\"type\":80,\"message\":\"2\"}");
        Host.run(500);
        assertEquals(1, lines.size());
    }

    /** The host's part for the PhoneService that MainActivity started: creates it, which binds it. */
    static void startSocketService() {
        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertEquals(PhoneService.class.getName(), started.getComponent().getClassName());
        // Cleared first, so the wait ends only when the new service sets mSocket, not on a value
        // left from an earlier test.
        BaseApplication.mSocket = null;
        Host.startService(PhoneService.class, started);
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return BaseApplication.mSocket != null;
            }
        }, 5000);
    }

    private static String tcpLine(Telpad telpad) {
        // Returns the first "TCP " line, or null if the server recorded none.
        for (String line : telpad.received()) {
            if (line.startsWith("TCP ")) {
                return line;
            }
        }
        return null;
    }
}
