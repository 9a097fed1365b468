/*
 * Builds a 50dp-high row that pairs a radio button with a text label and places the button on the
 * leading side for the current text direction. Text wrapped in asterisks becomes an un-underlined
 * link that opens a localized terms-of-service URL. The checked state lives only in the radio
 * button, and the accessibility info reports the whole row as a checkable radio button.
 */
package org.solbevan.ui.Cells;

import static org.solbevan.messenger.AndroidUtilities.dp;
import static org.solbevan.messenger.AndroidUtilities.getFontFamily;
import static org.solbevan.ui.Components.LayoutHelper.createLinear;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.solbevan.messenger.LocaleController;
import org.solbevan.messenger.R;
import org.solbevan.messenger.browser.Browser;
import org.solbevan.ui.ActionBar.Theme;
import org.solbevan.ui.Components.LayoutHelper;
import org.solbevan.ui.Components.RadioButton;

public class RadioColorCell2 extends FrameLayout {

    private TextView textView;
    private RadioButton radioButton;
    private LinearLayout linearLayout;
    /**
     * May be null, in which case getThemedColor falls back to the global Theme colors.
     */
    private final Theme.ResourcesProvider resourcesProvider;
    public RadioColorCell2(Context context, String text) {
        this(context, null, text);
    }

    public RadioColorCell2(Context context, Theme.ResourcesProvider resourcesProvider, String text) {
        super(context);
        this.resourcesProvider = resourcesProvider;

        linearLayout = new LinearLayout(context);
        linearLayout.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER);
        linearLayout.setGravity(Gravity.CENTER);

        radioButton = new RadioButton(context);
        radioButton.setSize(dp(20));
        radioButton.setLayoutParams(createLinear(22, 22));
        radioButton.setColor(getThemedColor(Theme.key_dialogRadioBackground), getThemedColor(Theme.key_dialogRadioBackgroundChecked));

        textView = new TextView(context);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText6));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setLinkTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteLinkText));

        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        textView.setTypeface(getFontFamily(false));

        // The text between the first and the last '*' becomes a link.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        // The link runs from the first to the last asterisk, so inner asterisks stay in the link
        // text. A single asterisk gives start equal to end, and the text is shown unchanged.
        int start = text.indexOf('*');
        int end = text.lastIndexOf('*');
        if (start != -1 && end != -1 && start != end) {
            // The later asterisk is removed first so that start still points at the earlier one.
            // For "ab*cd*e", start is 2 and end is 5. Dropping index 5 and then index 2 leaves
            // "abcde", and the span covers 2 to 4, which is "cd".
            stringBuilder.replace(end, end + 1, "");
            stringBuilder.replace(start, start + 1, "");
            stringBuilder.setSpan(new LinkSpan(), start, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(stringBuilder);


        // The 5dp margin goes on the side that faces the radio button, left in LTR and right in
        // RTL.
        textView.setLayoutParams(createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, LocaleController.isRTL ? 0 : 5, 0, LocaleController.isRTL ? 5 : 0, 0));

        // The child order puts the radio button at the leading edge: first in LTR, last in RTL.
        if (LocaleController.isRTL) {
            linearLayout.addView(textView);
            linearLayout.addView(radioButton);
        } else {
            linearLayout.addView(radioButton);
            linearLayout.addView(textView);
        }

        addView(linearLayout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full offered width and a fixed 50dp height, whatever the text size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dp(50), MeasureSpec.EXACTLY));
    }

    public void setCheckColor(int color, int back) {
        radioButton.setColor(color, back);
    }


    /**
     * Unlike setChecked, this always changes the state without animation.
     */
    public void setValue(boolean val) {
        radioButton.setChecked(val, false);
    }

    public void setChecked(boolean checked, boolean animated) {
        radioButton.setChecked(checked, animated);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Makes accessibility services announce the row as a radio button that carries the
        // button's checked state.
        info.setClassName("android.widget.RadioButton");
        info.setCheckable(true);
        info.setChecked(radioButton.isChecked());
    }


    private int getThemedColor(int key) {

        // A color from the provider wins. If there is no provider, or it returns null for the key,
        // the global Theme color is used.
        Integer color = resourcesProvider != null ? resourcesProvider.getColor(key) : null;
        return color != null ? color : Theme.getColor(key);
    }

    public class LinkSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Keeps the link color set on the TextView but drops the default underline.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Every LinkSpan opens the same localized URL, whatever text it covers.
            Browser.openUrl(getContext(), LocaleController.getString(R.string.CreateChannelTermOfServiceUrl));
        }
    }
}
