package com.privelor.smartdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.privelor.smartdialer.activity.LoginActivity;
import com.privelor.smartdialer.chat.ChatMyFriendsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import telpad.Telpad;

/** Register an account, friends list. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void registerSendsNameAndPasswordOrToasts() throws Exception {
        Telpad telpad = Host.startTelpad();
        Host.saveIp("127.0.0.1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Host.app(), LoginActivity.class)).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.edt_name);
        TextView password = (TextView) activity.findViewById(R.id.edt_password);

        name.setText("anna");
        activity.findViewById(R.id.btn_register).performClick();
        // With a name but no password, the screen shows this toast instead of sending a request.
        assertEquals("请输入账号密码", ShadowToast.getTextOfLatestToast());

        password.setText("secret");
        activity.findViewById(R.id.btn_register).performClick();
        // With both fields filled in, the name and password go out as query parameters of the
        // registerAcount request.
        Host.awaitReceived(telpad, "/registerAcount?userName=anna&password=secret");

        telpad.stop();
        // Clearing earlier toasts means the wait below can only pass on a toast raised by the
        // failed request.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_register).performClick();
        // With the Telpad stopped the request fails, and the refused connection must show up as a
        // toast within 6000 ms.
        Host.waitUntil(toastContains("Connection refused"), 6000);
    }

    @Test
    public void getListsGroupChatThenFriendsOrToasts() throws Exception {
        Telpad telpad = Host.startTelpad();
        Host.saveIp("127.0.0.1");
        final ChatMyFriendsActivity activity = Robolectric.buildActivity(ChatMyFriendsActivity.class,
                new Intent(Host.app(), ChatMyFriendsActivity.class)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.id_listview);

        activity.findViewById(R.id.txt_right).performClick();
        // The progress dialog shows as soon as the button is clicked, before any answer arrives.
        assertTrue(activity.progressDialog.isShowing());
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Three rows are expected: a fixed Group chat row first, then the two friends the
                // Telpad returns.
                return list.getAdapter().getCount() == 3;
            }
        }, 6000);
        assertTrue(telpad.received().toString().contains("/getuserlist"));
        // Robolectric does not lay out the ListView by itself, so populateItems creates the row
        // views that getChildAt returns.
        shadowOf(list).populateItems();
        assertEquals("Group chat", rowText(list, 0, R.id.tv_username));
        assertEquals("TELPAD Lobby", rowText(list, 1, R.id.tv_username));
        assertEquals("127.0.0.1", rowText(list, 1, R.id.address));
        assertEquals("TELPAD Kitchen", rowText(list, 2, R.id.tv_username));
        assertFalse(activity.progressDialog.isShowing());

        telpad.stop();
        activity.findViewById(R.id.txt_right).performClick();
        Host.waitUntil(toastContains("Connection refused"), 6000);
        // The dialog is also dismissed when the request fails, not only after a list arrives.
        assertFalse(activity.progressDialog.isShowing());
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> toastContains(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                // The text is null until a toast has been shown, hence the check.
                return toast != null && toast.contains(text);
            }
        };
    }
}
