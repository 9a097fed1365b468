package org.solbevan.messenger;

import org.solbevan.tgnet.TLRPC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** Keeps images that come inside replies on disk, where the screens read them. */
public class ImageLoader {

    /** Writes each ad photo that came with its bytes to its file, unless it is there. */
    public static void saveAdsThumbs(ArrayList<TLRPC.Ads_Ad> ads) {
        for (TLRPC.Ads_Ad ad : ads) {
            for (TLRPC.PhotoSize size : ad.photos) {
                if (size.bytes == null || size.location == null) continue;
                File file = FileLoader.getPathToAttach(size, true);
                if (file.exists()) continue;
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(size.bytes);
                } catch (IOException e) {
                    FileLog.e(e);
                }
            }
        }
    }
}
