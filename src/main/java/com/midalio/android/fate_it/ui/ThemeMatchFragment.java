/*
 * Lists chat-room themes and matches the user into a room for the tapped theme. loadThemes fills
 * the shared themes list that the recycler adapter shows. A tap shows a loading dialog and calls
 * requestRoom, which keeps re-sending the join request while the server answers 407. A 408 brings
 * up a VIP upgrade prompt, and a returned room opens ChatRoomActivity. The back key and the
 * responses change two flags that decide when the loop stops and whether a late room is opened.
 */
package com.midalio.android.fate_it.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.adapter.recycler.BaseRecyclerAdapter;
import com.midalio.android.fate_it.adapter.recycler.ItemListeners;
import com.midalio.android.fate_it.adapter.recycler.ViewHolder;
import com.midalio.android.fate_it.bean.RoomInfo;
import com.midalio.android.fate_it.bean.ThemeBean;
import com.midalio.android.fate_it.ui.base.BaseFragment;
import com.midalio.android.fate_it.ui.custom.MyLinearLayoutManager;
import com.midalio.android.fate_it.ui.custom.SpaceItemDecoration;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.ui.mine.MyYCoinActivity;
import com.midalio.android.fate_it.utils.AppConfig;
import com.midalio.android.fate_it.utils.DensityUtils;
import com.midalio.android.fate_it.utils.LoadingHelper;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.net.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeMatchFragment extends BaseFragment {
    /**
     * Draws each theme's logo. It holds themes by reference, so changes to that list show after
     * notifyDataSetChanged.
     */
    private BaseRecyclerAdapter<ThemeBean> themeAdapter;
    private List<ThemeBean> themes;
    /**
     * canRetry and matchCancelled together steer the 407 retry loop in requestRoom. Each match
     * starts with both reset; a back press while matching clears canRetry, so the loop stops at the
     * next 407, and a room answered after it is not opened.
     */
    private boolean canRetry = true;
    private boolean matchCancelled = false; // 标记用户是否主动取消匹配

    /**
     * Requests the theme list for the current user. A null or empty answer keeps the current list,
     * and a failure only shows the server message.
     */
    private void loadThemes() {
        HashMap<String,String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        ApiClient.getThemes(params, new ListCallback<ThemeBean>() {
            @Override
            public void onAsyncResponse(List<ThemeBean> response) {

            }

            @Override
            public void onResponse(List<ThemeBean> result) {
                if (result == null || result.size() == 0){
                    return;
                }
                themes.clear();
                themes.addAll(result);
                themeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupRecyclerView creates themes and the adapter before loadThemes, whose response
        // writes into both.
        View root = inflater.inflate(R.layout.d3,container,false);
        setupRecyclerView(root);
        loadThemes();
        return root;
    }

    /**
     * Shows the VIP upgrade prompt, and a non-null vipnotice from AppConfig replaces the given
     * message. The cancel button has no listener, so ConfirmDialog dismisses itself on it; confirm
     * opens MyYCoinActivity with "from" set to true.
     */
    public void showVipUpgradeDialog(String message) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
        builder.setCancelable(true);
        String notice = AppConfig.getConfig().getVipnotice();
        message = notice == null ? message : notice;
        builder.setMessage(message);
        builder.setCancelButton("继续转转", null);
        builder.setConfirmButton("华丽升级", (dialog, which) -> {
            Intent intent = new Intent(getContext(), MyYCoinActivity.class);
            intent.putExtra("from", true);
            startActivity(intent);
            dialog.dismiss();
        });
        ConfirmDialog dialog = builder.build();
        dialog.show();
    }

    private void setupRecyclerView(View root) {
        themes = new ArrayList<>();
        RecyclerView rvThemes = root.findViewById(R.id.ze);
        rvThemes.setLayoutManager(new MyLinearLayoutManager(getContext()));
        rvThemes.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getContext(),8)));
        themeAdapter = new BaseRecyclerAdapter<ThemeBean>(getContext(),R.layout.dl,themes) {
            @Override
            protected void convert(ViewHolder holder, ThemeBean themeBean, int position) {
                holder.setImage(R.id.mx,themeBean.getLogo());
            }
        };
        themeAdapter.setItemClickListener(new ItemListeners.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Both flags reset here, so a cancel from an earlier match does not carry into
                // this one.
                LoadingHelper.getInstance().show(getActivity(),"正在匹配房间");
                canRetry = true;
                matchCancelled = false;
                // 添加取消监听
                LoadingHelper.getInstance().getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                    // Key events arrive for both press and release, and the matchCancelled check
                    // makes this act once per match. Returning false leaves the back key to the
                    // dialog's own handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && !matchCancelled) {
                        matchCancelled = true;
                        canRetry = false;
                    }
                    return false;
                });
                requestRoom(themes.get(position).getThemeId());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
        rvThemes.setAdapter(themeAdapter);
    }
    /**
     * Sends one join request for themeId as the current user; the 407 branch calls this again for
     * the same theme.
     */
    private void requestRoom(int themeId) {
        HashMap<String,String> map = new HashMap<>();
        map.put("uid", App.getInstance().getCurrentUser().getUid());
        map.put("themeId", String.valueOf(themeId));
        ApiClient.joinRoom(map, new ResponseCallback<RoomInfo>() {
            @Override
            public void onAsyncResponse(RoomInfo response) {

            }

            @Override
            public void onResponse(RoomInfo result) {
                // Clearing canRetry here means a 407 answered after this success ends the loop
                // instead of re-sending.
                canRetry = false;
                LoadingHelper.getInstance().dismiss();
                // A room is opened only when the user has not pressed back during matching.
                if (null != result && !matchCancelled){
                    Intent intent = new Intent(getActivity(),ChatRoomActivity.class);
                    intent.putExtra("roomInfo",result);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // A 407 re-sends the request while canRetry is true. Once a back press or a
                // success has cleared canRetry, the next 407 ends the loop and sets canRetry back
                // to true.
                if (code.equals("407")) {
                    if (!canRetry) {
                        canRetry = true;
                        return;
                    }
                    requestRoom(themeId);
                    matchCancelled = false;
                }else if (code.equals("408")){
                    // A 408 stops matching and offers the VIP upgrade, using the configured notice
                    // if there is one.
                    LoadingHelper.getInstance().dismiss();
                    showVipUpgradeDialog("");
                } else {
                    // Any other code stops matching and shows the server message.
                    ToastUtil.show(msg);
                    LoadingHelper.getInstance().dismiss();
                }
            }

        });
    }
}
