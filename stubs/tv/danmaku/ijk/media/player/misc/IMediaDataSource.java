// Stands in for tv.danmaku.ijk.media.player.misc.IMediaDataSource (bilibili ijkplayer): media
// bytes read at a position, as a raw resource provides them.
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {

    /**
     * Reads up to size bytes at position into buffer from offset; -1 at the end.
     */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
