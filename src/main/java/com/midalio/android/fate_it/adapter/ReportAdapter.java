/*
 * Shows report images in a list. Each holder inflates R.layout.gx and keeps its image view, and
 * bind loads the report's uri into it with Picasso at RGB_565, falling back to a default drawable
 * on error.
 */
package com.midalio.android.fate_it.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.midalio.android.fate_it.bean.Report;

public class ReportAdapter extends BaseListAdapter<ReportAdapter.ReportHolder, Report > {
    @Override protected ReportHolder createViewHolder(int i, View view, ViewGroup viewGroup) {
        return new ReportHolder();
    }

    class ReportHolder extends BaseViewHolder<Report> {
        private ImageView imageView;
        @Override public void bind(Report report, int i) {
            // A null uri skips loading, so a reused row keeps the image of the item it showed
            // before.
            if(report.getUri()!=null) {
                Picasso.get().load(report.getUri())
                        .config(Bitmap.Config.RGB_565)
                        .error(R.drawable.t_)
                        .into(imageView);
            }
        }

        @Override public View createView(int i, View view, ViewGroup viewGroup) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gx, viewGroup, false);

            imageView = v.findViewById(R.id.y2);
            return v;
        }
    }
}
