/*
 * Tests WelcomeActivity's timed hand-off. splash() builds the activity, checks that nothing has
 * been started after 3 s, waits until it finishes and returns the intent it started. Signing in on
 * the host between two runs changes the target from LoginActivity to MainActivity. The second test
 * presses back and destroys the splash before the timer fires, then checks that no activity was
 * started even after the delay has passed.
 */
package com.teldeza.carcollect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.teldeza.carcollect.MainActivity;
import com.teldeza.carcollect.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** The splash waits 7 s on its Timer, then opens login or, with a stored user, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start("TEG9300");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void splashOpensLoginThenMainOnceAUserIsStored() throws Exception {
        assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
        host.signIn("collector", "123456");
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void backBeforeTheTimerOpensNothing() throws Exception {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.get().onBackPressed();
        welcome.pause().stop().destroy();
        // 8 s is past the 7 s delay, so a timer still running would have started a screen by now.
        TestHost.waitFor(() -> false, 8000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Launches the splash and returns the screen it starts, after checking it finished itself. */
    private static Intent splash() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // At 3 s the 7 s timer cannot have fired yet.
        TestHost.waitFor(() -> false, 3000);
        // peekNextStartedActivity leaves the intent queued. getNextStartedActivity below takes it
        // off the queue, so the next splash() sees only its own start.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(TestHost.waitFor(() -> welcome.isFinishing(), 10000));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
