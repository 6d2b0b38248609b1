/*
 * Drives CustomerChatActivity against the server TestSupport starts, with the order fixed: start
 * the server, log in, then build the activity for the official uid. A typed text goes out through
 * the send view and comes back as a line in the list. Messages handed to ChatManager.onMessage are
 * then filtered by sender uid, so only those from the opened account are added.
 */
package com.midalio.android.fate_it.ui;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.manager.ChatManager;
import com.ralrarix.xl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerChatActivityTest {

    /** Text to the official account goes through ChatManager and the server; its answers pushed to the user show too. */
    @Test
    public void chatsWithTheOfficialAccount() {
        TestSupport.startServer();
        TestSupport.login("1");
        // The uid extra is put as a long; the title must show the nickname extra unchanged.
        CustomerChatActivity a = Robolectric.buildActivity(CustomerChatActivity.class,
                new Intent().putExtra("uid", 100000L).putExtra("nickname", "官方客服")).setup().get();
        assertEquals("官方客服", ((TextView) a.findViewById(R.id.customer_title)).getText().toString());
        ListView list = a.findViewById(R.id.customer_messages);
        EditText input = a.findViewById(R.id.customer_input);
        input.setText("怎么提现？");
        a.findViewById(R.id.customer_send).performClick();
        // Sending finishes asynchronously, so the list is polled until the echoed line arrives
        // instead of being checked at once.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("我：怎么提现？", list.getAdapter().getItem(0));
        // The input is emptied after a successful send, so a second tap would not send the same
        // text again.
        assertEquals("", input.getText().toString());
        // As the push service hands over messages: only the official account's shows here.
        ChatManager.getInstance().onMessage("100000", "{\"nickName\":\"官方客服\",\"msgType\":1,\"content\":\"请绑定银行卡\",\"sendTime\":1}");
        // Sender 100001 is not the uid this screen was opened for, so its message is not added and
        // the count stays at 2.
        ChatManager.getInstance().onMessage("100001", "{\"nickName\":\"别人\",\"msgType\":1,\"content\":\"在吗\",\"sendTime\":1}");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("官方客服：请绑定银行卡", list.getAdapter().getItem(1));
    }
}
