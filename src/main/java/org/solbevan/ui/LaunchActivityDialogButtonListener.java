/*
 * Lets a dialog button resume a LaunchActivity operation later with the exact inputs it had when
 * the dialog was built. The constructor stores each argument in the public final field of the same
 * position. onClick reads f$0 through f$55 back in that order into
 * LaunchActivity.onDialogButtonClick and appends the dialog and the int from the click. Nothing is
 * checked, converted or cached on the way, so the target alone decides what each value means. The
 * field list, the constructor and the call must agree position by position, and the types alone do
 * not keep them aligned.
 */
package org.solbevan.ui;

import java.util.HashMap;

import org.solbevan.messenger.browser.Browser;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.AlertDialog;

/**
 * Dialog button listener that holds 56 captured values. On each click it forwards them, with the
 * dialog and the int given to onClick, to a static LaunchActivity method. Unlike the request
 * callbacks, it holds no byte array and no User.
 */
public final /* synthetic */ class LaunchActivityDialogButtonListener implements AlertDialog.OnButtonClickListener {
    /**
     * Keeps the LaunchActivity reachable for as long as the dialog holds this listener.
     */
    public final /* synthetic */ LaunchActivity f$0;
    /**
     * Sent as the target's second argument, directly after the LaunchActivity, and separate from
     * the int that onClick adds at the end.
     */
    public final /* synthetic */ int f$1;
    public final /* synthetic */ String f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ String f$4;
    public final /* synthetic */ String f$5;
    public final /* synthetic */ String f$6;
    public final /* synthetic */ String f$7;
    public final /* synthetic */ String f$8;
    public final /* synthetic */ String f$9;
    public final /* synthetic */ String f$10;
    public final /* synthetic */ String f$11;
    public final /* synthetic */ String f$12;
    public final /* synthetic */ String f$13;
    public final /* synthetic */ boolean f$14;
    /**
     * f$15 to f$18 are boxed Integer and Long values, so unlike the int and boolean fields they
     * can hold null, and no null check is made here.
     */
    public final /* synthetic */ Integer f$15;
    public final /* synthetic */ Long f$16;
    public final /* synthetic */ Long f$17;
    public final /* synthetic */ Integer f$18;
    public final /* synthetic */ String f$19;
    /**
     * A raw HashMap, so no key or value type is checked when it is stored or forwarded.
     */
    public final /* synthetic */ HashMap f$20;
    public final /* synthetic */ String f$21;
    public final /* synthetic */ String f$22;
    public final /* synthetic */ String f$23;
    public final /* synthetic */ String f$24;
    public final /* synthetic */ TLRPC.TL_wallPaper f$25;
    public final /* synthetic */ String f$26;
    public final /* synthetic */ String f$27;
    public final /* synthetic */ String f$28;
    public final /* synthetic */ String f$29;
    public final /* synthetic */ boolean f$30;
    public final /* synthetic */ String f$31;
    public final /* synthetic */ int f$32;
    public final /* synthetic */ String f$33;
    public final /* synthetic */ String f$34;
    public final /* synthetic */ String f$35;
    public final /* synthetic */ String f$36;
    public final /* synthetic */ String f$37;
    /**
     * The Browser.Progress is f$38 here, f$37 in the user-data callback and f$1 in the
     * user-request callback. After f$32 this class has five Strings where that one has an int and
     * three Strings, so field numbers from one class do not carry over.
     */
    public final /* synthetic */ Browser.Progress f$38;
    public final /* synthetic */ boolean f$39;
    public final /* synthetic */ int f$40;
    public final /* synthetic */ boolean f$41;
    public final /* synthetic */ int f$42;
    public final /* synthetic */ int f$43;
    public final /* synthetic */ String f$44;
    public final /* synthetic */ String f$45;
    public final /* synthetic */ boolean f$46;
    public final /* synthetic */ String f$47;
    public final /* synthetic */ boolean f$48;
    public final /* synthetic */ boolean f$49;
    public final /* synthetic */ boolean f$50;
    public final /* synthetic */ boolean f$51;
    public final /* synthetic */ boolean f$52;
    public final /* synthetic */ String f$53;
    public final /* synthetic */ Integer f$54;
    /**
     * The last captured value. The fields are final, so every click passes the same references,
     * but the HashMap, the wallpaper and the Progress are objects whose contents may change
     * between clicks.
     */
    public final /* synthetic */ boolean f$55;

    /**
     * Parameters map onto f$0..f$55 in order. Here a single int sits between str22 and str23, so
     * field numbers differ from those of the request callbacks, whose lists look similar.
     */
    public /* synthetic */ LaunchActivityDialogButtonListener(LaunchActivity launchActivity, int i, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, String str11, String str12, boolean z, Integer num, Long l, Long l2, Integer num2, String str13, HashMap hashMap, String str14, String str15, String str16, String str17, TLRPC.TL_wallPaper tL_wallPaper, String str18, String str19, String str20, String str21, boolean z2, String str22, int i2, String str23, String str24, String str25, String str26, String str27, Browser.Progress progress, boolean z3, int i3, boolean z4, int i4, int i5, String str28, String str29, boolean z5, String str30, boolean z6, boolean z7, boolean z8, boolean z9, boolean z10, String str31, Integer num3, boolean z11) {
        // Parameter names do not track field numbers. str lands in f$2 and str12 in f$13, but
        // str13 lands in f$19 and str23 in f$33, because ints, booleans, boxed values and the map
        // are numbered in between.
        this.f$0 = launchActivity;
        this.f$1 = i;
        this.f$2 = str;
        this.f$3 = str2;
        this.f$4 = str3;
        this.f$5 = str4;
        this.f$6 = str5;
        this.f$7 = str6;
        this.f$8 = str7;
        this.f$9 = str8;
        this.f$10 = str9;
        this.f$11 = str10;
        this.f$12 = str11;
        this.f$13 = str12;
        this.f$14 = z;
        this.f$15 = num;
        this.f$16 = l;
        this.f$17 = l2;
        this.f$18 = num2;
        this.f$19 = str13;
        // The HashMap is stored by reference, not copied.
        this.f$20 = hashMap;
        this.f$21 = str14;
        this.f$22 = str15;
        this.f$23 = str16;
        this.f$24 = str17;
        this.f$25 = tL_wallPaper;
        this.f$26 = str18;
        this.f$27 = str19;
        this.f$28 = str20;
        this.f$29 = str21;
        this.f$30 = z2;
        this.f$31 = str22;
        this.f$32 = i2;
        this.f$33 = str23;
        this.f$34 = str24;
        this.f$35 = str25;
        this.f$36 = str26;
        this.f$37 = str27;
        this.f$38 = progress;
        this.f$39 = z3;
        this.f$40 = i3;
        this.f$41 = z4;
        this.f$42 = i4;
        this.f$43 = i5;
        this.f$44 = str28;
        this.f$45 = str29;
        this.f$46 = z5;
        this.f$47 = str30;
        this.f$48 = z6;
        this.f$49 = z7;
        this.f$50 = z8;
        this.f$51 = z9;
        this.f$52 = z10;
        this.f$53 = str31;
        // num3 is the third boxed Integer and, like f$15 and f$18, may be null.
        this.f$54 = num3;
        this.f$55 = z11;
    }

    /**
     * Every click invokes the target again with the same captured values. Nothing here prevents
     * repeated calls.
     */
    @Override
    public final void onClick(AlertDialog alertDialog, int i) {
        // Passes f$0..f$55, then the dialog and the int received by onClick, 58 arguments in all.
        // These two must stay last and in this order to match the target.
        LaunchActivity.onDialogButtonClick(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14, this.f$15, this.f$16, this.f$17, this.f$18, this.f$19, this.f$20, this.f$21, this.f$22, this.f$23, this.f$24, this.f$25, this.f$26, this.f$27, this.f$28, this.f$29, this.f$30, this.f$31, this.f$32, this.f$33, this.f$34, this.f$35, this.f$36, this.f$37, this.f$38, this.f$39, this.f$40, this.f$41, this.f$42, this.f$43, this.f$44, this.f$45, this.f$46, this.f$47, this.f$48, this.f$49, this.f$50, this.f$51, this.f$52, this.f$53, this.f$54, this.f$55, alertDialog, i);
    }
}
