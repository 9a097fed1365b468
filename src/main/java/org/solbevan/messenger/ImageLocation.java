/*
 * Wraps a FileLocation taken from a chat's photo, which ImageReceiver and getUrl turn into a cache
 * path through the selected account's FileLoader.
 */
package org.solbevan.messenger;

import org.solbevan.tgnet.TLObject;
import org.solbevan.tgnet.TLRPC;

/** Where an image is on the server. */
public class ImageLocation {

    public static final int TYPE_SMALL = 1;

    public TLRPC.FileLocation location;

    /** A user's photo; users here have none. */
    public static ImageLocation getForUser(TLRPC.User user, int type) {
        return null;
    }

    /** A chat's photo; null when it has none. */
    public static ImageLocation getForUserOrChat(TLObject object, int type) {
        // Anything that is not a Chat, users included, yields null, as does a chat without a
        // photo.
        if (!(object instanceof TLRPC.Chat) || ((TLRPC.Chat) object).photo == null) return null;
        TLRPC.ChatPhoto photo = ((TLRPC.Chat) object).photo;
        ImageLocation imageLocation = new ImageLocation();
        // TYPE_SMALL picks the small file, and every other type picks the big one.
        imageLocation.location = type == TYPE_SMALL ? photo.small : photo.big;
        return imageLocation;
    }

    /** The image's cached file, as a URL. */
    public String getUrl() {
        // location must be set, because getPathToAttach reads its volume and local ids.
        return "file://" + FileLoader.getInstance(UserConfig.selectedAccount).getPathToAttach(location, null, true).getPath();
    }
}
