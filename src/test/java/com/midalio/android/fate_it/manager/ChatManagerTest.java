/*
 * Tests the shared ChatManager instance against the stub server. A text sent by one registered
 * user is received by the other after the login is switched. Unread counting rules are driven
 * through onMessage, and a gift is refused because the sender lacks coins. Because the manager
 * outlives each test, setUp logs out and sets state 1, and tearDown removes this test's listeners
 * and logs out again. Messages arrive either over the real push connection or through direct
 * onMessage calls with a sender uid and a JSON body.
 */
package com.midalio.android.fate_it.manager;

import static com.midalio.android.fate_it.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.midalio.android.fate_it.TestSupport;
import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.bean.ChatMessageResponse;
import com.midalio.android.fate_it.bean.GiftItem;
import com.midalio.android.fate_it.bean.Mail;
import com.midalio.android.fate_it.bean.UserBean;
import com.midalio.android.fate_it.ui.login.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ChatManager chat = ChatManager.getInstance();
    /**
     * heard and onMain grow together: each message delivered to listener adds one entry to each.
     */
    private final List<ChatMessage> heard = new ArrayList<>();
    private final List<Boolean> onMain = new ArrayList<>();
    /**
     * Every unread total reported to the state listener, in the order reported.
     */
    private final List<Integer> counts = new ArrayList<>();
    private final ChatManager.ChatManagerListener listener = m -> {
        heard.add(m);
        onMain.add(Looper.myLooper() == Looper.getMainLooper());
    };
    private final ChatManager.ChatStateListener state = counts::add;

    @Before
    public void setUp() {
        TestSupport.startServer();
        chat.logout(app);
        // Sets state 1 before each test, the same value NotifySettingsTest restores after using
        // state 2, so a state set elsewhere does not carry over.
        chat.setState(1);
    }

    @After
    public void tearDown() {
        chat.removeListener(listener);
        chat.removeStateListener(state);
        chat.logout(app);
    }

    /** What MainActivity does for the logged-in user: register, then connect to the push service. */
    private void signIn(UserBean user) {
        SessionManager.UserManager.getInstance().saveUser(user, true);
        // The user is saved before init, so the connection is made as that user.
        chat.init(app);
    }

    @Test
    public void textSentByOneUserReachesTheOtherOnTheMainThread() {
        UserBean her = TestSupport.register("2"), him = TestSupport.register("1");
        signIn(her);
        AtomicReference<Object> sent = new AtomicReference<>();
        chat.sendMessage(Long.parseLong(him.getUid()), "你好", new ChatManager.SendListener() {
            @Override
            public void onSendSuccess(ChatMessageResponse response) {
                sent.set(response);
            }

            @Override
            public void onSendError(ChatMessage message, int errorCode, String errorMessage) {
                sent.set(errorCode);
            }
        });
        // sent holds either the response or the int error code, so the assertion message shows the
        // code when sending fails.
        waitFor(() -> sent.get() != null);
        assertTrue(String.valueOf(sent.get()), sent.get() instanceof ChatMessageResponse);

        // Switches the login to the recipient; the message sent earlier must still be delivered
        // after he connects and the listeners are added.
        chat.logout(app);
        signIn(him);
        chat.addListener(listener);
        chat.addStateListener(state);
        waitFor(() -> !heard.isEmpty());

        ChatMessage got = heard.get(0);
        assertEquals(Long.parseLong(her.getUid()), got.getUid());
        assertEquals("你好", got.getContent());
        assertEquals(ChatManager.TYPE_TEXT, got.getMsgType());
        assertTrue(got.getNickName().startsWith("用户"));
        assertFalse(got.isSend());
        assertEquals(List.of(true), onMain);
        // One unread message makes the state listener report a total of 1, exactly once.
        assertEquals(List.of(1), counts);
        Mail mail = chat.getMails().get(0);
        assertEquals(got.getNickName(), mail.getNickName());
        assertEquals(1, mail.getUnReadNum());
    }

    /** The unread rules of the mail list and the chat screen, and the messages that are no conversation. */
    @Test
    public void unreadCountsFollowOpenChatsReadMarksAndDeletes() {
        TestSupport.login("1");
        chat.addListener(listener);
        chat.addStateListener(state);
        receive(901, 1);
        receive(901, 1);
        chat.setCurrentChatUid(902); // ChatActivity open on 902
        receive(902, 1);
        // 902's message is not counted while its chat is open, so the total stays 2; getMessages
        // returns one message at this point.
        assertEquals(2, chat.getUnreadCount());
        assertEquals(1, chat.getMessages().size());

        MailReadManager.getInstance().setRead("901", true); // "mark read"
        assertEquals(0, chat.getUnreadCount());
        receive(901, 1);
        chat.setCurrentChatUid(0);
        receive(902, 1);
        // The reported totals follow 901, 901, mark read, 901 again, then 902 with no chat open:
        // 1, 2, 0, 1, 2. The message to the open 902 chat reported nothing.
        assertEquals(List.of(1, 2, 0, 1, 2), counts);

        // MailAdapter's delete: lower the total by the conversation's count, then drop it
        Mail first = chat.getMails().stream().filter(m -> m.getUid() == 901).findFirst().get();
        // 901's conversation holds 1 unread, the message after the read mark, so the total drops 2
        // - 1 = 1 before the conversation is removed.
        chat.setUnreadCount(chat.getUnreadCount() - first.getUnReadNum());
        chat.deleteConversation(first.getUid());
        assertEquals(1, chat.getUnreadCount());
        assertEquals(1, chat.getMails().size());

        // a blocked user's messages are dropped until MyBlackListActivity unblocks him
        MailReadManager.getInstance().setBlocked("903", true);
        receive(903, 1);
        // Five messages were heard before this one, so the blocked message added nothing.
        assertEquals(5, heard.size());
        MailReadManager.getInstance().setBlocked("903", false);
        receive(903, 1);
        assertEquals(6, heard.size());

        // an order push reaches the listeners but makes no conversation
        receive(904, 22);
        assertEquals(22, heard.get(6).getMsgType());
        // The mails are still 902 and 903 and the total is still 2, so type 22 adds neither a
        // conversation nor an unread count.
        assertEquals(2, chat.getMails().size());
        assertEquals(2, chat.getUnreadCount());
    }

    /**
     * Feeds onMessage the sender uid as a string and a JSON body with the given msgType, nickname
     * "用户" plus the uid, and sendTime fixed at 1.
     */
    private void receive(long from, int type) {
        chat.onMessage(String.valueOf(from), "{\"nickName\":\"用户" + from + "\",\"msgType\":" + type
                + ",\"content\":\"在吗\",\"sendTime\":1}");
    }

    @Test
    public void giftRefusedForShortCoinsReachesOnSendErrorWith122() {
        UserBean him = TestSupport.register("1"), her = TestSupport.register("2");
        signIn(him);
        chat.addListener(listener);
        AtomicReference<Object[]> error = new AtomicReference<>();
        GiftItem rose = new Gson().fromJson("{\"name\":\"玫瑰\",\"img\":\"\",\"cost\":10}", GiftItem.class);
        chat.sendGift(Long.parseLong(her.getUid()), rose, 10, 0, new ChatManager.SendListener() {
            @Override
            public void onSendSuccess(ChatMessageResponse response) {
                error.set(new Object[]{"sent"});
            }

            @Override
            public void onSendError(ChatMessage message, int errorCode, String errorMessage) {
                error.set(new Object[]{message, errorCode, errorMessage});
            }
        });
        waitFor(() -> error.get() != null);

        // The refusal arrives with a null message, code 122 and the server's text, and nothing
        // reaches the listeners or the mail list.
        assertNull(error.get()[0]);
        assertEquals(122, error.get()[1]);
        assertEquals("Y币不足，请充值", error.get()[2]);
        assertTrue(heard.isEmpty());
        assertTrue(chat.getMails().isEmpty());
    }
}
