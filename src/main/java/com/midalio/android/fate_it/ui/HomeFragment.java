/*
 * The adapter is created empty in onCreateView and filled by setUsers whenever the request started
 * in lazyLoad returns. The request carries only the signed-in user's uid. A failed request leaves
 * the cards already shown in place and shows the server's message.
 */
package com.midalio.android.fate_it.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midalio.android.fate_it.adapter.UserListAdapter2;
import com.midalio.android.fate_it.bean.UserInfo;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.ui.base.BaseLazyFragment;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.ralrarix.xl.R;

import java.util.HashMap;
import java.util.List;

/**
 * Home tab: the server's user cards. The adapter opens a card's profile and says hi from it; the
 * list is fetched again each time the tab shows.
 */
public class HomeFragment extends BaseLazyFragment {
    private UserListAdapter2 adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_home, container, false);
        RecyclerView list = view.findViewById(R.id.home_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new UserListAdapter2(0, getActivity());
        list.setAdapter(adapter);
        return view;
    }

    @Override
    protected void lazyLoad() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        ApiClient.getUserList(params, new ListCallback<UserInfo>() {
            @Override
            public void onResponse(List<UserInfo> users) {
                // Hands the whole response to the adapter created in onCreateView, replacing what
                // the tab showed before.
                adapter.setUsers(users);
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    @Override
    protected void onInvisible() {
    }
}
