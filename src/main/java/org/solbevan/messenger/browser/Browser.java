package org.solbevan.messenger.browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.solbevan.messenger.FileLog;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.BaseFragment;

/** Opens links, and does what an ad's action says. */
public class Browser {

    public static void openUrl(Context context, String url) {
        if (url == null) return;
        openUrl(context, Uri.parse(url));
    }

    /** Hands the link to the system with a view intent. */
    public static void openUrl(Context context, Uri uri) {
        if (context == null || uri == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FileLog.e(e);
        }
    }

    public static void performAdAction(Context context, TLRPC.Ads_Ad ad, BaseFragment fragment) {
    }
}
