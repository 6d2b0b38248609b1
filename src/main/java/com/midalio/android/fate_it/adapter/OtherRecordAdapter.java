/*
 * Lists income records using R.layout.e7. createView caches the date, label, amount and status
 * views and colors all four with R.color.ge once, since bind never changes their color. bind then
 * writes the item's date and money string plus two fixed texts.
 */
package com.midalio.android.fate_it.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.bean.OtherRecordItem;

public class OtherRecordAdapter extends BaseListAdapter<OtherRecordAdapter.OtherRecordHolder, OtherRecordItem>{
    @Override protected OtherRecordHolder createViewHolder(int i, View view, ViewGroup viewGroup) {
        return new OtherRecordHolder();
    }

    class OtherRecordHolder extends BaseViewHolder<OtherRecordItem>{
        private TextView dateView;
        private TextView profitLabel;
        private TextView amountView;
        private TextView statusView;

        @Override public View createView(int i, View view, ViewGroup viewGroup) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.e7, viewGroup, false);
            dateView = v.findViewById(R.id.a53);
            profitLabel = v.findViewById(R.id.a7t);
            amountView = v.findViewById(R.id.a6x);
            statusView = v.findViewById(R.id.a9m);
            dateView.setTextColor(dateView.getResources().getColor(R.color.ge));
            profitLabel.setTextColor(profitLabel.getResources().getColor(R.color.ge));
            amountView.setTextColor(amountView.getResources().getColor(R.color.ge));
            statusView.setTextColor(statusView.getResources().getColor(R.color.ge));
            return v;
        }

        @Override public void bind(OtherRecordItem item, int i) {
            dateView.setText(item.getDates());
            // The label and status are the same on every row: an income label and a note that the
            // money went into the wallet.
            profitLabel.setText("收益");
            // The money string is shown as given, with no unit conversion.
            String money = item.getMoney();
            amountView.setText(money);
            statusView.setText("已放入钱包");
        }
    }
}
