/*
 * Draws one chat message as a compact comment row: a round avatar, the sender's name in bold white
 * text, and the message text in white below it. setMessageObject stores the message, and update
 * resolves the sending user, points the avatar at it and asks for a new layout. onMeasure then
 * builds both text layouts, places them for the current text direction and sets the row height,
 * and onDraw only paints what onMeasure prepared. The message must therefore be set before the
 * first measure pass, because onMeasure reads it without a null check.
 */
package org.solbevan.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import org.solbevan.PhoneFormat.PhoneFormat;
import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.ContactsController;
import org.solbevan.messenger.Emoji;
import org.solbevan.messenger.FileLog;
import org.solbevan.messenger.ImageLocation;
import org.solbevan.messenger.ImageReceiver;
import org.solbevan.messenger.LocaleController;
import org.solbevan.messenger.MessageObject;
import org.solbevan.messenger.MessagesController;
import org.solbevan.messenger.R;
import org.solbevan.messenger.UserConfig;
import org.solbevan.messenger.UserObject;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.Cells.BaseCell;

public class ChatCommentCell extends BaseCell {

    private TLRPC.User user;
    /**
     * Captured once at construction, so every controller lookup in this cell uses the account that
     * was selected when the cell was created.
     */
    private int currentAccount = UserConfig.selectedAccount;

    private StaticLayout nameLayout;
    private StaticLayout messageLayout;
    private ImageReceiver avatarImage = new ImageReceiver(this);
    private AvatarDrawable avatarDrawable = new AvatarDrawable();

    /**
     * Matches the short-row formula in onMeasure with a zero message height; it is overwritten on
     * every measure.
     */
    private int messageTop = AndroidUtilities.dp(5 + 35);
    private int avatarTop = AndroidUtilities.dp(8);
    private int messageLeft;
    private int nameLeft;
    private int avatarLeft;

    /**
     * Both paints are static and shared by every instance, and each constructor sets their size,
     * typeface and color again, so a change here affects all cells.
     */
    private static TextPaint currentNamePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private static TextPaint currentMessagePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private MessageObject message;

    public ChatCommentCell(Context context) {
        super(context);

        avatarImage.setRoundRadius(AndroidUtilities.dp(16));
        currentMessagePaint.setTextSize(AndroidUtilities.dp(12));
        currentMessagePaint.setTypeface(AndroidUtilities.getFontFamily());

        currentNamePaint.setTextSize(AndroidUtilities.dp(12));
        currentNamePaint.setTypeface(AndroidUtilities.getFontFamily(true));
        currentNamePaint.setColor(0xffffffff);
        currentMessagePaint.setColor(0xffffffff);
    }

    /**
     * The message must not be null, because update and onMeasure dereference it directly.
     */
    public void setMessageObject(MessageObject message) {
        this.message = message;
        update();
    }

