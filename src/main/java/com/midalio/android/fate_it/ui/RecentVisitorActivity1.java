/*
 * Asks the server once, when the screen is built, for the current user's visitors and shows them
 * in a three-column grid. The visitors list is shared by three parties: the adapter draws from it,
 * the response refills it in place, and the tap handler reads it by position to pass uid and
 * nickname to UserInfoActivity.
 */
package com.midalio.android.fate_it.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.adapter.UserListAdapter;
import com.midalio.android.fate_it.bean.UserInfo;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.ralrarix.xl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Recent visitors (who opened the user's profile) from the server in UserListAdapter's avatar grid;
 * the caller's "from" (2 from the Mine menu) goes along. A tap opens the visitor's profile.
 */
public class RecentVisitorActivity1 extends BaseActivity {

    /**
     * The adapter holds this same instance, so the list is refilled and never replaced.
     */
    private final List<UserInfo> visitors = new ArrayList<>();

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.mine_visitors;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        RecyclerView grid = findViewById(R.id.visitors_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        final UserListAdapter adapter = new UserListAdapter(this, visitors);
        // Reads the list at tap time, so the position matches what the grid last drew after a
        // refill.
        adapter.setOnItemClickListener((v, pos) -> {
            Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra("uid", visitors.get(pos).getUid());
            intent.putExtra("nickname", visitors.get(pos).getNickname());
            startActivity(intent);
        });
        grid.setAdapter(adapter);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getInstance().getCurrentUser().getUid());
        // An intent without "from" sends "2"; any other int is sent as its decimal text.
        params.put("from", String.valueOf(getIntent().getIntExtra("from", 2)));
        ApiClient.getVisitors(params, new ListCallback<UserInfo>() {
            @Override
            public void onResponse(List<UserInfo> list) {
                // Clearing and then calling addAll keeps the adapter's reference valid; an empty
                // answer leaves an empty grid.
                visitors.clear();
                visitors.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }
}
