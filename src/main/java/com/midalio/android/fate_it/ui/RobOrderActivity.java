/*
 * Mirrors OrderManager's order list in a ListView and keeps it current in two ways: it refreshes
 * after each rob answer, and it refreshes when ChatManager delivers message type 21, 22 or 23.
 * Orders stay raw JSON strings throughout, and parse turns one into a JSONObject whenever a field
 * is needed, for display or for the rob request. The activity registers as a chat listener when
 * its views are built and unregisters in onDestroy.
 */
package com.midalio.android.fate_it.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midalio.android.fate_it.api.OrderManager;
import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.manager.ChatManager;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.ralrarix.xl.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import lib.thirdparty.share.ShareManager;

/**
 * The pending dispatch orders of OrderManager, which the order pushes (21/22/23) keep up to date.
 * Each order is the server's JSON text (orderId, uid, nickname, type 1 voice / 2 video); robbing
 * one goes through the server and then opens the chat with the user who published it.
 */
public class RobOrderActivity extends BaseActivity implements ChatManager.ChatManagerListener {
    /** Whether the rows carry a rob button. */
    protected boolean robbing = true;
    /**
     * The adapter's backing list; refresh clears it and adds all of OrderManager's current orders.
     */
    private final ArrayList<String> orders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private View emptyView;

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_rob_order;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        emptyView = findViewById(R.id.order_empty);
        // The resource id is 0 because getView inflates item_order itself.
        adapter = new ArrayAdapter<String>(this, 0, orders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
                JSONObject order = parse(getItem(position));
                // Any type other than 2, including a missing one, shows as voice.
                String type = getString(order.optInt("type") == 2 ? R.string.order_video : R.string.order_voice);
                ((TextView) row.findViewById(R.id.order_text)).setText(
                        getString(R.string.order_text, order.optString("nickname"), type));
                View rob = row.findViewById(R.id.order_rob);
                rob.setVisibility(robbing ? View.VISIBLE : View.GONE);
                // Set again on every bind because rows are reused; getItem runs at click time.
                rob.setOnClickListener(v -> rob(getItem(position)));
                return row;
            }
        };
        ((ListView) findViewById(R.id.order_list)).setAdapter(adapter);
        ChatManager.getInstance().addListener(this);
        refresh();
    }

    /**
     * Bad JSON yields an empty object, so optInt gives 0 and optString gives an empty string
     * instead of throwing.
     */
    private static JSONObject parse(String order) {
        try {
            return new JSONObject(order);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Also sets the empty view, so it must run after emptyView and adapter are assigned.
     */
    private void refresh() {
        orders.clear();
        orders.addAll(OrderManager.getInstance().getOrderList());
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void rob(final String order) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        params.put("orderId", parse(order).optString("orderId"));
        ApiClient.robOrder(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                // The order is dropped locally before the chat opens, so returning to this screen
                // shows the list without it.
                OrderManager.getInstance().removeOrder(order);
                refresh();
                ToastUtil.show(getString(R.string.order_robbed));
                Intent intent = new Intent(mContext, ChatActivity.class);
                // The publisher's uid is sent as a long, parsed from the order's uid text.
                intent.putExtra("uid", Long.parseLong(parse(order).optString("uid")));
                startActivity(intent);
            }

            @Override
            public void onFailure(String code, String msg) {
                // an order robbed by someone else is gone
                OrderManager.getInstance().removeOrder(order);
                // Whatever the failure code, the order leaves the list.
                refresh();
                ToastUtil.show(msg);
            }
        });
    }

    @Override
    public void onNewMessage(ChatMessage message) {
        int type = message.getMsgType();
        // Other message types leave the list untouched.
        if (type == 21 || type == 22 || type == 23) {
            refresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to ShareManager.
        ShareManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops pushes from reaching the views of a destroyed activity.
        ChatManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}
