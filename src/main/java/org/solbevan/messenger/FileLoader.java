/*
 * Downloads server files for one account. loadFile queues a job on a single background thread, and
 * the job pulls the file in PART_SIZE chunks through loadFilePart, which blocks until each reply
 * arrives from ConnectionsManager. Parts go into a ".temp" file that is renamed to the target
 * after the last, short part, and a fileLoaded notification then carries the path. loadingFiles is
 * shared with setLoadingVideoForPlayer and isLoadingFile and holds the names in flight, so one
 * name is never queued twice at once. The static helpers map photos, photo sizes and documents to
 * names in per-type cache folders.
 */
package org.solbevan.messenger;

import org.solbevan.tgnet.ConnectionsManager;
import org.solbevan.tgnet.TLObject;
import org.solbevan.tgnet.TLRPC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Fetches files from the server in parts, to the cache folder or to the caller. */
public class FileLoader {

    /**
     * Each request asks for 65536 bytes, and a reply shorter than that marks the end of the file.
     */
    public static final int PART_SIZE = 64 * 1024;
    public static final int MEDIA_DIR_IMAGE = 0;
    public static final int MEDIA_DIR_DOCUMENT = 3;

    private static final FileLoader[] instances = new FileLoader[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    /**
     * One thread per account, so that account's downloads run one after another in the order they
     * were queued.
     */
    private final ExecutorService loadQueue = Executors.newSingleThreadExecutor();
    /**
     * Keyed by file name, not full path, so two targets with the same name in different folders
     * also block each other.
     */
    private final Set<String> loadingFiles = ConcurrentHashMap.newKeySet();

    public static FileLoader getInstance(int account) {
        synchronized (instances) {
            if (instances[account] == null) {
                instances[account] = new FileLoader(account);
            }
            return instances[account];
        }
    }

    private FileLoader(int account) {
        currentAccount = account;
    }

    /**
     * Asks the server for the part of a file that starts at offset, of at most limit bytes, and
     * waits for it; not on the UI thread, where the reply is handed on.
     */
    public byte[] loadFilePart(TLRPC.InputFileLocation location, long offset, int limit) throws IOException {
        TLRPC.TL_upload_getFile req = new TLRPC.TL_upload_getFile();
        req.location = location;
        req.offset = offset;
        req.limit = limit;
        // The latch and the reference carry the reply from the network callback's thread back to
        // this waiting thread.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<TLObject> result = new AtomicReference<>();
        int token = ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // An error is stored in the same slot as a response, so the check below looks at one
            // value; in both cases the latch is released.
            result.set(error != null ? error : response);
            latch.countDown();
        });
        try {
            // After 30 seconds with no reply the request is cancelled and an IOException is
            // thrown, which ends the whole file download in loadFile.
            if (!latch.await(30, TimeUnit.SECONDS)) {
                ConnectionsManager.getInstance(currentAccount).cancelRequest(token, true);
                throw new IOException("file part timed out");
            }
        } catch (InterruptedException e) {
            ConnectionsManager.getInstance(currentAccount).cancelRequest(token, true);
            throw new IOException(e);
        }
        // Any reply that is not a TL_upload_file is read as the TL_error the callback stored, and
        // its text goes into the exception message.
        if (!(result.get() instanceof TLRPC.TL_upload_file)) {
            throw new IOException("file part failed: " + ((TLRPC.TL_error) result.get()).text);
        }
        return ((TLRPC.TL_upload_file) result.get()).bytes;
    }

    /** Fetches the whole file of a chat's photo into the cache folder, in the background. */
    public void loadFile(ImageLocation imageLocation, Object parent, String ext, int priority, int cacheType) {
        // With no location nothing is queued and fileLoaded is never posted.
        if (imageLocation == null || imageLocation.location == null) return;
        TLRPC.TL_inputChatPhotoFileLocation location = new TLRPC.TL_inputChatPhotoFileLocation();
        location.volume_id = imageLocation.location.volume_id;
        location.local_id = imageLocation.location.local_id;
        // Any cacheType other than 0 becomes forceCache; the target name comes from the volume and
        // local ids.
        loadFile(location, getPathToAttach(imageLocation.location, ext, cacheType != 0));
    }

    /** Fetches a whole file to the given place, in the background; fileLoaded tells when it is there. */
    public void loadFile(TLRPC.InputFileLocation location, File file) {
        // A file already on disk is skipped, and when add returns false the name is already in
        // flight, so no second job is queued.
        if (file.exists() || !loadingFiles.add(file.getName())) return;
        loadQueue.execute(() -> {
            // Writing to a side file keeps a partial download away from the final path, where the
            // exists() check above would treat it as finished.
            File temp = new File(file.getPath() + ".temp");
            try (FileOutputStream out = new FileOutputStream(temp)) {
                for (long offset = 0; ; offset += PART_SIZE) {
                    byte[] part = loadFilePart(location, offset, PART_SIZE);
                    out.write(part);
                    // A full part may still be the last, so the loop stops only on a short one: a
                    // file of exactly 131072 bytes takes three requests, and the third returns 0
                    // bytes.
                    if (part.length < PART_SIZE) break;
                }
            } catch (IOException e) {
                // On any failed part the partial temp file is removed and no notification is sent.
                FileLog.e(e);
                temp.delete();
                return;
            } finally {
                // Runs after success and failure alike, so a later loadFile for the same name can
                // start over.
                loadingFiles.remove(file.getName());
            }
            // The try block has already closed the stream here, so the renamed file holds every
            // part, and listeners hear of it only after the rename.
            temp.renameTo(file);
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.fileLoaded, file.getPath());
        });
    }

    /** Fetches a photo's largest size to the given place, in the background. */
    public void loadPhoto(TLRPC.Photo photo, File file) {
        TLRPC.TL_inputPhotoFileLocation location = new TLRPC.TL_inputPhotoFileLocation();
        location.id = photo.id;
        location.access_hash = photo.access_hash;
        location.file_reference = photo.file_reference;
        location.thumb_size = "x";
        loadFile(location, file);
    }

    public boolean isLoadingFile(String fileName) {
        return loadingFiles.contains(fileName);
    }

    /** Marks a video as streamed by the player, or no longer. */
    public void setLoadingVideoForPlayer(TLRPC.Document document, boolean player) {
        if (document == null) return;
        if (player) {
            // While the player holds the name, isLoadingFile reports it and loadFile skips any
            // file with that name.
            loadingFiles.add(getAttachFileName(document));
        } else {
            loadingFiles.remove(getAttachFileName(document));
        }
    }

    /** Where a chat's photo is kept once fetched. */
    public File getPathToAttach(TLObject attach, String ext, boolean forceCache) {
        TLRPC.FileLocation location = (TLRPC.FileLocation) attach;
        // The TLObject is cast to FileLocation, so any other type throws ClassCastException;
        // forceCache plays no part. Example: volume 5, local 7 and no ext give media0/5_7.jpg.
        return new File(getDirectory(MEDIA_DIR_IMAGE), location.volume_id + "_" + location.local_id + "." + (ext == null ? "jpg" : ext));
    }

    public static File getDirectory(int type) {
        // Folders sit under the app's cache dir as media0, media3 and so on; mkdirs runs on every
        // call, so callers can write at once.
        File dir = new File(ApplicationLoader.applicationContext.getCacheDir(), "media" + type);
        dir.mkdirs();
        return dir;
    }

    public static String getAttachFileName(TLRPC.PhotoSize size, String ext) {
        return size.location.volume_id + "_" + size.location.local_id + "." + (ext == null ? "jpg" : ext);
    }

    /** The name of a document's file; empty for none. */
    public static String getAttachFileName(TLRPC.Document document) {
        if (document == null) return "";
        String name = document.file_name == null ? "" : document.file_name;
        int dot = name.lastIndexOf('.');
        // Only the extension of the original name is kept: id 42 with "report.final.pdf" gives
        // doc_42.pdf, and a name without a dot gives doc_42.
        return "doc_" + document.id + (dot >= 0 ? name.substring(dot) : "");
    }

    /** Where a document is kept once fetched; no file for none. */
    public static File getPathToAttach(TLRPC.Document document) {
        return document == null ? new File("") : new File(getDirectory(MEDIA_DIR_DOCUMENT), getAttachFileName(document));
    }

    /** Where a message's photo (its largest size) or document is kept once fetched. */
    public static File getPathToMessage(TLRPC.Message message) {
        if (message.media instanceof TLRPC.TL_messageMediaPhoto && message.media.photo != null) {
            // The size is the one closest to AndroidUtilities.getPhotoSize(); when the photo has
            // no sizes, the code falls through to the document path below.
            TLRPC.PhotoSize size = getClosestPhotoSizeWithSize(message.media.photo.sizes, AndroidUtilities.getPhotoSize());
            if (size != null) return new File(getDirectory(MEDIA_DIR_IMAGE), getAttachFileName(size, null));
        }
        return getPathToAttach(message.media == null ? null : message.media.document);
    }

    /** The size whose longer side is closest to side. */
    public static TLRPC.PhotoSize getClosestPhotoSizeWithSize(ArrayList<TLRPC.PhotoSize> sizes, int side) {
        TLRPC.PhotoSize closest = null;
        for (TLRPC.PhotoSize size : sizes) {
            // Strict less-than keeps the first size on a tie. With side 800, sizes of 640 and 960
            // are both 160 away, so whichever is listed first wins. An empty list gives null.
            if (closest == null || Math.abs(Math.max(size.w, size.h) - side) < Math.abs(Math.max(closest.w, closest.h) - side)) {
                closest = size;
            }
        }
        return closest;
    }

    /** Where a photo size is kept; one that comes with its bytes (an ad's photo) is put there first. No file for none. */
    public static File getPathToAttach(TLRPC.PhotoSize size, boolean forceCache) {
        if (size == null) return new File("");
        // A size without a location is named from the hash of its bytes, so identical ad images
        // share one file.
        File file = new File(getDirectory(MEDIA_DIR_IMAGE), size.location != null ? getAttachFileName(size, null) : "ad" + Arrays.hashCode(size.bytes) + ".jpg");
        // Bytes are written only when the file is absent, so repeat calls leave it alone; a failed
        // write is logged and the path is still returned.
        if (size.bytes != null && !file.exists()) {
            try {
                Files.write(file.toPath(), size.bytes);
            } catch (IOException e) {
                FileLog.e(e);
            }
        }
        return file;
    }
}
