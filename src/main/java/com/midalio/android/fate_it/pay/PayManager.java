/*
 * Runs WeChat payment through a process-wide singleton. pay asks the server to create an order for
 * a TYPE, stores the returned order id in the "pay" preferences and passes the signed fields to
 * the WeChat SDK. The static payCallback and the mType and mNotiyData fields keep the latest
 * purchase's context for the result handler. netConPay later reads the stored id and asks the
 * server whether the order was paid. On a paid answer it clears the id and broadcasts the success.
 * Only one pending id is kept, so each new order overwrites the last one.
 */
package com.midalio.android.fate_it.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.midalio.android.fate_it.App;
import com.midalio.android.fate_it.bean.EventType;
import com.midalio.android.fate_it.net.api.ApiClient;
import com.midalio.android.fate_it.net.callback.ResponseCallback;
import com.midalio.android.fate_it.utils.ReceiverUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat pay: the server makes the order and answers the pay request fields, the WeChat app pays
 * it and WXPayEntryActivity reports the result to payCallback. Without WeChat the order stays
 * unpaid and the callback hears a failure. The order stays pending until the server records it paid;
 * netConPay asks about it at the next start.
 */
public class PayManager {
    public interface PayCallback {
        void paySuccess(Object result);

        void payError(String code, String msg);
    }

    /** Told when a payment found paid at start needs the screen updated. */
    public interface ShowUiLisitioner {
        void showing();
    }

    /** The event posted on EventBus after a payment. */
    public static class NotifyData {
        private final Object data;

        NotifyData(Object data) {
            this.data = data;
        }

        public Object getData() {
            return data;
        }
    }

    /**
     * Static so the result handler can reach it without the instance; each pay call replaces it,
     * so only the latest caller's callback is reachable.
     */
    public static PayCallback payCallback;
    private static PayManager instance;

    /**
     * Product of the most recent pay call; null before the first one.
     */
    private TYPE mType;
    /**
     * Rebuilt on every pay with a notify-type EventType and no payload, and exposed through
     * getmNotiyData.
     */
    private NotifyData mNotiyData;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public TYPE getmType() {
        return mType;
    }

    public NotifyData getmNotiyData() {
        return mNotiyData;
    }

    /** Orders the product type and hands the order to WeChat. */
    public void pay(Activity activity, TYPE type, PayCallback callback) {
        // Replaces any earlier callback; a second pay before the first one finishes leaves only
        // the newer callback in payCallback.
        payCallback = callback;
        mType = type;
        mNotiyData = new NotifyData(new EventType(null, EventType.EVENT_NOTYFY_TYPE));
        // Created up front, but registerApp is called only after the order comes back and WeChat
        // is found installed.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, ApiClient.APP_ID);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserManager().getUser().getUid());
        params.put("type", String.valueOf(type.getType()));
        // The server answers with a JSON object of prepay fields; if any required field is
        // missing, the whole payment fails through the JSONException branch.
        ApiClient.createOrder(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(String order) {
                try {
                    JSONObject json = new JSONObject(order);
                    PayReq req = new PayReq();
                    // appid falls back to the app's own ID when the server leaves it out; every
                    // other field is required.
                    req.appId = json.optString("appid", ApiClient.APP_ID);
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.packageValue = json.getString("package");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.sign = json.getString("sign");
                    // Saved before the install check and the send, so an order id is pending even
                    // if WeChat never opens; if orderid is missing, getString throws first and
                    // nothing is saved.
                    pending().edit().putString("order", json.getString("orderid")).apply();
                    if (!api.isWXAppInstalled()) {
                        callback.payError("-1", "请先安装微信");
                        return;
                    }
                    api.registerApp(ApiClient.APP_ID);
                    // false means the request never reached WeChat; true only means it was handed
                    // over, and the outcome arrives later through WXPayEntryActivity.
                    if (!api.sendReq(req)) {
                        callback.payError("-1", "支付失败");
                    }
                } catch (JSONException e) {
                    callback.payError("-1", "支付失败");
                }
            }

            // Left empty; only onResponse drives the payment.
            @Override
            public void onAsyncResponse(String order) {
            }

            // The server's error code and message reach the caller unchanged.
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                callback.payError(errorCode, errorMessage);
            }
        });
    }

    /** Asks the server about the order left pending; once it is paid, the screens are told. */
    public static void netConPay(ShowUiLisitioner listener) {
        // With no pending order there is no network call at all.
        String order = pending().getString("order", null);
        if (order == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUserManager().getUser().getUid());
        params.put("orderid", order);
        ApiClient.queryOrder(params, new ResponseCallback<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    // Any answer other than paid true, including malformed JSON, keeps the order
                    // pending, so the next start asks again.
                    if (!new JSONObject(result).optBoolean("paid")) {
                        return;
                    }
                } catch (JSONException e) {
                    return;
                }
                // Cleared before the notifications, so a later start does not report the same
                // payment twice.
                pending().edit().remove("order").apply();
                ReceiverUtils.notifyPaySuccess(App.getAppContext());
                // Posts the same event type that pay builds into mNotiyData, on the default
                // EventBus.
                EventBus.getDefault().post(new EventType(null, EventType.EVENT_NOTYFY_TYPE));
                // listener must be non-null; it is called last, after the broadcast and the event.
                listener.showing();
            }

            @Override
            public void onAsyncResponse(String result) {
            }

            // A network or server failure leaves the order pending for the next try.
            @Override
            public void onFailure(String errorCode, String errorMessage) {
            }
        });
    }

    /**
     * All pending-order state lives in the private "pay" preferences file, under the key "order".
     */
    private static SharedPreferences pending() {
        return App.getAppContext().getSharedPreferences("pay", Context.MODE_PRIVATE);
    }
}
