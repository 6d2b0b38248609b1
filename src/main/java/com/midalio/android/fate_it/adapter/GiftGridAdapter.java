/*
 * Shows one page of a shared gift list in a grid. Count, ids and items are offset by pageIndex *
 * pageSize, so several adapters can page through the same list. Each cell shows the gift's icon
 * and name, plus either its owned count or its cost, with its background and colors set by its
 * selected flag.
 */
package com.midalio.android.fate_it.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.midalio.android.fate_it.bean.GiftItem;

import java.util.List;

public class GiftGridAdapter extends BaseListAdapter<GiftGridAdapter.GiftViewHolder, GiftItem> {

    private Context context;
    private int pageIndex;
    private int pageSize;
    private boolean selectedMode;

    public GiftGridAdapter(Context context, List<GiftItem> gifts, int pageIndex, int pageSize, boolean selectedMode) {
        this.selectedMode = selectedMode;
        this.context = context;
        setData(gifts);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    protected GiftViewHolder createViewHolder(int viewType, View convertView, ViewGroup parent) {
        return new GiftViewHolder();
    }

    @Override
    public int getCount() {
        // Full pages report pageSize and the last page reports the remainder: with 20 gifts and
        // pageSize 8, pages 0 and 1 give 8 and page 2 gives 20 - 16 = 4. A page index past the
        // last filled page yields zero or a negative count.
        return super.getCount() > (pageIndex + 1) * pageSize ? pageSize : super.getCount() - pageIndex * pageSize;
    }

    @Override
    public long getItemId(int position) {
        // Ids are indexes into the whole list, for example position 3 on page 2 with pageSize 8
        // gives 19.
        return position + pageIndex * pageSize;
    }

    @Override
    public GiftItem getItem(int position) {
        // Uses the same offset as getItemId, so callers pass page-relative positions.
        return super.getItem(position + pageIndex * pageSize);
    }

    class GiftViewHolder extends BaseListAdapter.BaseViewHolder<GiftItem> {
        private ImageView iconView;
        private TextView nameView;
        private TextView numView;
        private View selectView;

        @Override
        public View createView(int viewType, View convertView, ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ds, parent, false);
            selectView = itemView.findViewById(R.id.rr);
            iconView = itemView.findViewById(R.id.ow);
            nameView = itemView.findViewById(R.id.a5v);
            numView = itemView.findViewById(R.id.a5u);
            return itemView;
        }

        @Override
        public void bind(GiftItem item, int position) {
            // Each condition sets a value in both cases, so a cell bound again never keeps the
            // state of its previous gift.
            selectView.setBackgroundResource(item.isSelected() ? R.drawable.ia : R.drawable.ie);
            nameView.setTextColor(item.isSelected() ? context.getResources().getColor(R.color.hl) : context.getResources().getColor(R.color.ba));
            numView.setTextColor(item.isSelected() ? context.getResources().getColor(R.color.hl) : context.getResources().getColor(R.color.ba));
            String imgUrl = item.getImg();
            if (!TextUtils.isEmpty(imgUrl)) {
                RequestCreator creator = Picasso.get().load(imgUrl);
                creator.config(Bitmap.Config.RGB_565);
                creator.into(iconView);
            }
            nameView.setText(item.getName());
            // In selectedMode the cell shows the owned count; otherwise it shows the cost, each
            // with its own unit suffix.
            if (selectedMode) {
                numView.setText(item.getNum() + "个");
            } else {
                numView.setText(item.getCost() + "Y币");
            }
        }
    }

}
