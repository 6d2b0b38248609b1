/*
 * Binds OtherDetailItem rows into a list. createViewHolder hands out a DetailHolder for each row.
 * Its createView inflates R.layout.hn and caches four child views, and its bind copies an item's
 * title, name, value and bottom-line flag onto them.
 */
package com.midalio.android.fate_it.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.bean.OtherDetailItem;

public class DetailAdapter extends BaseListAdapter<DetailAdapter.DetailHolder, OtherDetailItem>{
    @Override protected DetailHolder createViewHolder(int i, View view, ViewGroup viewGroup) {
        return new DetailHolder();
    }

    class DetailHolder extends BaseViewHolder<OtherDetailItem>{
        private TextView titleView;
        private TextView nameView;
        private TextView valueView;
        private View dividerView;

        @Override public View createView(int i, View view, ViewGroup viewGroup) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hn, viewGroup, false);
            titleView = v.findViewById(R.id.a_y);
            nameView = v.findViewById(R.id.a_x);
            valueView = v.findViewById(R.id.a_z);
            dividerView = v.findViewById(R.id.ach);
            return v;
        }

        @Override public void bind(OtherDetailItem item, int i) {
            // An empty or null title hides the title view. The else branch sets VISIBLE again
            // because a reused row may still be hidden from an earlier item.
            if(TextUtils.isEmpty(item.getTitle())){
                titleView.setVisibility(View.GONE);
            }else{
                titleView.setText(item.getTitle());
                titleView.setVisibility(View.VISIBLE);
            }
            nameView.setText(item.getName());
            valueView.setText(item.getValue());
            // The divider follows isBottomLine and is set both ways, for the same reason as the
            // title.
            dividerView.setVisibility(item.isBottomLine()? View.VISIBLE : View.GONE);
        }
    }
}
