/*
 * Builds a centered vertical header for the nearby-channels screen: a location animation inside a
 * themed circle, a bold title and a gray description. setThumbnail switches the cell between two
 * states based on the ad's photo list. With photos, the header views are hidden and a full-width
 * 16:9 image is loaded. With no photos, the header views are shown again and the image is hidden.
 */
package org.solbevan.ui.Cells;

import static org.solbevan.messenger.AndroidUtilities.dp;
import static org.solbevan.ui.Components.LayoutHelper.createLinear;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.FileLoader;
import org.solbevan.messenger.LocaleController;
import org.solbevan.messenger.R;
import org.solbevan.messenger.UserConfig;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.Theme;
import org.solbevan.ui.Components.BackupImageView;
import org.solbevan.ui.Components.LayoutHelper;
import org.solbevan.ui.Components.RLottieImageView;
import org.solbevan.ui.Components.ShareLocationDrawable;

public class NearbyCell extends LinearLayout {
    /**
     * Captured once, when the cell is constructed. setThumbnail uses it to choose the FileLoader
     * instance, so later account switches do not affect this cell.
     */
    private int currentAccount = UserConfig.selectedAccount;
    private RLottieImageView nearbyAnimation;
    private BackupImageView photoThumbnail;
    private final TextView titleTextView;
    private TextView descriptionText;

    public NearbyCell(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER)));

        nearbyAnimation = new RLottieImageView(context);
        // The circle background comes from dp(100) and the theme color. The drawable itself is
        // centered without scaling because of the CENTER scale type below.
        nearbyAnimation.setBackgroundDrawable(Theme.createCircleDrawable(dp(100), Theme.getColor(Theme.key_solbevan_color)));
        nearbyAnimation.setImageDrawable(new ShareLocationDrawable(context, 3));
        nearbyAnimation.setScaleType(ImageView.ScaleType.CENTER);
        nearbyAnimation.setLayoutParams(createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 8, 0, 0));
        addView(nearbyAnimation);

        photoThumbnail = new BackupImageView(context);
        // Stays hidden until setThumbnail receives an ad with photos. These 60x60 params are
        // replaced there by full-width ones.
        photoThumbnail.setVisibility(GONE);
        photoThumbnail.setLayoutParams(createLinear(60, 60, Gravity.CENTER));
        addView(photoThumbnail);

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        titleTextView.setTypeface(AndroidUtilities.getFontFamily(true));
        titleTextView.setText(LocaleController.getString(R.string.ChannelsNearby));
        titleTextView.setPadding(dp(32), dp(12), dp(32), 0);
        titleTextView.setLayoutParams(createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        addView(titleTextView);

        descriptionText = new TextView(context);
        descriptionText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText6));
        descriptionText.setGravity(Gravity.CENTER_HORIZONTAL);
        descriptionText.setLineSpacing(dp(2), 1);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        descriptionText.setTypeface(AndroidUtilities.getFontFamily(false));
        descriptionText.setText(LocaleController.getString(R.string.ChannelsNearbyDescription));
        descriptionText.setPadding(dp(24), 0, dp(24), dp(16));
        descriptionText.setLayoutParams(createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        addView(descriptionText);
    }

    public void setThumbnail(TLRPC.TL_ads_simpleAd ad) {
        // ad and ad.photos must be non-null. A non-empty list hides all three header views, so
        // only the image is visible.
        if (!ad.photos.isEmpty()) {
            nearbyAnimation.setVisibility(GONE);
            titleTextView.setVisibility(GONE);
            descriptionText.setVisibility(GONE);

            photoThumbnail.setVisibility(VISIBLE);
            // The width is the display width in pixels. The height is 9/16 of that width, using
            // integer math with the multiplication done first. For example, 1080 px gives 607 px.
            // pxToDp then converts it, because createLinear takes dp; at density 2.625 that is
            // about 231 dp.
            int desiredWidth = AndroidUtilities.displaySize.x;
            int desiredHeight = (int) AndroidUtilities.pxToDp(desiredWidth * 9 / 16);
            photoThumbnail.setLayoutParams(createLinear(LayoutHelper.MATCH_PARENT, desiredHeight, Gravity.CENTER));
            // The main image takes the size closest to the screen width. A second size, closest to
            // 90, is passed as the thumbnail for setImage.
            TLRPC.PhotoSize bigPhotoSize = FileLoader.getClosestPhotoSizeWithSize(ad.photos, desiredWidth);
            TLRPC.PhotoSize thumbPhotoSize = FileLoader.getClosestPhotoSizeWithSize(ad.photos, 90);
            String urlBigPhoto = FileLoader.getInstance(currentAccount).getPathToAttach(bigPhotoSize, true).toString();
            String urlThumbPhoto = FileLoader.getInstance(currentAccount).getPathToAttach(thumbPhotoSize, true).toString();
            photoThumbnail.setImage(urlBigPhoto,
                    null,
                    urlThumbPhoto,
                    null);
        } else {
            // The image's full-width params from the photo branch are left as they are. This
            // causes no layout effect because the view is GONE.
            nearbyAnimation.setVisibility(VISIBLE);
            titleTextView.setVisibility(VISIBLE);
            descriptionText.setVisibility(VISIBLE);
            photoThumbnail.setVisibility(GONE);
        }
    }
}
