/*
 * Serves the player's random-access reads from an in-memory copy of the descriptor's bytes. The
 * first readAt or getSize loads the whole resource through getBytes, later calls reuse that array,
 * and close drops both the array and the descriptor.
 */
package com.teldeza.carcollect.util;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Gives the player the bytes of a raw resource. They are read into memory on first use.
 */
public class RawDataSourceProvider implements IMediaDataSource {
    private AssetFileDescriptor descriptor;
    private byte[] mediaBytes;

    public RawDataSourceProvider(AssetFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        byte[] bytes = getBytes();
        // A position at or past the end returns -1, which tells the player there is no more data.
        if (position >= bytes.length) {
            return -1;
        }
        // The copy is clipped to what is left; for example, with 1000 bytes, position 900 and size
        // 4096, it copies 100 bytes.
        int length = (int) Math.min(size, bytes.length - position);
        System.arraycopy(bytes, (int) position, buffer, offset, length);
        return length;
    }

    @Override
    public long getSize() throws IOException {
        return getBytes().length;
    }

    @Override
    public void close() throws IOException {
        if (descriptor != null) {
            descriptor.close();
        }
        descriptor = null;
        mediaBytes = null;
    }

    private byte[] getBytes() throws IOException {
        if (mediaBytes == null) {
            try (InputStream in = descriptor.createInputStream()) {
                // The array is sized from the descriptor's length. The loop keeps reading because
                // a single read may return fewer bytes, and if the stream ends early the rest of
                // the array stays zero.
                byte[] bytes = new byte[(int) descriptor.getLength()];
                int read = 0;
                while (read < bytes.length) {
                    int len = in.read(bytes, read, bytes.length - read);
                    if (len == -1) {
                        break;
                    }
                    read += len;
                }
                mediaBytes = bytes;
            }
        }
        return mediaBytes;
    }
}
