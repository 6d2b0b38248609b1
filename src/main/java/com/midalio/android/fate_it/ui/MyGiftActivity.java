/*
 * Shows two swipeable lists of the current user's gifts under a pair of tabs, with a cursor image
 * that slides as the pages move. onViewCreate calls initViewPager, which builds one list per page
 * through createGiftList. Each list fetches its gifts at once and again on pull to refresh,
 * through loadGifts. Tab clicks and page swipes both recolour the tabs through updateTabColors.
 */
package com.midalio.android.fate_it.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.ralrarix.xl.R;
import com.midalio.android.fate_it.adapter.GiftAdapter;
import com.midalio.android.fate_it.adapter.ViewPagerAdapter;
import com.midalio.android.fate_it.bean.UserGift;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.custom.ViewPagerFixed;
import com.midalio.android.fate_it.ui.custom.XListView;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyGiftActivity extends BaseActivity implements View.OnClickListener{
    @Bind(R.id.a5n)
    TextView tvGiftGet;
    @Bind(R.id.yt)
    RelativeLayout rlGiftGet;
    @Bind(R.id.a5x)
    TextView tvGiftSend;
    @Bind(R.id.yu)
    RelativeLayout rlGiftSend;
    @Bind(R.id.ip)
    ImageView homeCursor;//游标
    @Bind(R.id.vy)
    ViewPagerFixed pagerMyGift;//收到礼物和送出礼物

    /**
     * Index 0 is the first tab and 1 the second; the selected tab takes color hd and the other
     * takes h0.
     */
    private void updateTabColors(int selected) {
        tvGiftGet.setTextColor(getResources().getColor(selected == 0 ? R.color.hd : R.color.h0));
        tvGiftSend.setTextColor(getResources().getColor(selected == 1 ? R.color.hd : R.color.h0));
    }

    private void initViewPager(){
        // The cursor image's own width, used below to centre it under a tab.
        int bmWidth = homeCursor.getDrawable()
                .getIntrinsicWidth();
        // 获取图片宽度
        rlGiftGet.setOnClickListener(this);
        rlGiftSend.setOnClickListener(this);

        // 初始化ViewPager
        pagerMyGift = findViewById(R.id.vy);
        List<View> pagerList = new ArrayList<>();
        // Page 0 fetches gifts of type 2 and page 1 fetches type 1, in the same order as tab
        // indices 0 and 1.
        pagerList.add(createGiftList(2));
        pagerList.add(createGiftList(1));
        // 填充ViewPager的数据适配器
        PagerAdapter adapter = new ViewPagerAdapter(pagerList);
        pagerMyGift.setAdapter(adapter);

        pagerMyGift.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Each tab is half the screen wide. With a width of 1080 and a cursor 100 wide,
                // the tab width is 540 and the centring margin is 220. The cursor sits at 220 on
                // page 0, at 490 halfway through a swipe, and at 760 on page 1. Because scrollTo
                // takes a negative value, the image is drawn shifted right by src.
                int width = (DensityUtils.getScreenWidth(homeCursor.getContext())) / 2;
                int src = (int) ((position + positionOffset) * width);
                src += (width - bmWidth) / 2;
                homeCursor.scrollTo(-src, 0);
            }

            @Override
            public void onPageSelected(int position) {
                // Recolours the tabs when a swipe settles on a page.
                updateTabColors(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on the first page, to match the first tab.
        pagerMyGift.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yt:
                // Recolours at once on click; setCurrentItem then scrolls the pager, which moves
                // the cursor.
                updateTabColors(0);
                pagerMyGift.setCurrentItem(0);
                break;
            case R.id.yu:
                updateTabColors(1);
                pagerMyGift.setCurrentItem(1);
                break;
            default:
                break;
        }
    }


    @Override
    protected int setContentViewLayoutId() {
        return R.layout.an;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        initViewPager();
    }

    /**
     * Builds one gift list with load-more turned off, so pull to refresh is its only reload. The
     * first request is sent before the list is placed in the pager.
     */
    private  XListView createGiftList(int type){
        XListView listView = new XListView(MyGiftActivity.this);

        listView.setPullLoadEnable(false);
        listView.setHintText(getResources().getString(R.string.hv));
        GiftAdapter adapter = new GiftAdapter();

        listView.setXListViewListener(new XListView.XListViewListener(){
            @Override
            public void onRefresh() {
                loadGifts(listView,adapter,type);
            }

            @Override
            public void onLoadMore() {

            }
        });
        listView.setAdapter(adapter);
        loadGifts(listView,adapter,type);
        return listView;
    }

    /**
     * Asks the server for the current user's gifts of the given type, then fills the given adapter
     * and ends the list's refresh state.
     */
    private void  loadGifts(XListView listView, GiftAdapter adapter, int type){
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        params.put("type",""+type);
        ApiClient.getUserGifts(params, new ListCallback<UserGift>() {
            @Override
            public void onResponse(List<UserGift> userGifts) {
                // A response that arrives after the activity starts closing is dropped, leaving
                // its views untouched.
                if(isFinishing()){
                    return;
                }
                listView.stopRefresh();
                // Replaces the list's contents with the full result, with no paging.
                adapter.setData(userGifts);
            }

            @Override
            public void onAsyncResponse(List<UserGift> userGifts) {

            }

            @Override
            public void onFailure(String code, String msg) {
                if(isFinishing()){
                    return;
                }
                listView.stopRefresh();
                ToastUtil.show(msg);
            }
        });
    }
}
