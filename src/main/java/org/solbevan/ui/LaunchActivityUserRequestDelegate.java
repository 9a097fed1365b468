/*
 * Holds the state of a LaunchActivity operation across a network request and hands it back when
 * the request completes. The constructor stores each argument in the field of the same position.
 * run passes f$0..f$56, the response object and the error to
 * LaunchActivity.handleUserRequestResponse. The map, wallpaper, Progress, Runnable and User are
 * held by reference and shared with the caller. Field order, constructor order and call order must
 * agree, since many adjacent values share a type.
 */
package org.solbevan.ui;

import java.util.HashMap;

import org.solbevan.messenger.browser.Browser;
import org.solbevan.tgnet.RequestDelegate;
import org.solbevan.tgnet.TLObject;
import org.solbevan.tgnet.TLRPC;

/**
 * Request callback that holds 57 captured values. The Browser.Progress comes at f$1, before the
 * int, and the list ends with a Runnable, a User, a String and two booleans. Each callback in this
 * package orders its fields differently.
 */
public final /* synthetic */ class LaunchActivityUserRequestDelegate implements RequestDelegate {
    /**
     * Keeps the LaunchActivity reachable for as long as this callback object is referenced.
     */
    public final /* synthetic */ LaunchActivity f$0;
    /**
     * Placed right after the LaunchActivity, so the values up to str25 sit one field number higher
     * than in the user-data callback; the first String, for example, is f$3 here and f$2 there.
     */
    public final /* synthetic */ Browser.Progress f$1;
    public final /* synthetic */ int f$2;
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
    public final /* synthetic */ String f$14;
    /**
     * The first boolean, z, follows the twelve Strings f$3 to f$14. The boxed f$16 to f$19 after
     * it may be null and are not checked here.
     */
    public final /* synthetic */ boolean f$15;
    public final /* synthetic */ Integer f$16;
    public final /* synthetic */ Long f$17;
    public final /* synthetic */ Long f$18;
    public final /* synthetic */ Integer f$19;
    public final /* synthetic */ String f$20;
    public final /* synthetic */ HashMap f$21;
    public final /* synthetic */ String f$22;
    public final /* synthetic */ String f$23;
    public final /* synthetic */ String f$24;
    public final /* synthetic */ String f$25;
    public final /* synthetic */ TLRPC.TL_wallPaper f$26;
    public final /* synthetic */ String f$27;
    public final /* synthetic */ String f$28;
    public final /* synthetic */ String f$29;
    public final /* synthetic */ String f$30;
    public final /* synthetic */ boolean f$31;
    public final /* synthetic */ String f$32;
    public final /* synthetic */ int f$33;
    /**
     * f$33 and f$34 are two adjacent ints, i2 and i3, which a swapped call site would exchange
     * without a compile error.
     */
    public final /* synthetic */ int f$34;
    public final /* synthetic */ String f$35;
    public final /* synthetic */ String f$36;
    public final /* synthetic */ String f$37;
    /**
     * From f$38 to f$43 booleans and ints alternate, except for the adjacent ints f$41 and f$42,
     * the one pair in this stretch a swap would not catch.
     */
    public final /* synthetic */ boolean f$38;
    public final /* synthetic */ int f$39;
    public final /* synthetic */ boolean f$40;
    public final /* synthetic */ int f$41;
    public final /* synthetic */ int f$42;
    /**
     * z5 comes before str26 here, while the user-data callback puts str26 and str27 first, so the
     * same parameter names do not mean the same positions across classes.
     */
    public final /* synthetic */ boolean f$43;
    public final /* synthetic */ String f$44;
    public final /* synthetic */ boolean f$45;
    public final /* synthetic */ boolean f$46;
    public final /* synthetic */ boolean f$47;
    public final /* synthetic */ boolean f$48;
    public final /* synthetic */ boolean f$49;
    public final /* synthetic */ String f$50;
    public final /* synthetic */ boolean f$51;
    /**
     * Stored and forwarded but never called here, so whether it runs depends on the target.
     */
    public final /* synthetic */ Runnable f$52;
    /**
     * The User is f$53 here and f$59 in the user-data callback.
     */
    public final /* synthetic */ TLRPC.User f$53;
    public final /* synthetic */ String f$54;
    /**
     * f$55 and f$56, z12 and z13, are the last two captured values and share a type, so the
     * compiler does not check their order at the call site.
     */
    public final /* synthetic */ boolean f$55;
    public final /* synthetic */ boolean f$56;

    /**
     * Parameters map onto f$0..f$56 in order. Five adjacent booleans, z6 through z10, and long
     * String runs share types, so a misordered call site compiles unnoticed.
     */
    public /* synthetic */ LaunchActivityUserRequestDelegate(LaunchActivity launchActivity, Browser.Progress progress, int i, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, String str11, String str12, boolean z, Integer num, Long l, Long l2, Integer num2, String str13, HashMap hashMap, String str14, String str15, String str16, String str17, TLRPC.TL_wallPaper tL_wallPaper, String str18, String str19, String str20, String str21, boolean z2, String str22, int i2, int i3, String str23, String str24, String str25, boolean z3, int i4, boolean z4, int i5, int i6, boolean z5, String str26, boolean z6, boolean z7, boolean z8, boolean z9, boolean z10, String str27, boolean z11, Runnable runnable, TLRPC.User user, String str28, boolean z12, boolean z13) {
        this.f$0 = launchActivity;
        // Stored and forwarded with no null check.
        this.f$1 = progress;
        this.f$2 = i;
        this.f$3 = str;
        this.f$4 = str2;
        this.f$5 = str3;
        this.f$6 = str4;
        this.f$7 = str5;
        this.f$8 = str6;
        this.f$9 = str7;
        this.f$10 = str8;
        this.f$11 = str9;
        this.f$12 = str10;
        this.f$13 = str11;
        this.f$14 = str12;
        this.f$15 = z;
        this.f$16 = num;
        this.f$17 = l;
        this.f$18 = l2;
        this.f$19 = num2;
        this.f$20 = str13;
        // The HashMap is stored by reference. The caller's later edits reach the target method.
        this.f$21 = hashMap;
        this.f$22 = str14;
        this.f$23 = str15;
        this.f$24 = str16;
        this.f$25 = str17;
        // The wallpaper is held by reference, so changes made to it before run fires reach the
        // target.
        this.f$26 = tL_wallPaper;
        this.f$27 = str18;
        this.f$28 = str19;
        this.f$29 = str20;
        this.f$30 = str21;
        this.f$31 = z2;
        this.f$32 = str22;
        this.f$33 = i2;
        this.f$34 = i3;
        this.f$35 = str23;
        this.f$36 = str24;
        this.f$37 = str25;
        this.f$38 = z3;
        this.f$39 = i4;
        this.f$40 = z4;
        this.f$41 = i5;
        this.f$42 = i6;
        this.f$43 = z5;
        this.f$44 = str26;
        this.f$45 = z6;
        this.f$46 = z7;
        this.f$47 = z8;
        this.f$48 = z9;
        this.f$49 = z10;
        this.f$50 = str27;
        this.f$51 = z11;
        this.f$52 = runnable;
        this.f$53 = user;
        this.f$54 = str28;
        this.f$55 = z12;
        this.f$56 = z13;
    }

    /**
     * Both callback arguments are forwarded as received, with no check on either here.
     */
    @Override
    public final void run(TLObject tLObject, TLRPC.TL_error tL_error) {
        // The target expects f$0..f$56, then the response object and the error: 59 arguments.
        // Adding or moving a field means editing the constructor, the field list and this call
        // together, keeping the same order.
        LaunchActivity.handleUserRequestResponse(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14, this.f$15, this.f$16, this.f$17, this.f$18, this.f$19, this.f$20, this.f$21, this.f$22, this.f$23, this.f$24, this.f$25, this.f$26, this.f$27, this.f$28, this.f$29, this.f$30, this.f$31, this.f$32, this.f$33, this.f$34, this.f$35, this.f$36, this.f$37, this.f$38, this.f$39, this.f$40, this.f$41, this.f$42, this.f$43, this.f$44, this.f$45, this.f$46, this.f$47, this.f$48, this.f$49, this.f$50, this.f$51, this.f$52, this.f$53, this.f$54, this.f$55, this.f$56, tLObject, tL_error);
    }
}
