/*
 * refresh copies ChatManager's conversations into mails, reverses them and totals the unread
 * greetings for the greet row. It runs when the tab loads and on every message ChatManager
 * reports. The fragment registers itself as a listener in onCreateView and unregisters in
 * onDestroyView. The first two adapter positions are the fixed rows, so click positions are
 * shifted by two to index mails.
 */
package com.midalio.android.fate_it.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midalio.android.fate_it.adapter.MailAdapter;
import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.bean.Mail;
import com.midalio.android.fate_it.manager.ChatManager;
import com.midalio.android.fate_it.ui.base.BaseLazyFragment;
import com.ralrarix.xl.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Mail tab: the conversations of ChatManager, newest first, below the theme-room row and the greet
 * row. A row opens its chat, the theme row the theme rooms and the greet row the newest greeting's
 * chat. The list follows every message ChatManager receives or sends.
 */
public class MailFragment extends BaseLazyFragment implements ChatManager.ChatManagerListener {
    private final ArrayList<Mail> mails = new ArrayList<>();
    private MailAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_mail, container, false);
        RecyclerView list = view.findViewById(R.id.mail_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The 2 matches the two fixed rows handled in the click listener. Changing one means
        // changing the position offsets there too.
        adapter = new MailAdapter(getActivity(), mails, 2);
        adapter.setOnItemClickListener((v, position) -> {
            if (position == 0) {
                startActivity(new Intent(getActivity(), ChatRoomThemeActivity.class));
            } else if (position == 1) {
                // Opens the first say-hi conversation in mails, which after the reversal is the
                // newest. If there is none, the tap does nothing.
                for (Mail mail : mails) {
                    if (mail.getMsgType() == ChatManager.TYPE_SAY_HI) {
                        openChat(mail);
                        break;
                    }
                }
            } else {
                // Position 2 opens mails[0], position 3 opens mails[1], and so on.
                openChat(mails.get(position - 2));
            }
        });
        list.setAdapter(adapter);
        ChatManager.getInstance().addListener(this);
        return view;
    }

    private void openChat(Mail mail) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("uid", mail.getUid());
        startActivity(intent);
    }

    /** Reloads the conversations and counts the unread greetings. */
    private void refresh() {
        mails.clear();
        mails.addAll(ChatManager.getInstance().getMails());
        // Reverses ChatManager's order in the local copy only: conversations A, B, C come out as
        // C, B, A.
        Collections.reverse(mails);
        int greets = 0;
        for (Mail mail : mails) {
            if (mail.getMsgType() == ChatManager.TYPE_SAY_HI) {
                // Sums the unread counts over all say-hi conversations: two greetings with 3 and 1
                // unread give a greet count of 4.
                greets += mail.getUnReadNum();
            }
        }
        adapter.setGreetCount(greets);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNewMessage(ChatMessage message) {
        refresh();
    }

    @Override
    protected void lazyLoad() {
        refresh();
    }

    @Override
    protected void onInvisible() {
    }

    @Override
    public void onDestroyView() {
        // Pairs the addListener in onCreateView, so messages that arrive after the view is gone no
        // longer trigger refresh on this fragment.
        ChatManager.getInstance().removeListener(this);
        super.onDestroyView();
    }
}
