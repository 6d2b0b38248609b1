/*
 * Shows withdrawal records as rows with a formatted time, an amount and a state description. The
 * holder finds and colors its views once in createView, and bind only sets text.
 */
package com.midalio.android.fate_it.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.bean.WithDrawRecordItem;
import com.midalio.android.fate_it.utils.TimeUtils;

public class WithDrawRecordAdapter extends BaseListAdapter<WithDrawRecordAdapter.WithDrawViewHolder, WithDrawRecordItem> {

    @Override
    protected WithDrawViewHolder createViewHolder(int viewType, View convertView, ViewGroup parent) {
        return new WithDrawViewHolder();
    }

    class WithDrawViewHolder extends BaseListAdapter.BaseViewHolder<WithDrawRecordItem> {

        private TextView timeView;
        private TextView statusView;
        private TextView moneyView;
        private TextView stateView;

        @Override
        public View createView(int viewType, View convertView, ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.e7, parent, false);
            timeView = itemView.findViewById(R.id.a53);
            statusView = itemView.findViewById(R.id.a7t);
            moneyView = itemView.findViewById(R.id.a6x);
            stateView = itemView.findViewById(R.id.a9m);
            // Colors are set once at creation, because bind never changes them.
            timeView.setTextColor(timeView.getResources().getColor(R.color.ge));
            statusView.setTextColor(statusView.getResources().getColor(R.color.ge));
            moneyView.setTextColor(moneyView.getResources().getColor(R.color.ge));
            stateView.setTextColor(stateView.getResources().getColor(R.color.ge));
            return itemView;
        }

        @Override
        public void bind(WithDrawRecordItem item, int position) {
            // insertTime must be a decimal string, since Long.parseLong throws
            // NumberFormatException otherwise; the parsed number is passed to
            // TimeUtils.formatTime.
            timeView.setText(TimeUtils.formatTime(Long.parseLong(item.getInsertTime())));
            // The status view is hidden on every bind, so only the time, amount and state appear.
            statusView.setVisibility(View.GONE);
            String money = item.getMoney();
            moneyView.setText(money);
            // The state text is the item's own description string, shown as given.
            stateView.setText(item.getStateStrDes());
        }
    }

}
