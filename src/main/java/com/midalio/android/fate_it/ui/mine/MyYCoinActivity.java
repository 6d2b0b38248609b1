/*
 * Shows the packs the launching intent's "from" flag selects and pays for the tapped one through
 * PayManager. onViewCreate picks one TYPE array and the matching string array, so list rows and
 * pay types line up by position. pay clears the status line and then waits on the PayCallback,
 * which either toasts and closes the screen or writes the failure message into the status line.
 */
package com.midalio.android.fate_it.ui.mine;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midalio.android.fate_it.pay.PayManager;
import com.midalio.android.fate_it.pay.TYPE;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.ralrarix.xl.R;

/**
 * Y-coin recharge ("from" false) or VIP upgrade ("from" true): lists the packs and pays the one
 * tapped with WeChat through PayManager. A paid pack closes the screen; otherwise it says why
 * nothing was paid.
 */
public class MyYCoinActivity extends BaseActivity {

    /**
     * Row position indexes straight into this array, so its order and length must match the
     * mine_ycoin_packs string array.
     */
    private static final TYPE[] YCOIN_PACKS = {TYPE.YCOIN10, TYPE.YCOIN30};
    /**
     * Kept in the same order as the mine_vip_packs string array, which supplies the row labels.
     */
    private static final TYPE[] VIP_PACKS = {TYPE.VIP, TYPE.DIAMOND_VIP};

    private TextView statusView;

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.mine_ycoin;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        boolean vip = getIntent().getBooleanExtra("from", false);
        final TYPE[] packs = vip ? VIP_PACKS : YCOIN_PACKS;
        ((TextView) findViewById(R.id.ycoin_title)).setText(vip ? R.string.mine_vip_title : R.string.mine_ycoin_title);
        statusView = findViewById(R.id.ycoin_status);
        ListView list = findViewById(R.id.ycoin_packs);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(vip ? R.array.mine_vip_packs : R.array.mine_ycoin_packs)));
        // position is the row index in the string array; a row past the end of packs would throw,
        // so both lengths must agree.
        list.setOnItemClickListener((parent, view, position, id) -> pay(packs[position]));
    }

    private void pay(TYPE type) {
        // Clears the last failure text so an old reason doesn't stay on screen while the new
        // payment runs.
        statusView.setText("");
        PayManager.getInstance().pay(this, type, new PayManager.PayCallback() {
            @Override
            public void paySuccess(Object result) {
                ToastUtil.show(getString(R.string.mine_pay_success));
                finish();
            }

            @Override
            public void payError(String code, String msg) {
                // The same msg goes both into the status line, formatted through mine_pay_failed,
                // and into a toast; the screen stays open for another try.
                statusView.setText(getString(R.string.mine_pay_failed, msg));
                ToastUtil.show(msg);
            }
        });
    }
}
