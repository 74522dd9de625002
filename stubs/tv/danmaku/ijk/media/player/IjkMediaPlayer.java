// Stands in for tv.danmaku.ijk.media.player.IjkMediaPlayer (bilibili ijkplayer): hands every call
// on to android.media.MediaPlayer. As with ijkplayer, a source the platform player refuses does
// not throw out of setDataSource(IMediaDataSource): it is logged and the player stays silent.
package tv.danmaku.ijk.media.player;

import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Unlike ijkplayer's IjkMediaPlayer, which decodes through its own native FFmpeg-based player,
 * this stub plays through android.media.MediaPlayer, so which formats play and which errors arise
 * follow the platform player.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    private static final String TAG = "IjkMediaPlayer";
    private final MediaPlayer player = new MediaPlayer();
    private boolean hasSource;

    @Override
    public void setDataSource(String path) throws IOException {
        try {
            player.setDataSource(path);
            hasSource = true;
        } catch (RuntimeException e) {
            throw new IOException("cannot play " + path, e);
        }
    }

    public void setDataSource(final IMediaDataSource source) {
        try {
            player.setDataSource(new MediaDataSource() {
                @Override
                public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                    return source.readAt(position, buffer, offset, size);
                }

                @Override
                public long getSize() throws IOException {
                    return source.getSize();
                }

                @Override
                public void close() throws IOException {
                    source.close();
                }
            });
            hasSource = true;
        } catch (RuntimeException e) {
            Log.e(TAG, "setDataSource failed", e);
        }
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        player.setAudioStreamType(streamtype);
    }

    /**
     * Without an accepted source nothing is prepared, so no listener is called.
     */
    @Override
    public void prepareAsync() {
        if (hasSource) {
            player.prepareAsync();
        }
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(IjkMediaPlayer.this);
            }
        });
    }
}
