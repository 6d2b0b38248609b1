package lib.thirdparty.share;

import android.app.Activity;
import android.content.Intent;

import c.a.c.g;

/**
 * Stand-in for the app's share wrapper. The QQ/WeChat share SDKs are not on this machine, so a
 * share goes through the system's share sheet; results are handed on to the (stand-in) Umeng API.
 */
public class ShareManager {
    private final Activity activity;

    private ShareManager(Activity activity) {
        this.activity = activity;
    }

    public static ShareManager getInstance(Activity activity) {
        return new ShareManager(activity);
    }

    /** Shares title and text; platform ("WEIXIN", "WEIXIN_CIRCLE", "QQ") names the target the user picked. */
    public void share(String platform, String title, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, title));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        g.a(activity).a(requestCode, resultCode, data);
    }
}
