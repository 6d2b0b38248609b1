/*
 * Builds each popup on demand: every method except the int/RelativeLayout show makes and shows a
 * fresh AlertDialog on the given activity, and that one only toggles and wires an existing banner
 * view. The protocol and tips dialogs also write to the shared PrefsUtil store, so the decision to
 * show them again rests on those prefs. The protocol dialog clears its flag, and the tips dialog
 * bumps a counter and records a time.
 */
package com.midalio.android.fate_it.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.midalio.android.fate_it.helper.RechargeNavigator;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.utils.PrefsUtil;

/**
 * The popups of the start and main screens: the service protocol (until it is agreed to, pref
 * "show_protocol"), the free VIP notice, the unread-messages tip (at most 3 times, prefs
 * "show_num" and "last_tips") and the VIP banner of the main screen.
 */
public class PopupManager {
    /**
     * One shared instance, created eagerly when the class loads; the class keeps no state of its
     * own.
     */
    public static final PopupManager instance = new PopupManager();

    /** The protocol popup: agreeing stores it and runs onAgree (may be null); refusing leaves. */
    public void show(Activity activity, Runnable onAgree) {
        // Not cancelable, so neither back nor an outside tap can dismiss it: the user must agree,
        // which stores the choice, or refuse, which finishes the activity.
        new AlertDialog.Builder(activity)
                .setTitle("用户协议和隐私政策")
                .setMessage("请您阅读并同意《用户协议》和《隐私政策》后继续使用。")
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    // Written before onAgree runs, so the agreement is stored even if onAgree
                    // throws or leaves the screen.
                    PrefsUtil.getInstance().putBoolean("show_protocol", false);
                    if (onAgree != null) {
                        onAgree.run();
                    }
                })
                .setNegativeButton("不同意", (dialog, which) -> activity.finish())
                .show();
    }

    public void showFreeVip(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("免费VIP")
                .setMessage("恭喜您获得免费VIP体验")
                .setPositiveButton("知道了", null)
                .show();
    }

    /** Tells of unread messages and offers VIP; counts the showings and keeps the time. */
    public void showTips(Activity activity, long time) {
        PrefsUtil prefs = PrefsUtil.getInstance();
        // Counted and timed before the dialog shows, so a showing counts even if the user
        // dismisses it at once; for example a stored count of 2 becomes 3.
        prefs.putInt("show_num", prefs.getInt("show_num", 0) + 1);
        prefs.putLong("last_tips", time);
        new AlertDialog.Builder(activity)
                .setMessage("您有多条未读消息，成为VIP会员即可畅聊")
                .setPositiveButton("开通VIP", (dialog, which) -> RechargeNavigator.openRecharge(activity))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The VIP banner in container: shown to a man (kind 1) without VIP when the layout holds its
     * image (flag 1), opening the recharge screen; hidden otherwise.
     */
    public void show(int kind, RelativeLayout container, int flag) {
        // All three must hold: kind 1, flag 1 and VIP level 0; for example kind 1, flag 1 and
        // level 2 hides the banner.
        boolean offer = kind == 1 && flag == 1 && UserManager.getInstance().getVipLevel() == 0;
        container.setVisibility(offer ? View.VISIBLE : View.GONE);
        // The listener is set whether or not the banner shows, and the container's context must be
        // an Activity because it is cast to one.
        container.setOnClickListener(v -> RechargeNavigator.openRecharge((Activity) v.getContext()));
    }
}
