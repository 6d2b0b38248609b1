/*
 * Shows a paged grid of voice-list entries and starts paid voice or video calls with them.
 * loadVoiceList fills voiceItems twelve at a time, driven by pull-to-refresh, load-more and the
 * error view, and VoiceAdapter draws the grid from that same list. Tapping an entry opens a bottom
 * sheet whose call buttons go to checkCallPermission. That method reloads the account, checks the
 * Y-coin balance against the fee rules, and then warns, asks for confirmation or calls
 * requestCall, whose success opens VideoChatViewActivity. Call invites arriving over EventBus take
 * the same path and keep their message in pendingMessage until the call starts.
 */
package com.midalio.android.fate_it.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.chatservice.android.push.CallType;
import com.chatservice.android.push.provider.MessageProvider;
import com.ralrarix.xl.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.adapter.VoiceAdapter;
import com.midalio.android.fate_it.bean.Acount;
import com.midalio.android.fate_it.bean.ChatMessage;
import com.midalio.android.fate_it.bean.EventType;
import com.midalio.android.fate_it.bean.VoiceBean;
import com.midalio.android.fate_it.pay.MoneyNum;
import com.midalio.android.fate_it.share.IRecyclerView;
import com.midalio.android.fate_it.share.LoadMoreFooterView;
import com.midalio.android.fate_it.share.ShareDialog;
import com.midalio.android.fate_it.ui.base.BaseLazyFragment;
import com.midalio.android.fate_it.ui.custom.MyGridLayoutManager;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager.AccountCallback;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.ui.mine.MyYCoinActivity;
import com.midalio.android.fate_it.utils.DensityUtils;
import com.midalio.android.fate_it.utils.LoadingHelper;
import com.midalio.android.fate_it.utils.PrefsUtil;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ListCallback;
import com.midalio.android.fate_it.net.callback.ResponseCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallListFragment extends BaseLazyFragment {
    /**
     * Backing list shared with callAdapter; it is cleared only when a refresh response arrives and
     * otherwise only grows.
     */
    private ArrayList<VoiceBean> voiceItems;
    private VoiceAdapter callAdapter;
    /**
     * True when the running request came from pull-to-refresh, so its response replaces voiceItems
     * instead of appending; load-more sets it back to false.
     */
    private boolean refreshing;
    private View rootView;
    /**
     * Last Y-coin balance read in checkCallPermission; it stays 0 until an account has loaded.
     */
    private int coinBalance = 0;
    private IRecyclerView recyclerView;
    private View loadingView;
    private View errorView;
    private LoadMoreFooterView loadMoreFooter;
    /**
     * 1-based page number sent to the server; refresh resets it to 1 and load-more raises it.
     */
    private int pageIndex = 1;
    /**
     * Fee rules from the last loaded account; null until checkCallPermission succeeds, and both
     * price getters read it.
     */
    private Acount.Rules feeRules;
    /**
     * Invite message from an EVENT_SHOW_VIP_DIALOG event, kept until startVideoChat hands it on.
     */
    private ChatMessage pendingMessage;

    /**
     * Per-call video price in Y coins, read from the current fee rules.
     */
    private int getVideoCallPrice() {
        return feeRules.subYNumber(CallType.VIDEO_CALL);
    }

    private int getVoiceCallPrice() {
        return feeRules.subYNumber(CallType.VOICE_CALL);
    }

    /**
     * Binds the adapter to voiceItems; a tap opens the call options sheet for that grid position.
     */
    private void setupAdapter() {
        callAdapter = new VoiceAdapter(rootView.getContext(),voiceItems);
        callAdapter.setOnItemClickListener((view, position) -> {
            showCallOptions(position);
        });

        recyclerView.setIAdapter(callAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Registers for EventBus, looks up the views, and wires refresh, load-more and the three
     * header buttons. It must run before setupAdapter, which uses recyclerView.
     */
    private void initViews() {
        final ImageView paiBtn,shareBtn,listenTogether;
        // EventBus rejects a second registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        voiceItems = new ArrayList<>();
        loadingView = rootView.findViewById(R.id.q_);
        errorView = rootView.findViewById(R.id.vh);
        recyclerView = rootView.findViewById(R.id.iu);
        paiBtn = rootView.findViewById(R.id.nd);
        shareBtn = rootView.findViewById(R.id.ml);
        listenTogether = rootView.findViewById(R.id.kb);
        // The column count comes from an integer resource.
        recyclerView.setLayoutManager(new MyGridLayoutManager(getActivity(),getResources().getInteger(R.integer.t)));
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();

        // Retry reloads with the loading view shown, keeping the current page and refreshing flag.
        errorView.setOnClickListener((v) -> loadVoiceList(true));
        recyclerView.setOnRefreshListener(() -> {
            pageIndex = 1;
            refreshing = true;
            // Clears any THE_END or ERROR footer left from earlier pages before the list starts
            // over.
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
            loadVoiceList(true);
        });

        recyclerView.setOnLoadMoreListener(() -> {
            refreshing = false;
            if (!loadMoreFooter.canLoadMore()) {
                return;
            }
            // Load-more runs only when items are already shown. An empty list is filled through
            // refresh or the error view instead. The page advances only with a request.
            if (callAdapter.getItemCount() > 0) {
                pageIndex ++;
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
                loadVoiceList(false);

            }
        });

        RequestCreator paiReq = Picasso.get().load(R.drawable.f5);
        // RGB_565 uses two bytes per pixel instead of four, halving bitmap memory for these button
        // images.
        paiReq.config(Bitmap.Config.RGB_565);
        paiReq.into(paiBtn);

        RequestCreator shareRep = Picasso.get().load(R.drawable.f4);
        shareRep.config(Bitmap.Config.RGB_565);
        shareRep.into(shareBtn);

        RequestCreator togetherReq = Picasso.get().load(R.drawable.dk);
        togetherReq.config(Bitmap.Config.RGB_565);
        togetherReq.into(listenTogether);

        paiBtn.setOnClickListener((v) -> {
            startActivityForResult(new Intent(getActivity(), PaiActivity.class), 111);
        });

        shareBtn.setOnClickListener((v) -> new ShareDialog(getActivity()).show());

        listenTogether.setOnClickListener((v) -> {
            startActivity(new Intent(getActivity(),ChatRoomThemeActivity.class));
        });
    }

    /**
     * Any VIP level above 0 counts as membership.
     */
    private boolean hasVipMembership() {
        return UserManager.getInstance().getVipLevel() > 0;
    }

    /**
     * The error, hidden and loading states each set both status views, so only one state shows at
     * a time.
     */
    private void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }
    private void hideStatus() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }
    private void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Dismisses any loading dialog first so it does not sit over the recharge dialog.
     */
    private void showInsufficientCoins() {
        LoadingHelper.getInstance().dismiss();
        ChargeDialog dialog = new ChargeDialog(getActivity(), getActivity(),"Y币不足(聊天，送礼物等都需要Y币奥)");
        dialog.setListener(new ChargeDialog.ChargeListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPay(int value, String payMethod) {

            }
        });
        dialog.show();
    }


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is kept across view recreation, so initialisation, the first load and adapter
        // setup run once per fragment instance, and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dd, null);
            initViews();
            loadVoiceList(true);
            setupAdapter();

        }
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in initViews.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventType type) {
        if (type.getType() == EventType.EVENT_SHOW_VIP_DIALOG) {
            if (type.getObj() != null) {
                ChatMessage msg = (ChatMessage) type.getObj();
                pendingMessage = msg;
                if (msg.getMsgType() == 12) {
                    checkCallPermission(0,String.valueOf(msg.getUid()));
                } else if (msg.getMsgType() == 13) {
                    checkCallPermission(1,String.valueOf(msg.getUid()));
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Closes any loading dialog so it does not outlive the visible fragment.
        LoadingHelper.getInstance().dismiss();
        super.onPause();
    }
    /**
     * Fetches page pageIndex with 12 items per page. reload shows the loading view first, while
     * load-more passes false and shows only the footer spinner.
     */
    private void loadVoiceList(final boolean reload) {
        if(reload)showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        params.put("page",pageIndex + "");
        params.put("number", "12");
        ApiClient.getVoiceList(params, new ListCallback<VoiceBean>() {
            public void onAsyncResponse(List<VoiceBean> response) {
            }

            public void onResponse(List<VoiceBean> result) {
                hideStatus();
                // A refresh replaces the list and other responses append, so page 2 adds items 13
                // to 24 after page 1.
                if (refreshing) {
                    recyclerView.setRefreshing(false);
                    voiceItems.clear();
                }
                        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                        // A null or empty page marks the end of the list and leaves voiceItems as
                        // it is.
                        if (result == null || result.size() == 0) {
                            loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                        } else {
                            voiceItems.addAll(result);
                        }

                        callAdapter.notifyDataSetChanged();
            }

            // Any failure, including a load-more, shows the full-screen error view and an ERROR
            // footer.
            public void onFailure(String code, String msg) {
                showError();
                recyclerView.setRefreshing(false);
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.ERROR);
            }
        });
    }

    /**
     * Shows a loading dialog and asks the server to set up a call of the given request type with
     * uid. The dialog stays open until startVideoChat or the failure path dismisses it.
     */
    private void requestCall(final int type, final String uid) {
        LoadingHelper.getInstance().show(getActivity(), "正在启动通话······");
        HashMap<String,String> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUser().getUid());
        params.put("otheruid",uid);
        params.put("type",type + "");
        ApiClient.requestCall(params, new ResponseCallback<String>() {
            @Override
            public void onAsyncResponse(String response) {

            }

            @Override
            public void onResponse(String result) {
                // The server's answer string is passed to the call screen as the call extra.
                startVideoChat(uid,type,result);
            }

            @Override
            public void onFailure(String code, String msg) {
                LoadingHelper.getInstance().dismiss();
                ToastUtil.show(msg);
            }
        });
    }

    /**
     * Builds a bottom sheet for the entry at position, with voice, video, profile and publish
     * buttons; each button dismisses the sheet after it acts.
     */
    private void showCallOptions(final int position) {
        View localView = View.inflate(getActivity(), R.layout.h8, null);
        Button voiceCallBtn = localView.findViewById(R.id.j9);
        Button videoCallBtn = localView.findViewById(R.id.j5);
        Button viewProfileBtn = localView.findViewById(R.id.fu);
        Button publishTopicBtn = localView.findViewById(R.id.j4);
        voiceCallBtn.setText("语音通话");
        videoCallBtn.setText("视频通话");
        final Dialog dialog = new Dialog(getActivity(), R.style.ed);
        dialog.setContentView(localView);
        // A call from the grid answers no invite.
        pendingMessage = null;

        publishTopicBtn.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), PaiActivity.class));
            dialog.dismiss();
        });
        viewProfileBtn.setOnClickListener(v -> {
            // The entry is read when the button is tapped, from the list as it stands then.
            if (voiceItems != null && voiceItems.size() != 0
                    && voiceItems.get(position)!= null) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                intent.putExtra("uid", voiceItems.get(position).getUid());
                intent.putExtra("nickname", voiceItems.get(position).getNickname());
                startActivity(intent);
            }
            dialog.dismiss();
        });
        voiceCallBtn.setOnClickListener(v -> {
            if (voiceItems != null && voiceItems.size() != 0
                    && voiceItems.get(position) != null) {
                // Voice is type 0 in checkCallPermission.
                checkCallPermission(0,voiceItems.get(position).getUid());
            }
            dialog.dismiss();
        });
        videoCallBtn.setOnClickListener(v -> {
            if (voiceItems != null && voiceItems.size() != 0
                    && voiceItems.get(position) != null) {
                checkCallPermission(1,voiceItems.get(position).getUid());
            }
            dialog.dismiss();
        });
        // Sizes the sheet to the screen width minus 16 dp with an 8 dp bottom margin; with BOTTOM
        // gravity below, it sits just above the lower screen edge.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) localView.getLayoutParams();
        marginLayoutParams.width = getResources()
                .getDisplayMetrics().widthPixels
                - DensityUtils.dp2px(getActivity(), 16);
        marginLayoutParams.bottomMargin = DensityUtils.dp2px(getActivity(), 8);
        dialog.setCanceledOnTouchOutside(true);
        localView.setLayoutParams(marginLayoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.ee);
        dialog.show();
    }

    /**
     * Reloads the account for uid, refreshes the fees, the balance and the shared MoneyNum prices,
     * then decides how a call of type 0 (voice) or 1 (video) proceeds. Each decision uses the
     * freshly loaded balance, and type 2 stops after the caching.
     */
    public void checkCallPermission(final int type,final String uid) {
        UserManager userMgr = UserManager.getInstance();
        userMgr.loadAccount(new AccountCallback() {
            @Override
            public void onSuccess(Acount acount) {
                feeRules = acount.getFeeRulers();
                coinBalance = Integer.parseInt(acount.getYcoin());
                MoneyNum.YCOIN_VOICE_PRICE = getVoiceCallPrice();
                MoneyNum.YCOIN_VIDEO_PRICE = getVideoCallPrice();
                // Caches the account's upload URL under the "upload_url" preference key.
                PrefsUtil.getInstance().putString("upload_url",acount.getUploader());
                // 0 = voice call, 1 = video call; 3 and 4 are the corresponding request types
                if (type != 2) {
                    if (type == 0) {
                        // For a voice price of 10: a balance of 8 shows the recharge dialog, and
                        // 30 asks to confirm because it is below five times the price (50). A
                        // balance of 60 calls at once for VIP users and offers the upgrade
                        // otherwise.
                        if (coinBalance < getVoiceCallPrice()) {
                            showInsufficientCoins();
                        } else if (coinBalance < getVoiceCallPrice() * 5) {
                            showConfirmDialog("您的Y币余额不足通话5分钟，是否去充值？", "继续拨打","去充值", false, 3,uid);
                        } else {
                            if (hasVipMembership()) {
                                requestCall(3,uid);
                            } else {
                                showConfirmDialog("升级VIP，享受打折优惠，聊天更便宜！是否去开通？",
                                        "继续拨打", "华丽升级", true, 3,uid);
                            }
                        }
                    } else if (type == 1) {
                        // Free video (getFreeVideo() == 1) skips the balance checks and requests
                        // type 1 directly; with free video 0 and a balance below one price, the
                        // recharge dialog shows.
                        if (coinBalance < getVideoCallPrice() && userMgr.getUser().getFreeVideo() == 0) {
                            showInsufficientCoins();
                        } else if (userMgr.getUser().getFreeVideo() == 1) {
                            requestCall(type,uid);
                        } else if (coinBalance < getVideoCallPrice() * 5) {
                            // Also reached when the free-video value is neither 0 nor 1 and the
                            // balance is below one price.
                            showConfirmDialog("您的Y币余额不足通话5分钟，是否去充值？", "继续拨打", "去充值", false, 4,uid);
                        } else {
                            if (hasVipMembership()) {
                                requestCall(4,uid);
                            } else {
                                showConfirmDialog("升级VIP，享受打折优惠，聊天更便宜！是否去开通？",
                                        "继续拨打", "华丽升级", true, 4,uid);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // Only the loading dialog is closed; no call starts and no message is shown.
                LoadingHelper.getInstance().dismiss();
            }
        }, uid);
    }

    /**
     * Opens the call screen with the peer uid, an empty name, the request type and the server's
     * call string.
     */
    private void startVideoChat(String uid, int type, String call) {
        // A message kept from an EVENT_SHOW_VIP_DIALOG event is passed to MessageProvider once,
        // before the call screen opens.
        if (pendingMessage != null) {
            MessageProvider.handleMessage(App.getAppContext(), pendingMessage);
            pendingMessage = null;
        }
        LoadingHelper.getInstance().dismiss();
        Intent intent = new Intent(getActivity(), VideoChatViewActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("name","");
        intent.putExtra("type",type);
        intent.putExtra("call", call);
        startActivity(intent);
    }


    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void onInvisible() {

    }

    /**
     * Shows a two-button prompt. Cancel, which ConfirmDialog reports as which 0, still places the
     * call of the given type. Confirm (which 1) opens MyYCoinActivity with jumpYcoin passed as
     * "from". Both buttons close the dialog themselves, because ConfirmDialog does not dismiss
     * after calling a listener.
     */
    public void showConfirmDialog(String message, String cancelText, String confirmText,
                                  final boolean jumpYcoin,int type,String uid) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
        // In ConfirmDialog this becomes the outside-touch setting.
        builder.setCancelable(true);
        builder.setMessage(message);
        builder.setCancelButton(cancelText, (dialog, which) -> {
            if(which == 0) {
                requestCall(type,uid);
            }
            dialog.dismiss();

        });
        builder.setConfirmButton(confirmText, (dialog, which) -> {
            if (which == 1){
                Intent intent = new Intent(getActivity(), MyYCoinActivity.class);
                intent.putExtra("from", jumpYcoin);
                startActivity(intent);
            }
            dialog.dismiss();
        });
        ConfirmDialog dialog = builder.build();
        dialog.show();
    }
}
