/*
 * Robolectric tests for voice prompts. A card fed on the serial port and an upload-success event
 * on the EventBus each make the main screen play a prompt. MediaPlayerUtils releases each player
 * when the next prompt comes or when it completes. ShadowMediaPlayer's create listener collects
 * the shadow of every MediaPlayer in creation order, and the media info provider gives every
 * source 500 ms, so idling the main looper one second past a start completes playback. started()
 * finds the player for a data source by scanning that list for one in the STARTED state.
 */
package com.teldeza.carcollect.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

import com.teldeza.carcollect.App;
import com.teldeza.carcollect.MainActivity;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.TestHost;
import com.teldeza.carcollect.bean.MessageEvent;
import com.teldeza.carcollect.bean.UploadSuccess;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Voice prompts on the main screen: MediaPlayerUtils (raw resource, URL) and SoundPoolUtils. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerUtilsTest {
    private TestHost host;
    private ActivityController<MainActivity> controller;
    /**
     * Filled by the create listener set in setUp; started() scans a copy so that a player created
     * meanwhile cannot disturb its loop.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = TestHost.start("TEG9300");
        // Every source "plays" for 500 ms, so the players' states show what was played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        // Only the first test builds the activity.
        if (controller != null) {
            // Runs the activity down through its lifecycle in order before the host stops.
            controller.pause().stop().destroy();
        }
        host.stop();
    }

    @Test
    public void cardReadAndUploadPlayTheirPrompts() throws Exception {
        host.signIn("collector", "123456");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The card fed next has to be known, so the test waits until the signed-in user data has
        // reached the user table.
        assertTrue(TestHost.waitFor(() -> App.getInstance().getDaoSession().getSqlUserInfoDao().count() > 0, 10000));
        // A known card: the raw prompt through MediaPlayerUtils and the card tone (PLAY_SOUND) through SoundPoolUtils.
        host.feed("ttyMT0", "10000001".getBytes());
        DataSource raw = DataSource.toDataSource("MediaDataSource");
        // Polls for up to 8 s for a started player with the raw prompt's source.
        assertTrue(TestHost.waitFor(() -> started(raw) != null, 8000));
        // The pool is read by reflection from SoundPoolUtils's soundPool field, so its shadow can
        // report which resources were played.
        SoundPool pool = ReflectionHelpers.getField(SoundPoolUtils.getInstance(), "soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.prompt_ok));
        // An upload's answer carries a voice URL, played through the cache proxy.
        String url = host.server.baseUrl() + "/files/voice/upload_ok.wav";
        UploadSuccess body = new UploadSuccess();
        body.setVoiceUrl(url);
        // The main screen is expected to take JUMP_TO_MAIN with an UploadSuccess body and play
        // that body's voice URL.
        EventBus.getDefault().post(new MessageEvent<UploadSuccess>(MessageEvent.JUMP_TO_MAIN, body));
        assertTrue(TestHost.waitFor(() -> started(DataSource.toDataSource(url)) != null, 5000));
        // Looked up once more to keep a reference for the state check after idling.
        ShadowMediaPlayer voice = started(DataSource.toDataSource(url));
        // On completion the player is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // END is the shadow's state once the player has been released.
        assertEquals(ShadowMediaPlayer.State.END, voice.getState());
    }

    @Test
    public void eachPromptReleasesTheOneBeforeItAndItselfWhenDone() {
        // Three prompts in a row, the first two still preparing: only the last plays, none is left unreleased.
        int first = players.size();
        // Indices below count from first, the number of players before these calls, since each
        // play creates a new player.
        MediaPlayerUtils.getInstance().play(R.raw.prompt_ok);
        MediaPlayerUtils.getInstance().play("http://127.0.0.1:9/voice.wav");
        MediaPlayerUtils.getInstance().play(R.raw.prompt_ok);
        // Runs the pending main-looper tasks, which let the last prompt prepare and start.
        shadowOf(Looper.getMainLooper()).idle();
        // The first two players were released by the prompts after them.
        assertEquals(ShadowMediaPlayer.State.END, players.get(first).getState());
        assertEquals(ShadowMediaPlayer.State.END, players.get(first + 1).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(first + 2).getState());
        // Past the last prompt's 500 ms, so it completes and is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, players.get(first + 2).getState());
    }

    private ShadowMediaPlayer started(DataSource source) {
        for (ShadowMediaPlayer player : new ArrayList<>(players)) {
            // Matches on data source equality and the STARTED state; a preparing or released
            // player with the same source is skipped.
            if (source.equals(player.getDataSource()) && player.getState() == ShadowMediaPlayer.State.STARTED) {
                return player;
            }
        }
        // Null while nothing matches yet, which is what the waits poll on.
        return null;
    }
}
