/*
 * openUrl hands links to the system as a view intent and logs and drops them when no app can open
 * them. performAdAction handles only map actions: it pushes MapActivity onto the fragment's stack
 * with a "link" argument. Null ads and other action types do nothing.
 */
package org.solbevan.messenger.browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.solbevan.map.MapActivity;
import org.solbevan.messenger.FileLog;
import org.solbevan.messenger.MessagesController;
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
        // Needed when the context is not an Activity, since starting an activity from another
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FileLog.e(e);
        }
    }

    /** A map ad opens the map page at its link, or at the account's map host when the link is empty. */
    public static void performAdAction(Context context, TLRPC.Ads_Ad ad, BaseFragment fragment) {
        if (ad == null || !(ad.action instanceof TLRPC.TL_ads_MapAction)) return;
        String link = ((TLRPC.TL_ads_MapAction) ad.action).link;
        Bundle args = new Bundle();
        // A null or empty link falls back to the account's mapHostUrl from its main settings.
        args.putString("link", link == null || link.isEmpty() ? MessagesController.getInstance(fragment.getCurrentAccount()).mapHostUrl : link);
        fragment.presentFragment(new MapActivity(args));
    }
}
