/*
 * Lists records whose money field is stored in hundredths. createView caches four text views from
 * R.layout.e7, and bind shows the date, way, converted amount and a colored state.
 */
package com.midalio.android.fate_it.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.bean.RedRecordItem;

public class RedRecordAdapter extends BaseListAdapter<RedRecordAdapter.RedRecordHolder, RedRecordItem>{
    @Override protected RedRecordHolder createViewHolder(int i, View view, ViewGroup viewGroup) {
        return new RedRecordHolder();

    }

    class RedRecordHolder extends BaseViewHolder<RedRecordItem>{
        private TextView dateView;
        private TextView wayView;
        private TextView moneyView;
        private TextView stateView;
        @Override public View createView(int i, View view, ViewGroup viewGroup) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.e7, viewGroup, false);
            dateView = v.findViewById(R.id.a53);
            wayView = v.findViewById(R.id.a7t);
            moneyView = v.findViewById(R.id.a6x);
            stateView = v.findViewById(R.id.a9m);
            return v;
        }

        @Override public void bind(RedRecordItem item, int i) {
            dateView.setText(item.getDate());
            wayView.setText(item.getWay());
            // The stored string is divided by 100 as a float, so "1250" shows as 12.5. A
            // non-numeric string makes parseFloat throw.
            moneyView.setText( ""+ Float.parseFloat(item.getMoney())/100);
            // The color is set in both branches because rows are reused: the unfreeze state uses
            // R.color.hd, and any other state a fixed light gray.
            if("解冻".equals(item.getState())){
                stateView.setTextColor(stateView.getResources().getColor(R.color.hd));
            }else{
                stateView.setTextColor(Color.parseColor("#ffd6d6d6"));
            }
            stateView.setText(item.getState());
        }
    }
}
