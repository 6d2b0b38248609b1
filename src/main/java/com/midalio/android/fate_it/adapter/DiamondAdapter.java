/*
 * Lists purchasable items with a title and a price. Tapping a row's price opens PaymentActivity1
 * with a payment type chosen from the view type and an order title built from the row's current
 * texts.
 */
package com.midalio.android.fate_it.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.bean.Diamond;
import com.midalio.android.fate_it.pay.TYPE;
import com.midalio.android.fate_it.ui.PaymentActivity1;

public class DiamondAdapter extends BaseListAdapter<DiamondAdapter.DiamondViewHolder, Diamond> {

    @Override
    protected DiamondViewHolder createViewHolder(int viewType, View convertView, ViewGroup parent) {
        return new DiamondViewHolder();
    }

    class DiamondViewHolder extends BaseListAdapter.BaseViewHolder<Diamond> {
        private TextView titleView;
        private TextView moneyView;

        @Override
        public void bind(Diamond item, int position) {
            titleView.setText(item.getTitle());
            moneyView.setText(item.getMoney());
        }

        @Override
        public View createView(final int viewType, View convertView, ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dw, parent, false);
            titleView = itemView.findViewById(R.id.a7n);
            moneyView = itemView.findViewById(R.id.a8_);
            // The listener is attached once at creation and reads titleView and moneyView at click
            // time, so it always uses the texts of the item bound most recently.
            moneyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TYPE type = null;
                    // Maps view types 0 to 5 to a payment type; any other view type leaves type
                    // null, and that null is put into the intent.
                    switch (viewType) {
                        case 0:
                            type = TYPE.YCOIN10;
                            break;
                        case 1:
                            type = TYPE.YCOIN10;
                            break;
                        case 2:
                            type = TYPE.YCOIN10;
                            break;
                        case 3:
                            type = TYPE.YCOIN10;
                            break;
                        case 4:
                            type = TYPE.YCOIN10;
                            break;
                        case 5:
                            type = TYPE.YCOIN10;
                            break;
                    }
                    Intent intent = new Intent();
                    intent.setClass(moneyView.getContext(), PaymentActivity1.class);
                    intent.putExtra("type", type);
                    // The title joins a fixed prefix, the displayed title, the displayed money and
                    // a currency suffix, for example title "100 diamonds" with money "6" gives
                    // prefix + "100 diamonds6" + suffix.
                    intent.putExtra("title","订单信息：" + titleView.getText() + moneyView.getText() + "元");
                    moneyView.getContext().startActivity(intent);
                }
            });
            return itemView;
        }
    }

}
