/*
 * The dialog reads the balance and listener set before it is shown and loads the gift list when
 * created. It splits the list into pages, each with its own GiftGridAdapter over the one shared
 * gifts list. A single selection is tracked by its index in the whole list, and the selected flags
 * on the GiftItems must agree with that field. Both recharge and send dismiss the dialog before
 * calling the listener.
 */
package com.midalio.android.fate_it.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.adapter.GiftGridAdapter;
import com.midalio.android.fate_it.bean.GiftItem;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.ui.custom.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gift picker: the server's gift list in pages of eight, the Y-coin balance, recharge and send.
 * Sending a gift the balance cannot pay for asks for a recharge instead.
 */
public class GiftDialog extends Dialog {

    public interface GiftDialogListener {
        /**
         * @param price the gift's cost in Y币
         * @param index the gift's position in the gift list
         */
        void onSendGift(GiftItem item, int price, int index);

        void onRecharge();
    }

    private static final int PAGE_SIZE = 8;

    private final List<GiftItem> gifts = new ArrayList<>();
    private final List<GiftGridAdapter> pageAdapters = new ArrayList<>();
    /**
     * Read in onCreate for the label and again in send. A setBalance after onCreate changes the
     * affordability check but not the shown text.
     */
    private int balance;
    /**
     * -1 means nothing is chosen. It is reset whenever a new gift list arrives, because an old
     * index may point to a different gift or past the end.
     */
    private int selected = -1;
    private GiftDialogListener listener;
    private ViewPager pager;

    public GiftDialog(Context context) {
        super(context);
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setListener(GiftDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gift);
        pager = findViewById(R.id.gift_pages);
        ((TextView) findViewById(R.id.gift_balance)).setText("Y币:" + balance);
        findViewById(R.id.gift_recharge).setOnClickListener(v -> {
            dismiss();
            listener.onRecharge();
        });
        findViewById(R.id.gift_send).setOnClickListener(v -> send());
        loadGifts();
    }

    private void loadGifts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getInstance().getCurrentUser().getUid());
        ApiClient.getGifts(params, new ListCallback<GiftItem>() {
            @Override
            public void onResponse(List<GiftItem> data) {
                gifts.clear();
                gifts.addAll(data);
                // Reset without clearing the old items' flags, because those items have just been
                // removed from the list.
                selected = -1;
                showPages();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                ToastUtil.show(errorMessage);
            }
        });
    }

    private void showPages() {
        pageAdapters.clear();
        // Ceiling division: 17 gifts give (17 + 7) / 8 = 3 pages holding 8, 8 and 1; an empty list
        // gives 0 pages and an empty pager.
        int pages = (gifts.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        for (int i = 0; i < pages; i++) {
            // Every page adapter receives the whole gifts list with its page number and PAGE_SIZE,
            // not a sublist.
            pageAdapters.add(new GiftGridAdapter(getContext(), gifts, i, PAGE_SIZE, false));
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageAdapters.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the GridView itself as the page's key, so a view matches
                // its key only by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int page) {
                GridView grid = new GridView(getContext());
                grid.setNumColumns(4);
                grid.setAdapter(pageAdapters.get(page));
                // The item id is passed, not the position within the page. For the first cell of
                // the second page that is index 8, not 0.
                grid.setOnItemClickListener((parent, view, position, id) -> select((int) id));
                container.addView(grid);
                return grid;
            }

            @Override
            public void destroyItem(ViewGroup container, int page, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** @param index position in the whole gift list (the page adapters' item id) */
    private void select(int index) {
        if (selected >= 0) {
            gifts.get(selected).setSelected(false);
        }
        selected = index;
        gifts.get(index).setSelected(true);
        // Every page is refreshed, because the gift that was selected before may sit on a page
        // other than the tapped one.
        for (GiftGridAdapter adapter : pageAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    private void send() {
        if (selected < 0) {
            ToastUtil.show("请选择礼物");
            return;
        }
        GiftItem item = gifts.get(selected);
        // Dismissed in both branches, before the listener runs.
        dismiss();
        // The check is strictly less than: a balance of 10 pays for a gift costing 10, while a
        // balance of 9 goes to recharge and sends nothing.
        if (balance < item.getCost()) {
            listener.onRecharge();
        } else {
            listener.onSendGift(item, item.getCost(), selected);
        }
    }
}
