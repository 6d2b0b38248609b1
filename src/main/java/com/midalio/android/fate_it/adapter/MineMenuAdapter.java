/*
 * Builds the rows of a profile menu from MineFragmentItem entries. createView inflates a row and
 * caches its views; bind then sets icon and title and picks per-row extras by comparing the item's
 * name with fixed strings. Those names decide the value text, the action label and whether the
 * divider shows, so renaming an item changes how its row looks.
 */
package com.midalio.android.fate_it.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.bean.MineFragmentItem;
import com.midalio.android.fate_it.ui.custom.CircleStackView;

public class MineMenuAdapter extends BaseListAdapter<MineMenuAdapter.MineMenuHolder, MineFragmentItem> {
    @Override
    protected MineMenuHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        return new MineMenuHolder();
    }

    class MineMenuHolder extends BaseViewHolder<MineFragmentItem> {
        private ImageView icon;
        private TextView title;
        private CircleStackView avatarStack;
        private TextView valueText;
        private View bottomLine;
        private TextView actionText;
        private View divider;

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hr, parent, false);
            icon = view.findViewById(R.id.n6);
            title = view.findViewById(R.id.aav);
            bottomLine = view.findViewById(R.id.acg);
            valueText = view.findViewById(R.id.z8);
            actionText = view.findViewById(R.id.aat);
            // Set once per inflated row, so every later bind shows valueText in this color.
            valueText.setTextColor(valueText.getResources().getColor(R.color.f5));
            divider = view.findViewById(R.id.nz);
            view.findViewById(R.id.abo);
            avatarStack = view.findViewById(R.id.z9);
            // Hidden here and again in bind, so no item ever shows the avatar stack.
            avatarStack.setVisibility(View.GONE);
            return view;
        }

        @Override
        public void bind(MineFragmentItem item, int position) {
            avatarStack.setVisibility(View.GONE);
            icon.setImageResource(item.getIcon());
            title.setText(item.getName());

            // The name must not be null, because equals is called on it.
            String name = item.getName();
            // Only the coin and wallet items set valueText, each with a unit after the number. For
            // any other item the text is not touched here and keeps whatever it held.
            if (name.equals("我的Y币")) {
                valueText.setText(item.getNumber() + "个Y币");
            }
            if (name.equals("我的钱包")) {
                valueText.setText(item.getNumber() + "元");
            }

            // Two items show the action label, each with its own text; every other item hides it.
            if (name.equals("VIP特权") || name.equals("身价认证")) {
                actionText.setVisibility(View.VISIBLE);
                if (name.equals("VIP特权")) {
                    actionText.setText("立即开通");
                } else {
                    actionText.setText("立即认证");
                }
            } else {
                actionText.setVisibility(View.GONE);

            }

            // The divider is hidden for these five names and shown for all others.
            if (name.equals("个性标签") || name.equals("谁关注我") || name.equals("我的Y币") || name.equals("最近来访") || name.equals("我的礼物")) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            // Driven by the item's own flag rather than by its name.
            bottomLine.setVisibility(item.isBottomLine() ? View.VISIBLE : View.GONE);
        }
    }
}
