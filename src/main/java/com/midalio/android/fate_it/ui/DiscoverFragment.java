/*
 * Shows the ranking in a RecyclerView. onCreateView builds the adapter over the users list.
 * refreshData is reached from lazyLoad or called from outside; it asks the server with the
 * signed-in user's uid, then refills users and uids in one loop before notifying the adapter. The
 * two lists always have the same length and share row indexes, and the row click depends on that
 * to pair a uid with a nickname. A response that arrives while adapter is still null is dropped.
 */
package com.midalio.android.fate_it.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.midalio.android.fate_it.adapter.UserRankAdapter;
import com.midalio.android.fate_it.bean.UserRank;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.ui.base.BaseLazyFragment;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.ralrarix.xl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Discover tab: the Y-coin ranking of the server's users, in rank order. A row opens that user's
 * profile. MainActivity.showDiscover refreshes it through refreshData.
 */
public class DiscoverFragment extends BaseLazyFragment {
    /**
     * Backs the adapter directly. It is cleared and refilled in place and never replaced, so the
     * adapter keeps reading the same list object.
     */
    private final List<UserRank.UserRK> users = new ArrayList<>();
    /** The uid of each ranked user, by row (the rank bean holds no uid). */
    private final List<String> uids = new ArrayList<>();
    private UserRankAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_discover, container, false);
        RecyclerView list = view.findViewById(R.id.discover_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new UserRankAdapter(getActivity(), users);
        // pos indexes both users and uids, which refreshData fills together: tapping row 3 sends
        // the third uid with the third nickname.
        adapter.setOnItemClickListener((v, pos) -> {
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            intent.putExtra("uid", uids.get(pos));
            intent.putExtra("nickname", users.get(pos).getNickname());
            startActivity(intent);
        });
        list.setAdapter(adapter);
        return view;
    }

    @Override
    protected void lazyLoad() {
        refreshData();
    }

    @Override
    protected void onInvisible() {
    }

    /** Fetches the ranking again. */
    public void refreshData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        ApiClient.getRankList(params, new ListCallback<JsonObject>() {
            @Override
            public void onResponse(List<JsonObject> list) {
                // Before onCreateView has run there is no adapter to notify, so the response is
                // ignored and both lists keep their old contents.
                if (adapter == null) {
                    return;
                }
                Gson gson = new Gson();
                // Both lists are cleared before filling. An empty response therefore gives an
                // empty ranking rather than stale rows, and the indexes stay aligned.
                users.clear();
                uids.clear();
                for (JsonObject row : list) {
                    // Each row is read twice: Gson maps it onto the rank bean, and its "uid"
                    // member is read by hand into the parallel list.
                    users.add(gson.fromJson(row, UserRank.UserRK.class));
                    uids.add(row.get("uid").getAsString());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String code, String msg) {
                // On failure neither list changes, so the previous ranking stays on screen.
                ToastUtil.show(msg);
            }
        });
    }
}
