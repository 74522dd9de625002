/*
 * Plays sound through IjkMediaPlayer, either from a path routed through the app's proxy or from a
 * raw resource. init must supply a Context first, since both play methods use it. Each player
 * starts in onPrepared once its asynchronous preparation ends, and onCompletion releases it.
 */
package com.teldeza.carcollect.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;

import com.teldeza.carcollect.App;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Holds one static player. Each play call releases it and replaces it with a new one.
 */
public class MediaPlayerUtils implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener {
    private static MediaPlayerUtils instance;
    private static IjkMediaPlayer mediaPlayer;
    private Context context;

    public static MediaPlayerUtils getInstance() {
        // The whole check runs under the class lock, so concurrent first calls still build one
        // instance.
        synchronized (MediaPlayerUtils.class) {
            if (instance != null) {
                return instance;
            }
            instance = new MediaPlayerUtils();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void play(String path) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // The path is turned into a URL by App.getProxy, and that URL is played instead; an
            // IOException is only printed, leaving the new player unprepared in the field.
            String proxyUrl = App.getProxy(context).getProxyUrl(path);
            mediaPlayer.setDataSource(proxyUrl);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void play(int res) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new IjkMediaPlayer();
        // The raw resource is read through its file descriptor, wrapped in RawDataSourceProvider
        // for the player.
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(res);
        RawDataSourceProvider rawDataSourceProvider = new RawDataSourceProvider(afd);
        mediaPlayer.setDataSource(rawDataSourceProvider);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
        // The later call wins, so this player uses the music stream.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Starts the player whose preparation finished.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // Releases the finished player and clears the field if it still holds it, so a later
        // play starts from a new instance.
        mp.release();
        if (mediaPlayer == mp) {
            mediaPlayer = null;
        }
    }
}
