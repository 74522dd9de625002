/*
 * Robolectric tests that start the fake host for "TEG9300", sign in, launch MainActivity and wait
 * until the local SqlUserInfo table holds four residents, then open SearchActivity through the
 * main screen's search button. The filter helper sets the three spinners and the name field, then
 * reads the names of the rows the RecyclerView has laid out. Each assertion compares that list, as
 * a bracketed string, with the residents expected for one combination. tearDown finishes the
 * search screen, destroys the main screen, clears sticky EventBus events, finishes tracked
 * activities and interrupts the serial threads before stopping the host, so no state carries into
 * the next test.
 */
package com.teldeza.carcollect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teldeza.carcollect.App;
import com.teldeza.carcollect.MainActivity;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.TestHost;
import com.teldeza.carcollect.appmanager.AppManager;
import com.teldeza.carcollect.bean.SqlUserInfo;
import com.teldeza.carcollect.util.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The main screen's search button, the filters of SearchActivity and the pick of a resident. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private TestHost host;
    private ActivityController<MainActivity> main;
    private Activity search;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start("TEG9300");
        host.signIn("collector", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The full list in filterCombinations names exactly these four residents, so the test
        // waits up to 10 s for the table to reach that count before any search.
        assertTrue(TestHost.waitFor(() -> App.getInstance().getDaoSession().getSqlUserInfoDao().count() == 4, 10000));
    }

    @After
    public void tearDown() {
        // search stays null when a test fails before openSearch, as pickedResidentOpensCollection
        // can while it waits for the button.
        if (search != null) {
            search.finish();
        }
        main.pause().stop().destroy();
        // Sticky events stay in the default EventBus after the activities are gone and would be
        // delivered to the next test's subscribers.
        EventBus.getDefault().removeAllStickyEvents();
        AppManager.getAppManager().finishAllActivity();
        for (Thread t : Thread.getAllStackTraces().keySet()) { // the main screen's serial threads outlive it
            // The match is on the class name prefix, so every thread whose class in that package
            // starts with "Serial" is interrupted.
            if (t.getClass().getName().startsWith("com.teldeza.carcollect.serialport.Serial")) {
                t.interrupt();
            }
        }
        host.stop();
    }

    private void openSearch() {
        main.get().findViewById(R.id.btnSearch).performClick();
        // search keeps the screen the click started, so filter and tearDown can reach it.
        search = TestHost.startNext();
    }

    /** Picks spinner positions and a name part, then reads the listed names. */
    private List<String> filter(int estate, int build, int unit, String name) throws Exception {
        ((Spinner) search.findViewById(R.id.spVillage)).setSelection(estate);
        ((Spinner) search.findViewById(R.id.spBuild)).setSelection(build);
        ((Spinner) search.findViewById(R.id.spUnit)).setSelection(unit);
        ((EditText) search.findViewById(R.id.edtSearch)).setText(name);
        // A condition that is never true turns waitFor into a 100 ms pause, which gives the list
        // time to apply the new filter before it is read.
        TestHost.waitFor(() -> false, 100);
        RecyclerView rv = search.findViewById(R.id.rvContent);
        List<String> names = new ArrayList<>();
        // Only children that are laid out are read, so the result is what is on screen, in the
        // adapter's order.
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    @Test
    public void pickedResidentOpensCollection() throws Exception {
        assertTrue(TestHost.waitFor(() -> main.get().findViewById(R.id.btnSearch).isShown(), 5000)); // searchFlag
        openSearch();
        // Estate position 2 (绿园小区) with the name part "三" leaves a single resident.
        assertEquals("[张三]", filter(2, 0, 0, "三").toString());
        RecyclerView rv = search.findViewById(R.id.rvContent);
        rv.getChildAt(0).performClick();
        // Picking a row closes the search screen. The main screen then has to show its "gather"
        // fragment, not hidden, within 5 s.
        assertTrue(search.isFinishing());
        assertTrue(TestHost.waitFor(() -> {
            Fragment gather = main.get().getSupportFragmentManager().findFragmentByTag("gather");
            return gather != null && !gather.isHidden();
        }, 5000));
    }

    @Test
    public void filterCombinations() throws Exception {
        openSearch();
        // estates: 全部, 阳光小区(1), 绿园小区(2); builds: 全部, 1, 2, 3; units: 全部, 1, 2
        assertEquals("[王一, 李二, 张三, 赵四]", filter(0, 0, 0, "").toString());
        // Position 0 on a spinner means all. Estate 1 alone keeps its two residents, and adding
        // unit position 2 narrows that to 李二.
        assertEquals("[王一, 李二]", filter(1, 0, 0, "").toString());
        assertEquals("[李二]", filter(1, 0, 2, "").toString());
        assertEquals("[王一, 李二]", filter(1, 1, 0, "").toString());
        // Building position 3 has no resident in estate 1, so the list is empty. In estate 2 it
        // holds 赵四.
        assertEquals("[]", filter(1, 3, 0, "").toString());
        assertEquals("[赵四]", filter(2, 3, 1, "").toString());
        assertEquals("[赵四]", filter(0, 0, 0, "四").toString());
        // The name part combines with the estate: 赵四 is not in estate 1, so "四" matches nothing
        // there.
        assertEquals("[]", filter(1, 0, 0, "四").toString());
        assertEquals("[王一]", filter(0, 0, 1, "王").toString());
    }

    @Test
    public void aRowKeepsNothingOfTheResidentItShowedBefore() throws Exception {
        openSearch();
        // The first pass fills the rows with residents who have an address and a card. The next
        // filter then shows the new resident in a row that showed one of them before.
        filter(0, 0, 0, "");
        // No address, no card and a card type without a label.
        App.getInstance().getDaoSession().getSqlUserInfoDao().insert(new SqlUserInfo(null, "钱五", "", "", "", 1, 1, 1, 0, 0));
        assertEquals("[钱五]", filter(0, 0, 0, "钱").toString());
        View row = ((RecyclerView) search.findViewById(R.id.rvContent)).getChildAt(0);
        // Each of the three fields must be empty, not holding text left from the resident the row
        // showed earlier.
        for (int id : new int[]{R.id.tvAddress, R.id.tvCard, R.id.tvType}) {
            assertEquals("", ((TextView) row.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void noSavedEstatesShowsToast() throws Exception {
        // With an empty saved estate list, the search screen shows the failure toast, and typing a
        // name lists no one.
        PreferencesUtil.getInstance().saveParam("estateList", "");
        openSearch();
        assertEquals("用户信息获取失败，请稍后再试", TestHost.lastToast());
        ((EditText) search.findViewById(R.id.edtSearch)).setText("王");
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.rvContent)).getChildCount());
    }
}
