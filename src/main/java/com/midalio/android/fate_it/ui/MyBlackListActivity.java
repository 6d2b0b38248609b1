/*
 * Lists the users the current user has blocked, one page at a time, and lets a long press remove
 * one. onViewCreate builds the list and its adapter, then fetches the first page. When scrolling
 * stops at the last row, the next page is fetched through the same loadBlackList, which shares the
 * page counter and loading flag with the first call. Removal asks for confirmation, then unblocks
 * the user through MailReadManager and drops the row from the list.
 */
package com.midalio.android.fate_it.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.adapter.recycler.BaseRecyclerAdapter;
import com.midalio.android.fate_it.adapter.recycler.ItemListeners;
import com.midalio.android.fate_it.adapter.recycler.ViewHolder;
import com.midalio.android.fate_it.bean.BlackListBean;
import com.midalio.android.fate_it.manager.MailReadManager;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.MyLinearLayoutManager;
import com.midalio.android.fate_it.ui.custom.SpaceItemDecoration;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyBlackListActivity extends BaseActivity {
    @Bind(R.id.bm)
    RecyclerView recyclerView;
    /**
     * The next page to request; it advances only after a non-empty page arrives.
     */
    private int page = 1;
    /**
     * True while a page request is out; scrolling to the end meanwhile asks for nothing more.
     */
    private boolean loading;
    /**
     * The adapter shows this same list, so rows are added and removed here and then the adapter is
     * notified.
     */
    private List<BlackListBean> blackList;
    private BaseRecyclerAdapter adapter;

    private void initRecyclerView() {
        blackList = new ArrayList<>();
        adapter = new BaseRecyclerAdapter<BlackListBean>(this, R.layout.bx, blackList) {
            @Override
            protected void convert(ViewHolder viewHolder, BlackListBean item, int position) {
                viewHolder.setImage(R.id.f4, item.getAvatar());
                viewHolder.setText(R.id.f6, item.getNickname());
                viewHolder.setText(R.id.f0, item.getAge() + "");

                if (!TextUtils.isEmpty(item.getCityId())) {
                    viewHolder.setText(R.id.f3, item.getCityId());
                } else {
                    viewHolder.setText(R.id.f3, "未设置");
                }
            }
        };
        final MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);

        // 设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        // Adds a gap of 5 between rows.
        recyclerView.addItemDecoration(new SpaceItemDecoration(5, true));


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 当前停止滑动
                    // 判断是否滑动到了最后一个item
                    if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) { // 索引值从0开始的,所以要-1
                        // 加载下一页
                        loadBlackList();
                    }
                }
            }
        });

        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ItemListeners.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // The long-pressed position is handed to the confirmation dialog; nothing is
                // removed until the user confirms.
                removeFromBlackList(position);
                return false;
            }
        });
    }

    /**
     * Returns at once while a request is out, so repeated scroll stops cannot ask for the same
     * page twice.
     */
    private void loadBlackList() {
        if (loading) {
            return;
        }
        loading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        params.put("page",""+page);
        ApiClient.getBlackList(params, new ListCallback<BlackListBean>() {
            @Override
            public void onAsyncResponse(List<BlackListBean> dataList) {

            }

            @Override
            public void onResponse(List<BlackListBean> dataList) {
                loading = false;
                // An empty page leaves page unchanged and shows "no more data", so a later scroll
                // to the end asks for the same page again. A response that arrives while the
                // screen is finishing also takes this branch.
                if (!isFinishing() && dataList.size() != 0) {
                    page++;
                    blackList.addAll(dataList);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show("没有更多数据了");
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // Clears the flag so the next scroll to the end can retry the same page.
                loading = false;
                ToastUtil.show(msg);
            }
        });
    }

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.am;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        initRecyclerView();
        loadBlackList();
    }

    /**
     * Asks for confirmation before unblocking the user at position. On confirm, the user is
     * unblocked through MailReadManager, the row is removed from blackList, and the adapter is
     * told that only that row went, so the rows below move up.
     */
    private void removeFromBlackList(int position) {
        final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(MyBlackListActivity.this);
        builder.setCancelable(true);
        final String tip = "是否将此人从黑名单移除？";
        builder.setMessage(tip);
        builder.setCancelButton("取消", null);
        builder.setConfirmButton("确定", (dialog, which) -> {
            // 删除
            MailReadManager.getInstance().setBlocked(blackList.get(position).getUid(), false);
            blackList.remove(position);
            adapter.notifyItemRemoved(position);
            dialog.dismiss();
        });
        builder.build().show();
    }
}
