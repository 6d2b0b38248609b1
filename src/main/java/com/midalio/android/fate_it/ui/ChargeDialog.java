/*
 * Built in onCreate from the optional message, a list of labels made from PRICES, and item clicks
 * that start PayManager.pay with the matching TYPE. A success dismisses the dialog and reports the
 * price, while an error only shows a toast and leaves the list open. The listener must be set
 * before the dialog is cancelled or paid, since both paths call it with no null check.
 */
package com.midalio.android.fate_it.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.pay.PayManager;
import com.midalio.android.fate_it.pay.TYPE;
import com.midalio.android.fate_it.ui.custom.ToastUtil;

/**
 * Y-coin recharge: shows the coin packs and pays the picked one with WeChat through PayManager.
 * The dialog stays open while paying, so a failed payment can be tried again; a paid order closes
 * it. Cancelling (button or back) closes it and tells the listener.
 */
public class ChargeDialog extends Dialog {

    public interface ChargeListener {
        void onCancel();

        /**
         * Called once the pack is paid.
         *
         * @param value     the price paid, in yuan
         * @param payMethod "weixin"
         */
        void onPay(int value, String payMethod);
    }

    /**
     * PACKS and PRICES are parallel arrays indexed by list row; row 1 is YCOIN30, priced 30.
     */
    private static final TYPE[] PACKS = {TYPE.YCOIN10, TYPE.YCOIN30};
    private static final int[] PRICES = {10, 30};

    private final Activity activity;
    private final String message;
    private ChargeListener listener;

    /**
     * @param message why the dialog is shown; null or empty shows none
     */
    public ChargeDialog(Context context, Activity activity, String message) {
        super(context);
        this.activity = activity;
        this.message = message;
    }

    public void setListener(ChargeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_charge);
        TextView messageView = findViewById(R.id.charge_message);
        // A null or empty message hides the row entirely instead of leaving a blank line.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        String[] labels = new String[PRICES.length];
        for (int i = 0; i < PRICES.length; i++) {
            // e.g. price 10 gives the label 充值10元.
            labels[i] = "充值" + PRICES[i] + "元";
        }
        ListView packs = findViewById(R.id.charge_packs);
        packs.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        // The clicked position indexes PACKS and PRICES directly, so the list order must match
        // both arrays.
        packs.setOnItemClickListener((parent, view, position, id) -> pay(position));
        findViewById(R.id.charge_cancel).setOnClickListener(v -> cancel());
        // Fires for the cancel button, which calls cancel(), and for back; the dismiss after a
        // payment does not trigger it.
        setOnCancelListener(dialog -> listener.onCancel());
    }

    private void pay(final int position) {
        // Each tap starts a new order, and a second tap replaces the callback PayManager holds.
        PayManager.getInstance().pay(activity, PACKS[position], new PayManager.PayCallback() {
            @Override
            public void paySuccess(Object data) {
                // Dismissed before notifying, so the listener runs with the dialog already closed.
                dismiss();
                // position is captured at the tap, so the reported price matches the pack that was
                // ordered.
                listener.onPay(PRICES[position], "weixin");
            }

            @Override
            public void payError(String code, String msg) {
                // The message from the server or the SDK is shown as is.
                ToastUtil.show(msg);
            }
        });
    }
}
