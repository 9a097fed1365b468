/*
 * Holds a fixed set of values given at construction. When run is called with a response and an
 * error, it hands all of them unchanged to the static LaunchActivity.handleChatRequestResponse,
 * followed by those two arguments. The constructor copies each parameter into its field in order,
 * and run reads the fields back in the same order, so parameters, fields and call arguments must
 * stay aligned. Every field is final, so only the contents of the HashMap and the byte array can
 * change after construction.
 */
package org.solbevan.ui;

import java.util.HashMap;

import org.solbevan.messenger.browser.Browser;
import org.solbevan.tgnet.RequestDelegate;
import org.solbevan.tgnet.TLObject;
import org.solbevan.tgnet.TLRPC;

/**
 * Request callback that holds 60 captured values, f$0 through f$59. Here the Chat and a Runnable
 * sit at f$2 and f$3, ahead of the long String run. This layout differs from the other callbacks,
 * so positions cannot be copied across them.
 */
public final /* synthetic */ class LaunchActivityChatRequestDelegate implements RequestDelegate {
    /**
     * Keeps the LaunchActivity reachable for as long as this callback object is referenced.
     */
    public final /* synthetic */ LaunchActivity f$0;
    public final /* synthetic */ int f$1;
    public final /* synthetic */ TLRPC.Chat f$2;
    public final /* synthetic */ Runnable f$3;
    /**
     * f$4 through f$15 form a run of twelve Strings, filled from str through str12.
     */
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
    public final /* synthetic */ String f$15;
    public final /* synthetic */ boolean f$16;
    /**
     * f$17, f$18, f$19, f$20 and f$57 are boxed, so unlike the int and boolean fields they may
     * carry null into the target call.
     */
    public final /* synthetic */ Integer f$17;
    public final /* synthetic */ Long f$18;
    public final /* synthetic */ Long f$19;
    public final /* synthetic */ Integer f$20;
    /**
     * From here on, the parameter numbers trail the field numbers: str13 lands in f$21, str22 in
     * f$33 and str31 in f$56.
     */
    public final /* synthetic */ String f$21;
    /**
     * f$22 is a raw HashMap, so its key and value types are unchecked here and rest entirely on
     * the caller and the target.
     */
    public final /* synthetic */ HashMap f$22;
    /**
     * f$23 through f$26 and f$28 through f$31 are two more runs of four Strings, separated only by
     * the wallpaper at f$27; a swap inside either run also compiles silently.
     */
    public final /* synthetic */ String f$23;
    public final /* synthetic */ String f$24;
    public final /* synthetic */ String f$25;
    public final /* synthetic */ String f$26;
    public final /* synthetic */ TLRPC.TL_wallPaper f$27;
    public final /* synthetic */ String f$28;
    public final /* synthetic */ String f$29;
    public final /* synthetic */ String f$30;
    public final /* synthetic */ String f$31;
    public final /* synthetic */ boolean f$32;
    public final /* synthetic */ String f$33;
    public final /* synthetic */ int f$34;
    public final /* synthetic */ int f$35;
    public final /* synthetic */ String f$36;
    public final /* synthetic */ String f$37;
    public final /* synthetic */ String f$38;
    public final /* synthetic */ String f$39;
    public final /* synthetic */ String f$40;
    public final /* synthetic */ Browser.Progress f$41;
    public final /* synthetic */ boolean f$42;
    /**
     * f$43, f$45 and f$46 are ints from i4, i5 and i6; the earlier int pair, f$34 and f$35, comes
     * from i2 and i3.
     */
    public final /* synthetic */ int f$43;
    public final /* synthetic */ boolean f$44;
    public final /* synthetic */ int f$45;
    public final /* synthetic */ int f$46;
    public final /* synthetic */ String f$47;
    public final /* synthetic */ String f$48;
    public final /* synthetic */ boolean f$49;
    public final /* synthetic */ String f$50;
    public final /* synthetic */ boolean f$51;
    public final /* synthetic */ boolean f$52;
    public final /* synthetic */ boolean f$53;
    public final /* synthetic */ boolean f$54;
    public final /* synthetic */ boolean f$55;
    public final /* synthetic */ String f$56;
    public final /* synthetic */ Integer f$57;
    public final /* synthetic */ boolean f$58;
    public final /* synthetic */ byte[] f$59;

    /**
     * Parameters map onto f$0..f$59 in order. Adjacent Strings from str through str12 and from
     * str23 through str27 share a type, so a swap compiles without error and misroutes values.
     */
    public /* synthetic */ LaunchActivityChatRequestDelegate(LaunchActivity launchActivity, int i, TLRPC.Chat chat, Runnable runnable, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, String str11, String str12, boolean z, Integer num, Long l, Long l2, Integer num2, String str13, HashMap hashMap, String str14, String str15, String str16, String str17, TLRPC.TL_wallPaper tL_wallPaper, String str18, String str19, String str20, String str21, boolean z2, String str22, int i2, int i3, String str23, String str24, String str25, String str26, String str27, Browser.Progress progress, boolean z3, int i4, boolean z4, int i5, int i6, String str28, String str29, boolean z5, String str30, boolean z6, boolean z7, boolean z8, boolean z9, boolean z10, String str31, Integer num3, boolean z11, byte[] bArr) {
        // Because f$0 is stored here, this callback still holds its activity even after onDestroy
        // clears LaunchActivity.instance.
        this.f$0 = launchActivity;
        this.f$1 = i;
        // The Chat and the Runnable are only stored; run passes them on without reading or calling
        // them.
        this.f$2 = chat;
        this.f$3 = runnable;
        this.f$4 = str;
        this.f$5 = str2;
        this.f$6 = str3;
        this.f$7 = str4;
        this.f$8 = str5;
        this.f$9 = str6;
        this.f$10 = str7;
        this.f$11 = str8;
        this.f$12 = str9;
        this.f$13 = str10;
        this.f$14 = str11;
        this.f$15 = str12;
        this.f$16 = z;
        this.f$17 = num;
        this.f$18 = l;
        this.f$19 = l2;
        this.f$20 = num2;
        this.f$21 = str13;
        // The HashMap is stored by reference. Later changes by the caller are visible when run
        // fires.
        this.f$22 = hashMap;
        this.f$23 = str14;
        this.f$24 = str15;
        this.f$25 = str16;
        this.f$26 = str17;
        this.f$27 = tL_wallPaper;
        this.f$28 = str18;
        this.f$29 = str19;
        this.f$30 = str20;
        this.f$31 = str21;
        this.f$32 = z2;
        this.f$33 = str22;
        this.f$34 = i2;
        this.f$35 = i3;
        this.f$36 = str23;
        this.f$37 = str24;
        this.f$38 = str25;
        this.f$39 = str26;
        this.f$40 = str27;
        this.f$41 = progress;
        this.f$42 = z3;
        this.f$43 = i4;
        this.f$44 = z4;
        this.f$45 = i5;
        this.f$46 = i6;
        // str28 and str29 fill f$47 and f$48, another adjacent String pair.
        this.f$47 = str28;
        this.f$48 = str29;
        this.f$49 = z5;
        this.f$50 = str30;
        this.f$51 = z6;
        // z6 through z10 fill five adjacent booleans, f$51 to f$55, so a swap among them compiles
        // just as silently as one within the String runs.
        this.f$52 = z7;
        this.f$53 = z8;
        this.f$54 = z9;
        this.f$55 = z10;
        this.f$56 = str31;
        this.f$57 = num3;
        this.f$58 = z11;
        // The byte array is stored by reference, not copied.
        this.f$59 = bArr;
    }

    /**
     * Both callback arguments pass through exactly as received. The target method alone decides
     * how a result or an error is handled.
     */
    @Override
    public final void run(TLObject tLObject, TLRPC.TL_error tL_error) {
        // The argument order must match the target exactly: f$0..f$59, then the response object
        // and the error, 62 in total. Any field change needs a matching edit in the constructor
        // and here.
        LaunchActivity.handleChatRequestResponse(this.f$0, this.f$1, this.f$2, this.f$3,
                this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9,
                this.f$10, this.f$11, this.f$12, this.f$13, this.f$14, this.f$15,
                this.f$16, this.f$17, this.f$18, this.f$19, this.f$20, this.f$21,
                this.f$22, this.f$23, this.f$24, this.f$25, this.f$26, this.f$27,
                this.f$28, this.f$29, this.f$30, this.f$31, this.f$32, this.f$33,
                this.f$34, this.f$35, this.f$36, this.f$37, this.f$38, this.f$39,
                this.f$40, this.f$41, this.f$42, this.f$43, this.f$44, this.f$45,
                this.f$46, this.f$47, this.f$48, this.f$49, this.f$50, this.f$51,
                this.f$52, this.f$53, this.f$54, this.f$55, this.f$56, this.f$57,
                this.f$58, this.f$59, tLObject, tL_error);
    }
}
