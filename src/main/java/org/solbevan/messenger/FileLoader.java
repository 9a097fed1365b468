package org.solbevan.messenger;

import org.solbevan.tgnet.ConnectionsManager;
import org.solbevan.tgnet.TLObject;
import org.solbevan.tgnet.TLRPC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Fetches files from the server in parts, to the cache folder or to the caller. */
public class FileLoader {

    public static final int PART_SIZE = 64 * 1024;

    private static final FileLoader[] instances = new FileLoader[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final ExecutorService loadQueue = Executors.newSingleThreadExecutor();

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
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<TLObject> result = new AtomicReference<>();
        int token = ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            result.set(error != null ? error : response);
            latch.countDown();
        });
        try {
            if (!latch.await(30, TimeUnit.SECONDS)) {
                ConnectionsManager.getInstance(currentAccount).cancelRequest(token, true);
                throw new IOException("file part timed out");
            }
        } catch (InterruptedException e) {
            ConnectionsManager.getInstance(currentAccount).cancelRequest(token, true);
            throw new IOException(e);
        }
        if (!(result.get() instanceof TLRPC.TL_upload_file)) {
            throw new IOException("file part failed: " + ((TLRPC.TL_error) result.get()).text);
        }
        return ((TLRPC.TL_upload_file) result.get()).bytes;
    }

    /** Fetches the whole file of an image into the cache folder, in the background. */
    public void loadFile(ImageLocation imageLocation, Object parent, String ext, int priority, int cacheType) {
        if (imageLocation == null || imageLocation.location == null) return;
        TLRPC.TL_inputChatPhotoFileLocation location = new TLRPC.TL_inputChatPhotoFileLocation();
        location.volume_id = imageLocation.location.volume_id;
        location.local_id = imageLocation.location.local_id;
        File file = getPathToAttach(imageLocation.location, ext, cacheType != 0);
        loadQueue.execute(() -> {
            if (file.exists()) return;
            File temp = new File(file.getPath() + ".temp");
            try (FileOutputStream out = new FileOutputStream(temp)) {
                for (long offset = 0; ; offset += PART_SIZE) {
                    byte[] part = loadFilePart(location, offset, PART_SIZE);
                    out.write(part);
                    if (part.length < PART_SIZE) break;
                }
            } catch (IOException e) {
                FileLog.e(e);
                temp.delete();
                return;
            }
            temp.renameTo(file);
        });
    }

    /** Where a file is kept once fetched. */
    public File getPathToAttach(TLObject attach, String ext, boolean forceCache) {
        File dir = new File(ApplicationLoader.applicationContext.getCacheDir(), "files");
        dir.mkdirs();
        String name;
        if (attach instanceof TLRPC.FileLocation) {
            TLRPC.FileLocation location = (TLRPC.FileLocation) attach;
            name = location.volume_id + "_" + location.local_id + "." + (ext == null ? "jpg" : ext);
        } else if (attach instanceof TLRPC.Document) {
            name = "doc_" + ((TLRPC.Document) attach).id + (ext == null ? "" : "." + ext);
        } else if (attach instanceof TLRPC.Photo) {
            name = "photo_" + ((TLRPC.Photo) attach).id + "." + (ext == null ? "jpg" : ext);
        } else {
            throw new IllegalArgumentException("no file for " + attach);
        }
        return new File(dir, name);
    }
}
