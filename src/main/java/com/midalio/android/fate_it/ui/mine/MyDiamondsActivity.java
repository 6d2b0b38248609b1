/*
 * Sets an empty DiamondAdapter on the list at once and fills it when ApiClient.getDiamonds answers
 * for the current user's uid. A failure leaves the list empty and shows the server's message.
 */
package com.midalio.android.fate_it.ui.mine;

import android.os.Bundle;
import android.widget.ListView;

import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.adapter.DiamondAdapter;
import com.midalio.android.fate_it.bean.Diamond;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.ralrarix.xl.R;

import java.util.HashMap;
import java.util.List;

/** My diamonds: the price list from the server; tapping a price opens PaymentActivity1 (DiamondAdapter). */
public class MyDiamondsActivity extends BaseActivity {

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.mine_diamonds;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        // final so that the callback below fills the same adapter the list shows.
        final DiamondAdapter adapter = new DiamondAdapter();
        ((ListView) findViewById(R.id.diamonds_list)).setAdapter(adapter);
        HashMap<String, String> params = new HashMap<>();
        // The uid is read from App's current user here, not from SessionManager's UserManager as
        // the other screens do.
        params.put("uid", App.getInstance().getCurrentUser().getUid());
        ApiClient.getDiamonds(params, new ListCallback<Diamond>() {
            @Override
            public void onResponse(List<Diamond> list) {
                adapter.setData(list);
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.show(msg);
            }
        });
    }
}
