/*
 * The order type and title come from the launching intent. Pressing pay clears the status line and
 * passes the type to PayManager. Its callback either closes the screen or writes the error into
 * the status line. Pressing pay again after a failure starts a new attempt with the same type.
 */
package com.midalio.android.fate_it.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.midalio.android.fate_it.pay.PayManager;
import com.midalio.android.fate_it.pay.TYPE;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.ralrarix.xl.R;

/**
 * The order of a price tapped in MyDiamondsActivity ("type", "title"): the pay button makes the
 * order through PayManager and hands it to WeChat. A paid order closes the screen; otherwise it
 * says that nothing was paid and why.
 */
public class PaymentActivity1 extends BaseActivity {

    private TextView statusView;

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.mine_payment;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        // Read once here and captured by the click listener, so every attempt uses the same order
        // type.
        final TYPE type = (TYPE) getIntent().getSerializableExtra("type");
        ((TextView) findViewById(R.id.payment_order)).setText(getIntent().getStringExtra("title"));
        statusView = findViewById(R.id.payment_status);
        findViewById(R.id.payment_pay).setOnClickListener(v -> {
            // Cleared so that an earlier failure's reason does not stay visible during a new
            // attempt.
            statusView.setText("");
            PayManager.getInstance().pay(this, type, new PayManager.PayCallback() {
                @Override
                public void paySuccess(Object result) {
                    ToastUtil.show(getString(R.string.mine_pay_success));
                    finish();
                }

                @Override
                public void payError(String code, String msg) {
                    // The screen stays open, and mine_pay_failed is formatted with the error
                    // message as its argument.
                    statusView.setText(getString(R.string.mine_pay_failed, msg));
                }
            });
        });
    }
}
