/*
 * saveAdsThumbs works through a side effect of FileLoader.getPathToAttach, which writes any size
 * that carries bytes into the image cache folder; the returned paths are dropped.
 */
package org.solbevan.messenger;

import org.solbevan.tgnet.TLRPC;

import java.util.ArrayList;

/** Keeps images that come inside replies on disk, where the screens read them. */
public class ImageLoader {

    /** Puts each ad photo that came with its bytes in its file. */
    public static void saveAdsThumbs(ArrayList<TLRPC.Ads_Ad> ads) {
        for (TLRPC.Ads_Ad ad : ads) {
            for (TLRPC.PhotoSize size : ad.photos) {
                FileLoader.getPathToAttach(size, true);
            }
        }
    }
}
