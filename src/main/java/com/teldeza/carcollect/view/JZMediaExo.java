/*
 * Plays a Jzvd data source through ExoPlayer and turns ExoPlayer's listener callbacks into the
 * matching Jzvd calls. Playback begins when the view's texture becomes available: the first
 * texture is stored in the shared SAVED_SURFACE, and prepare builds a fresh player that draws into
 * it. The prepared flag makes onPrepared fire once per prepare. release clears the saved texture,
 * so the next view starts over instead of reattaching. start, pause, seekTo and the other controls
 * do nothing while no player exists.
 */
package com.teldeza.carcollect.view;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * 用 ExoPlayer 播放的 Jzvd 内核。播放器在主线程创建和调用，回调也在主线程交给 Jzvd。
 */
public class JZMediaExo extends JZMediaInterface implements Player.Listener {

    private ExoPlayer player;
    private Surface surface;
    private boolean prepared;

    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void prepare() {
        // Releases any earlier player and its Surface first, so a second prepare does not leave an
        // old player running or decoding.
        releasePlayer();
        // Every HTTP request sends the data source's header map as default request properties.
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setDefaultRequestProperties(jzvd.jzDataSource.headerMap);
        // DefaultDataSource wraps the HTTP factory, so http(s) URIs get the headers while local
        // file and asset URIs are still readable.
        player = new ExoPlayer.Builder(jzvd.getContext())
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(jzvd.getContext(), httpFactory)))
                .build();
        player.addListener(this);
        player.setRepeatMode(jzvd.jzDataSource.looping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
        player.setMediaItem(MediaItem.fromUri(jzvd.jzDataSource.getCurrentUrl().toString()));
        // Without a saved texture the player is prepared with no video output; one is attached
        // later through setSurface.
        if (SAVED_SURFACE != null) {
            surface = new Surface(SAVED_SURFACE);
            player.setVideoSurface(surface);
        }
        // Cleared before prepare so that the first STATE_READY of this player reports onPrepared.
        prepared = false;
        player.prepare();
    }

    @Override
    public void start() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public boolean isPlaying() {
        // Reports playWhenReady, so this is also true while the player is buffering or has not yet
        // reached READY.
        return player != null && player.getPlayWhenReady();
    }

    @Override
    public void seekTo(long time) {
        if (player != null) {
            player.seekTo(time);
        }
    }

    @Override
    public void release() {
        releasePlayer();
        // With the texture cleared, the next onSurfaceTextureAvailable goes into the prepare
        // branch instead of reattaching.
        SAVED_SURFACE = null;
    }

    private void releasePlayer() {
        if (player != null) {
            // The listener is removed before release so that no late callback reaches jzvd for a
            // player that is gone.
            player.removeListener(this);
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (player != null) {
            // ExoPlayer has a single volume, so the two channels are averaged: left 0.2 and right
            // 0.6 give 0.4.
            player.setVolume((leftVolume + rightVolume) / 2);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // STATE_READY comes back after every seek or rebuffer, and the flag limits onPrepared to
        // the first one.
        if (playbackState == Player.STATE_READY && !prepared) {
            prepared = true;
            jzvd.onPrepared();
        } else if (playbackState == Player.STATE_ENDED) {
            jzvd.onCompletion();
        }
        if (player != null) {
            // The buffered percentage is pushed on every state change, not on a timer.
            jzvd.setBufferProgress(player.getBufferedPercentage());
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        // The first rendered frame is reported with MediaPlayer's rendering-start info code, so
        // Jzvd handles it as it would from its MediaPlayer path.
        jzvd.onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        jzvd.onVideoSizeChanged(videoSize.width, videoSize.height);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Passes 1000 as the first value and ExoPlayer's error code as the second.
        jzvd.onError(1000, error.errorCode);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The first texture starts playback; a later one (view re-attached) takes over the saved one.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surfaceTexture;
            prepare();
        } else {
            // A new texture is dropped and the view is given the saved one back, so the running
            // player keeps drawing into the same buffer.
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the texture, which keeps SAVED_SURFACE
        // usable for a later reattach.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
