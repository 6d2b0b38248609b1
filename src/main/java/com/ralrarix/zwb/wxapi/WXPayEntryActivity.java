/*
 * Receives results the WeChat SDK sends back to the app: each incoming intent, at creation or when
 * an existing instance gets a new one, goes to the SDK, which calls onReq or onResp. onResp turns
 * a pay result into calls on the shared PayManager callback, a VIP info refresh for some order
 * types, an EventBus post and a stored flag, then closes the screen.
 */
package com.ralrarix.zwb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralrarix.xl.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.pay.PayManager;
import com.midalio.android.fate_it.pay.TYPE;
import com.midalio.android.fate_it.pay.VipUpdateCallback;
import com.midalio.android.fate_it.ui.login.SessionManager.UserManager;
import com.midalio.android.fate_it.utils.PrefsUtil;
import com.midalio.android.fate_it.utils.ReceiverUtils;

import de.greenrobot.event.EventBus;

//微信回调
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g6);
		
		api = WXAPIFactory.createWXAPI(this, ApiClient.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("111",req.toString());
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			
			// errCode 0 means success; any other code reaches payError as a string.
			if(resp.errCode == 0){
				ReceiverUtils.notifyPaySuccess(WXPayEntryActivity.this);
				
				// With no callback registered the screen closes right away, which also skips the
				// EventBus post and the coin flag below.
				if(PayManager.payCallback == null) {
					finish();
					return;
				}

				// For type codes 1 and 2, success or error is reported from the result of the VIP
				// info refresh instead of right away.
				if(PayManager.getInstance().getmType().getType() == 1 || PayManager.getInstance().getmType().getType() == 2) {

					UserManager.getInstance().updateVipInfo(new VipUpdateCallback() {
						@Override
						public void onError() {
							PayManager.payCallback.payError("-1", "支付错误");
						}

						@Override
						public void onSucess() {
							PayManager.payCallback.paySuccess(null);
						}
					});
				} else {
					PayManager.payCallback.paySuccess(null);
				}

				if(PayManager.getInstance().getmNotiyData() != null) {
					EventBus.getDefault().post(PayManager.getInstance().getmNotiyData().getData());
				}

				if((PayManager.getInstance().getmType() == TYPE.YCOIN10) || (PayManager.getInstance().getmType() == TYPE.YCOIN30)){
					PrefsUtil.getInstance().putBoolean("yCoin" , true);
				}
				
			} else {
				if(PayManager.payCallback != null)
					PayManager.payCallback.payError(resp.errCode + "" ,"支付失败");
			}
			
		}
		finish();
	}

}
