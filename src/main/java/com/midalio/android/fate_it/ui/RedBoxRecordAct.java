/*
 * Shows the wallet totals in a header and one record list whose adapter changes with the tab. Each
 * tab click recolours the tabs, swaps the list's adapter and asks the server for that tab's
 * records. The answer reaches show, which fills the adapter only if it is still the list's current
 * one. The header is loaded once at start, and then the first tab is clicked in code so the
 * red-packet records load without any user action.
 */
package com.midalio.android.fate_it.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.adapter.BaseListAdapter;
import com.midalio.android.fate_it.adapter.OtherRecordAdapter;
import com.midalio.android.fate_it.adapter.RedRecordAdapter;
import com.midalio.android.fate_it.adapter.WithDrawRecordAdapter;
import com.midalio.android.fate_it.bean.OtherRecordItem;
import com.midalio.android.fate_it.bean.RedRecordItem;
import com.midalio.android.fate_it.bean.Wallet;
import com.midalio.android.fate_it.bean.WithDrawRecordItem;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.ralrarix.xl.R;

import java.util.HashMap;
import java.util.List;

/**
 * 我的钱包: the wallet totals and, in three tabs, the server's red-packet (type 1), income (type 2)
 * and withdrawal (type 3) records, each in its record adapter.
 */
public class RedBoxRecordAct extends BaseActivity {

    /**
     * One adapter per tab, kept for the activity's life; show tells the tabs apart by comparing
     * these instances with the list's adapter.
     */
    private final RedRecordAdapter redAdapter = new RedRecordAdapter();
    private final OtherRecordAdapter incomeAdapter = new OtherRecordAdapter();
    private final WithDrawRecordAdapter withdrawAdapter = new WithDrawRecordAdapter();
    private ListView listView;
    private View emptyView;
    /**
     * Indexed 0 to 2, in the same order as the adapters and the load index.
     */
    private TextView[] tabs;

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.mine_wallet;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        listView = findViewById(R.id.wallet_records);
        emptyView = findViewById(R.id.wallet_empty);
        tabs = new TextView[]{findViewById(R.id.wallet_tab_red),
                findViewById(R.id.wallet_tab_income), findViewById(R.id.wallet_tab_withdraw)};
        tabs[0].setOnClickListener(v -> load(0, redAdapter, new ListCallback<RedRecordItem>() {
            @Override
            public void onResponse(List<RedRecordItem> list) {
                show(redAdapter, list);
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        }));
        tabs[1].setOnClickListener(v -> load(1, incomeAdapter, new ListCallback<OtherRecordItem>() {
            @Override
            public void onResponse(List<OtherRecordItem> list) {
                show(incomeAdapter, list);
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        }));
        tabs[2].setOnClickListener(v -> load(2, withdrawAdapter, new ListCallback<WithDrawRecordItem>() {
            @Override
            public void onResponse(List<WithDrawRecordItem> list) {
                show(withdrawAdapter, list);
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        }));
        loadWallet();
        // Must follow the listener setup above, or the click would do nothing and no records would
        // load.
        tabs[0].performClick();
    }

    /**
     * Fetched once per screen; fills the two header strings with the total money and today's
     * money.
     */
    private void loadWallet() {
        ApiClient.getWallet(params(), new ResponseCallback<Wallet>() {
            @Override
            public void onResponse(Wallet wallet) {
                ((TextView) findViewById(R.id.wallet_total)).setText(getString(R.string.mine_wallet_total, wallet.getMoney()));
                ((TextView) findViewById(R.id.wallet_today)).setText(getString(R.string.mine_wallet_today, wallet.getTodaymoney()));
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    /** Selects tab index, shows its adapter and loads its records. */
    private <T> void load(int index, BaseListAdapter<?, T> adapter, ListCallback<T> callback) {
        // The chosen tab gets colour hd and the other two get h0.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.hd : R.color.h0));
        }
        listView.setAdapter(adapter);
        // Given null before the request goes out; show later hands it the new list.
        adapter.setData(null);
        HashMap<String, String> params = params();
        // Index 0, 1 and 2 become type "1", "2" and "3"; tapping the same tab again repeats the
        // request.
        params.put("type", String.valueOf(index + 1));
        ApiClient.getWalletRecords(params, callback);
    }

    private HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getInstance().getCurrentUser().getUid());
        return params;
    }

    /** Shows the records, unless another tab was chosen while they loaded. */
    private <T> void show(BaseListAdapter<?, T> adapter, List<T> list) {
        // Example: tapping income and then withdrawal before income answers leaves withdrawAdapter
        // set, so the income list is dropped here.
        if (listView.getAdapter() == adapter) {
            adapter.setData(list);
            // The empty view follows only the list just shown; an empty answer makes it visible.
            emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
