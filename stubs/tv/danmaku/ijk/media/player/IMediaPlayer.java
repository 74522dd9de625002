// Stands in for tv.danmaku.ijk.media.player.IMediaPlayer (bilibili ijkplayer): the player calls
// and listeners the app uses.
package tv.danmaku.ijk.media.player;

import java.io.IOException;

public interface IMediaPlayer {

    void setDataSource(String path) throws IOException;

    void setAudioStreamType(int streamtype);

    void prepareAsync();

    void start();

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