    public void update() {
        user = null;
        // Only a positive sender id is looked up as a user; otherwise user stays null and
        // onMeasure shows an empty name.
        if (message.messageOwner != null && message.messageOwner.from_id.user_id > 0) {
            user = MessagesController.getInstance(currentAccount).getUser(message.messageOwner.from_id.user_id);
        }
        if (user != null) {
            avatarDrawable.setInfo(user);
        } else {
            avatarDrawable.setInfo(message.messageOwner.from_id.user_id, null, null, null);
        }

        // When user is null, avatarDrawable is the only thing shown. requestLayout is needed
        // because the name and text layouts are built only in onMeasure.
        avatarImage.setImage(ImageLocation.getForUserOrChat(user, ImageLocation.TYPE_SMALL), "50_50", avatarDrawable, null, null, 0);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach and attach are forwarded so the avatar receiver follows the view's window
        // lifetime.
        avatarImage.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        avatarImage.onAttachedToWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // In LTR the avatar sits 14dp from the left and the text starts at 58dp, which is the 32dp
        // avatar plus margins. In RTL the avatar ends 14dp from the right edge and the text column
        // starts at 14dp.
        if (!LocaleController.isRTL) {
            avatarLeft = AndroidUtilities.dp(14);
            messageLeft = nameLeft = AndroidUtilities.dp(14 + 44);
        } else {
            avatarLeft = width - AndroidUtilities.dp(14 + 32);
            messageLeft = nameLeft = AndroidUtilities.dp(14);
        }

        avatarImage.setImageCoords(avatarLeft, avatarTop, AndroidUtilities.dp(32), AndroidUtilities.dp(32));

        CharSequence messageString = message.messageText;

        String nameString;
        if (user != null) {
            if (user.id == UserConfig.getInstance(currentAccount).getClientUserId()) {
                nameString = LocaleController.getString("ChatYourSelfName", R.string.ChatYourSelfName);
            } else {
                long id = user.id;
                // Integer division groups ids by thousands, so ids 777000 to 777999 and 333000 to
                // 333999 give 777 or 333 and always show the full user name, like contacts.
                long uid = id / 1000;
                if (uid == 777 || uid == 333 || ContactsController.getInstance(currentAccount).contactsDict.get(user.id) != null) {
                    nameString = UserObject.getUserName(user);
                } else {
                    // All three branches take the user name. Only the last branch falls back to
                    // the formatted phone number, and it does so when the name is empty.
                    if (ContactsController.getInstance(currentAccount).contactsDict.size() == 0 && (!ContactsController.getInstance(currentAccount).contactsLoaded || ContactsController.getInstance(currentAccount).isLoadingContacts())) {
                        nameString = UserObject.getUserName(user);
                    } else {
                        // non-contacts without a name are shown by their phone number
                        nameString = UserObject.getUserName(user);
                        if (nameString == null || nameString.length() == 0) {
                            if (user.phone != null && user.phone.length() != 0) {
                                nameString = PhoneFormat.getInstance().format("+" + user.phone);
                            }
                        }
                    }
                }
            }
            // Any name that is still empty becomes the localized hidden-name label.
            if (nameString == null || nameString.length() == 0) {
                nameString = LocaleController.getString("HiddenName", R.string.HiddenName);
            }
        } else {
            nameString = "";
        }
        int viewWidth;
        if (!LocaleController.isRTL) {
            // Both directions leave the same width: for a 360dp view, 360 - 58 - 14 and 360 - 14 -
            // 58 both give 288dp.
            viewWidth = width - nameLeft - AndroidUtilities.dp(14);
        } else {
            viewWidth = width - nameLeft - AndroidUtilities.dp(44 + 14);
        }

        int nameHeight;
        int messageHeight;
        // The 12dp floor keeps the layout width positive on very narrow views.
        int nameWidth = Math.max(AndroidUtilities.dp(12), viewWidth);
        try {
            // Newlines are flattened and the end is ellipsized, so the name always fits on one
            // line. If the layout fails, the error is logged and the name height counts as zero.
            CharSequence nameStringFinal = TextUtils.ellipsize(nameString.replace('\n', ' '), currentNamePaint, nameWidth, TextUtils.TruncateAt.END);
            nameLayout = new StaticLayout(nameStringFinal, currentNamePaint, nameWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            nameHeight = nameLayout.getHeight();
        } catch (Exception e) {
            FileLog.e(e);
            nameHeight = 0;
        }

        if (!LocaleController.isRTL) {
            viewWidth = width - messageLeft - AndroidUtilities.dp(14);
        } else {
            viewWidth = width - messageLeft - AndroidUtilities.dp(44 + 14);
        }

        if (messageString == null) {
            messageString = "";
        }
        String mess = messageString.toString();
        // The text is capped at 150 characters plus an ellipsis and flattened to one paragraph. It
        // is not ellipsized to the width, so it can still wrap onto several lines.
        if (mess.length() > 150) {
            mess = mess.substring(0, 150) + "…";
        }
        mess = mess.replace('\n', ' ');
        messageString = Emoji.replaceEmoji(mess, currentMessagePaint.getFontMetricsInt(), false);

        int messageWidth = Math.max(AndroidUtilities.dp(12), viewWidth);
        try {
            messageLayout = new StaticLayout(messageString, currentMessagePaint, messageWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            messageHeight = messageLayout.getHeight();

        } catch (Exception e) {
            FileLog.e(e);
            messageHeight = 0;
        }
        int h = messageHeight + nameHeight;
        // Short rows, under 32dp of text, anchor the message's bottom at 40dp. For example, a 16dp
        // name and a 14dp message give h = 30dp, so messageTop = 26dp. Taller rows put the message
        // 6dp below the name, which starts at 8dp.
        if (h < AndroidUtilities.dp(32))
            messageTop = AndroidUtilities.dp(5 + 35) - messageHeight;
        else
            messageTop = AndroidUtilities.dp(8) + nameHeight + AndroidUtilities.dp(6);

        // Layouts use ALIGN_NORMAL. In RTL mode, a first line that starts at x = 0 is left-aligned
        // text, so the column shifts right by the unused width to hug the avatar. For example,
        // with nameWidth 288 and a 100px line, nameLeft grows by 188.
        if (LocaleController.isRTL) {
            if (nameLayout != null && nameLayout.getLineCount() > 0) {
                float left = nameLayout.getLineLeft(0);
                double widthpx;
                if (left == 0) {
                    widthpx = Math.ceil(nameLayout.getLineWidth(0));
                    if (widthpx < nameWidth) {
                        nameLeft += nameWidth - widthpx;
                    }
                }
            }
            if (messageLayout != null && messageLayout.getLineCount() > 0) {
                float left = messageLayout.getLineLeft(0);
                double widthpx;
                if (left == 0) {
                    widthpx = Math.ceil(messageLayout.getLineWidth(0));
                    if (widthpx < messageWidth) {
                        messageLeft += messageWidth - widthpx;
                    }
                }
            }
        } else {
            if (nameLayout != null && nameLayout.getLineCount() > 0) {
                float right = nameLayout.getLineRight(0);
                if (right == nameWidth) {
                    double widthpx = Math.ceil(nameLayout.getLineWidth(0));
                    if (widthpx < nameWidth) {
                        nameLeft -= nameWidth - widthpx;
                    }
                }
            }
            if (messageLayout != null && messageLayout.getLineCount() > 0) {
                float right = messageLayout.getLineRight(0);
                if (right == messageWidth) {
                    double widthpx = Math.ceil(messageLayout.getLineWidth(0));
                    if (widthpx < messageWidth) {
                        messageLeft -= messageWidth - widthpx;
                    }
                }
            }
        }

        // Short rows have a fixed height of 48dp. Otherwise the height is 8 + name + 6 + message +
        // 8, so a 16dp name and a 40dp message give 78dp.
        int offset = h < AndroidUtilities.dp(32) ? AndroidUtilities.dp(48) : AndroidUtilities.dp(8) + nameHeight + AndroidUtilities.dp(6) + messageHeight + AndroidUtilities.dp(8);

        setMeasuredDimension(width, offset + AndroidUtilities.dp(0));
    }

    /**
     * Left empty because the cell has no children; all positions are computed in onMeasure.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (nameLayout != null) {
            canvas.save();
            // The name is drawn 8dp from the top, level with the avatar.
            canvas.translate(nameLeft, AndroidUtilities.dp(8));
            nameLayout.draw(canvas);
            canvas.restore();
        }

        if (messageLayout != null) {
            canvas.save();
            canvas.translate(messageLeft, messageTop);
            // Drawing failures are logged instead of thrown, so one bad message does not stop the
            // rest of the draw pass.
            try {
                messageLayout.draw(canvas);
            } catch (Exception e) {
                FileLog.e(e);
            }
            canvas.restore();
        }

        // The avatar is drawn last, at the coordinates set in onMeasure, so it paints over any
        // overlapping text.
        avatarImage.draw(canvas);
    }

}
