/*
 * Handles the account lookup started from a locked photo's button. On success it fills the shared
 * dialog with the photo-viewing fee from the account's fee rules and shows it. Confirming either
 * asks the adapter to unlock the photo at the stored position or sends the user to MyYCoinActivity
 * to top up, and a failed lookup does nothing.
 */
package com.midalio.android.fate_it.adapter;

import android.content.Intent;

import com.chatservice.android.push.FeeType;
import com.midalio.android.fate_it.bean.Acount;
import com.midalio.android.fate_it.bean.UserPhoto;
import com.midalio.android.fate_it.ui.custom.ToastUtil;
import com.midalio.android.fate_it.ui.login.SessionManager.AccountCallback;
import com.midalio.android.fate_it.ui.mine.MyYCoinActivity;

import me.drakeet.materialdialog.MaterialDialog;

class PhotoCoinCallback implements AccountCallback {
    final PhotoPagerAdapter adapter;
    final UserPhoto photo;
    final MaterialDialog dialog;
    final int position;

    PhotoCoinCallback(PhotoPagerAdapter adapter, MaterialDialog dialog,
            UserPhoto photo, int position) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.photo = photo;
        this.position = position;
    }
    @Override public void onSuccess(Acount coins) {
        // parseInt throws NumberFormatException if the balance string is not a whole number.
        int amount = Integer.parseInt(coins.getYcoin());

        dialog.setTitle("温馨提示");
        dialog.setMessage("查看当前相片，需要消耗"
                + coins.getFeeRulers().viewsYNumber(FeeType.MSG_IMG)
                + "Y币");

        dialog.setPositiveButton("确定", v -> {
            // Only a balance above 100 unlocks. A balance of 101 calls unlockPhoto, while 100
            // shows the toast and opens the top-up screen with the dialog still open.
            if (amount > 100) {
                adapter.unlockPhoto(photo, position);
                dialog.dismiss();
            } else {
                ToastUtil.show("y币不足去充值");
                Intent intent =
                        new Intent(adapter.activity, MyYCoinActivity.class);
                intent.putExtra("from", false);
                adapter.activity.startActivity(intent);
            }
        });

        dialog.setNegativeButton("取消", v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onFailure(String coinsDesc, String desc) {

    }
}
