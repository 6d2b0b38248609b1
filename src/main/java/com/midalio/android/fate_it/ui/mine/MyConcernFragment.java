/*
 * Serves both directions of following from one list screen: the "fans" argument selects the
 * followers request and its empty-list text, and otherwise the following request is used. The view
 * is built in onCreateView and the data is fetched in lazyLoad. Both feed the same adapter, which
 * is a field that outlives any one view and is refilled on every response.
 */
package com.midalio.android.fate_it.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.midalio.android.fate_it.adapter.ConcernListAdapter;
import com.midalio.android.fate_it.bean.ConcernBean;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.ui.base.BaseLazyFragment;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.ralrarix.xl.R;

import java.util.HashMap;
import java.util.List;

/**
 * Follows tab: the users the current user follows, fetched again each time the tab shows; with
 * the argument "fans", the users who follow the current user.
 */
public class MyConcernFragment extends BaseLazyFragment {
    private final ConcernListAdapter adapter = new ConcernListAdapter();
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_concern, container, false);
        ListView list = view.findViewById(R.id.concern_list);
        emptyView = view.findViewById(R.id.concern_empty);
        // Without the argument, the layout's own empty text stays.
        if (fans()) {
            ((TextView) emptyView).setText(R.string.fans_empty);
        }
        list.setAdapter(adapter);
        return view;
    }

    @Override
    protected void lazyLoad() {
        HashMap<String, String> params = new HashMap<>();
        // Needs a logged-in user; both requests send only its uid.
        params.put("uid", UserManager.getInstance().getUser().getUid());
        ListCallback<ConcernBean> callback = new ListCallback<ConcernBean>() {
            @Override
            public void onResponse(List<ConcernBean> list) {
                adapter.setData(list);
                // The empty view is shown only when the server returns no users, and it is hidden
                // otherwise.
                emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        };
        if (fans()) {
            ApiClient.getFansList(params, callback);
        } else {
            ApiClient.getFollowList(params, callback);
        }
    }

    private boolean fans() {
        // A missing argument bundle counts as false, which gives the following list.
        return getArguments() != null && getArguments().getBoolean("fans");
    }

    /**
     * Nothing is paused or cleared when the tab is hidden.
     */
    @Override
    protected void onInvisible() {
    }
}
