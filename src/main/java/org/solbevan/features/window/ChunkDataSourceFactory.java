/*
 * Feeds the media3 player a server file by byte range. The factory keeps the url, total length and
 * file location, and each source it creates reads its own window of the file. open fixes the start
 * position and how many bytes to deliver; read serves them from an in-memory part and fetches the
 * next part from FileLoader whenever the current one is used up. Each source keeps its own
 * position and part, so sources from one factory share no read state.
 */
package org.solbevan.features.window;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;

import org.solbevan.messenger.FileLoader;
import org.solbevan.messenger.UserConfig;
import org.solbevan.tgnet.TLRPC;

import java.io.IOException;

/** The player's source of a file on the server: its bytes, read in parts through {@link FileLoader}. */
public class ChunkDataSourceFactory implements DataSource.Factory {

    private final String url;
    private final long totalLength;
    private final TLRPC.InputFileLocation location;

    public ChunkDataSourceFactory(String url, long totalLength, TLRPC.InputFileLocation location) {
        this.url = url;
        this.totalLength = totalLength;
        this.location = location;
    }

    @Override
    public DataSource createDataSource() {
        return new ChunkDataSource();
    }

    private class ChunkDataSource extends BaseDataSource {
        private Uri uri;
        private long position;
        private long bytesRemaining;
        private byte[] chunk = new byte[0];
        private int chunkOffset;

        ChunkDataSource() {
            // true marks the source as a network source to BaseDataSource, so transfer listeners
            // are told about its reads.
            super(true);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            transferInitializing(dataSpec);
            position = dataSpec.position;
            // With no length requested, the rest of the file is served: totalLength 1000 and
            // position 400 give 600 bytes.
            bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : totalLength - position;
            chunk = new byte[0];
            chunkOffset = 0;
            transferStarted(dataSpec);
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) return 0;
            if (bytesRemaining <= 0) return C.RESULT_END_OF_INPUT;
            // A new part is fetched at the current position only once the held one is fully
            // consumed; an empty part ends the stream even if bytes are still owed.
            if (chunkOffset >= chunk.length) {
                chunk = FileLoader.getInstance(UserConfig.selectedAccount).loadFilePart(location, position, FileLoader.PART_SIZE);
                chunkOffset = 0;
                if (chunk.length == 0) return C.RESULT_END_OF_INPUT;
            }
            // The smallest of the request, the unread part and the bytes still owed: a request for
            // 8192 with 100000 unread and 500 owed copies 500.
            int count = (int) Math.min(Math.min(length, chunk.length - chunkOffset), bytesRemaining);
            System.arraycopy(chunk, chunkOffset, buffer, offset, count);
            chunkOffset += count;
            position += count;
            bytesRemaining -= count;
            bytesTransferred(count);
            return count;
        }

        @Override
        public Uri getUri() {
            // Before open, or after close, the factory's url is reported instead.
            return uri != null ? uri : Uri.parse(url);
        }

        @Override
        public void close() {
            // The uri doubles as an open marker, so a second close does not report transferEnded
            // twice.
            if (uri != null) {
                uri = null;
                transferEnded();
            }
        }
    }
}
