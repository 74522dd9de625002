/*
 * Drives CollectListActivity against the backend that TestHost starts. setUp signs in, uploads 25
 * collections for this device through the multipart endpoint, opens the list from MainActivity's
 * button and waits for the first page of 20 rows. The tests then work the SmartRefreshLayout's
 * load-more and refresh, the date fields through their TimePickerDialog, and the search button.
 * They read results from the RecyclerView adapter's item count, the two summary texts and the
 * latest toast. Every tap goes through click, which runs the looper first so ButterKnife lets the
 * tap through.
 */
package com.teldeza.carcollect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jzxiang.pickerview.TimePickerDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.teldeza.carcollect.API;
import com.teldeza.carcollect.MainActivity;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.TestHost;
import com.teldeza.carcollect.util.PreferencesUtil;
import com.teldeza.carcollect.util.SignUtils;
import com.teldeza.carcollect.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.LocalDate;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The device's collections by date range, paged 20 at a time. */
@RunWith(RobolectricTestRunner.class)
public class CollectListActivityTest {
    private TestHost host;
    private CollectListActivity list;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start("TEG9300");
        host.signIn("collector", "123456");
        // 25 is one full page of 20 plus 5. So one load-more fetches a short page, and after it
        // nothing is left.
        store(25);
        // As saved by an earlier sync (getVillageUserListSpec) of this collector.
        PreferencesUtil.getInstance().saveParam("showCollectDataFlag", true);
        // The list is reached as a user reaches it, from MainActivity's button. startNext builds
        // the activity from the intent that the click produced.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnCollectList).performClick();
        list = (CollectListActivity) TestHost.startNext();
        // 20 is the page size, so the first page holds 20 of the 25 rows.
        assertTrue(TestHost.waitFor(() -> rows() == 20, 10000));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Stores n collections of this device for today, each with a photo, as FragmentGather uploads them. */
    private void store(int n) throws Exception {
        // The same serial the app reads for itself, so the uploads count as this device's.
        String equipId = Util.getDeviceSN(RuntimeEnvironment.getApplication());
        for (int i = 0; i < n; i++) {
            TreeMap<String, String> p = new TreeMap<>();
            // userId cycles 1, 2, 3 (i = 0 gives 1, i = 3 gives 1 again). The 25 uploads therefore
            // come from 3 households, which is the "已收集户数：3" asserted later.
            p.put("userId", String.valueOf(1 + i % 3));
            p.put("collectUserId", "101");
            p.put("equipId", equipId);
            p.put("rubbishType", "0");
            p.put("collectType", "1");
            p.put("weight", "1.5");
            // The sign is computed over p after time is put, then added to it.
            p.put("time", String.valueOf(Instant.now().toEpochMilli()));
            p.put("sign", SignUtils.getSign(p));
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String key : p.keySet()) {
                form.addFormDataPart(key, p.get(key));
            }
            form.addFormDataPart("file", "photo.jpg", RequestBody.create(MediaType.get("image/jpeg"), new byte[]{1, 2, 3}));
            Request request = new Request.Builder().url(API.HOST + "/caiJiDetail/addCaiJiSpecial").post(form.build()).build();
            // The response is closed unread; setUp checks the row count instead.
            new OkHttpClient().newCall(request).execute().close();
        }
    }

    private int rows() {
        return ((RecyclerView) list.findViewById(R.id.rvContent)).getAdapter().getItemCount();
    }

    private String text(int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    /** A tap; ButterKnife ignores a second tap before the main looper has run again. */
    private void click(int id) throws Exception {
        // A condition that holds at once makes waitFor run one idle pass of the looper and return,
        // clearing ButterKnife's guard from the previous tap.
        TestHost.waitFor(() -> true, 0);
        list.findViewById(id).performClick();
    }

    private SmartRefreshLayout refresh() {
        return list.findViewById(R.id.refreshLayout);
    }

    /** Opens the date picker of a date field, turns it to this day and confirms. */
    private void pick(int field, LocalDate day) throws Exception {
        click(field);
        // 100 ms of looper lets the dialog fragment show, so it can be found by its tag
        // "year_month_day".
        TestHost.waitFor(() -> false, 100);
        TimePickerDialog picker = (TimePickerDialog) list.getSupportFragmentManager().findFragmentByTag("year_month_day");
        // DatePicker months start at 0 and LocalDate's at 1, so a March day goes in as month 2.
        picker.getDatePicker().updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> false, 100);
    }

    @Test
    public void listShowsTodaysCollectionsLoadsMoreAndShowsARowsPhoto() throws Exception {
        // Both fields start at today's date in the yyyy-MM-dd form that LocalDate.toString gives.
        String today = LocalDate.now().toString();
        assertEquals(today, text(R.id.tvStart));
        assertEquals(today, text(R.id.tvEnd));
        assertEquals("已收集户数：3", text(R.id.tvHasCollectedHouse));
        assertEquals("已收集条数：25", text(R.id.tvHasCollectedNum));
        refresh().autoLoadMore();
        // The remaining 5 rows are appended to the first 20.
        assertTrue(TestHost.waitFor(() -> rows() == 25, 10000));

        RecyclerView rv = list.findViewById(R.id.rvContent);
        // Tapping the first shown row opens a popup whose content holds ivCode.
        rv.getChildAt(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.ivCode));
    }

    @Test
    public void loadMoreAppendsWhileAFullPageCameAndRefreshStartsAgain() throws Exception {
        refresh().autoLoadMore();
        assertTrue(TestHost.waitFor(() -> rows() == 25, 10000));
        // The second page held 5 rows: nothing more is asked for.
        refresh().autoLoadMore();
        assertEquals("已无更多数据", TestHost.lastToast());
        // 500 ms of looper gives any late answer time to arrive. The count staying at 25 shows
        // that no rows were added.
        TestHost.waitFor(() -> false, 500);
        assertEquals(25, rows());

        // A refresh goes back to the first page and replaces the rows with 20. The next load-more
        // reaching 25 again shows that the page count was reset.
        refresh().autoRefresh();
        assertTrue(TestHost.waitFor(() -> rows() == 20 && !refresh().isRefreshing(), 10000));
        refresh().autoLoadMore();
        assertTrue(TestHost.waitFor(() -> rows() == 25 && !refresh().isLoading(), 10000));
    }

    @Test
    public void aLoadMoreThatFailedAsksForTheSamePageAgain() throws Exception {
        String backend = API.HOST;
        // Only this load-more sees the unreachable address. The backend is put back before the
        // next one.
        API.HOST = "http://127.0.0.1:1"; // the network is down for one load-more
        refresh().autoLoadMore();
        assertTrue(TestHost.waitFor(() -> !refresh().isLoading(), 10000));
        API.HOST = backend;
        refresh().autoLoadMore();
        // Had the failed attempt moved the page on, this load-more would ask for a third page,
        // which is empty, and rows would stay at 20. Reaching 25 shows the second page was asked
        // for again.
        assertTrue(TestHost.waitFor(() -> rows() == 25, 10000));
    }

    @Test
    public void datesInTheFutureAndASingleEmptyDateAreRefused() throws Exception {
        String today = LocalDate.now().toString();
        // A start date of tomorrow is refused with a toast, and the field keeps today's date.
        pick(R.id.tvStart, LocalDate.now().plusDays(1));
        assertEquals("选择日期有误", TestHost.lastToast());
        assertEquals(today, text(R.id.tvStart));
        LocalDate yesterday = LocalDate.now().minusDays(1);
        pick(R.id.tvStart, yesterday);
        pick(R.id.tvEnd, yesterday);
        // All uploads are dated today, so a search over yesterday alone gives no rows and a count
        // of 0.
        assertEquals(yesterday.toString(), text(R.id.tvStart));
        click(R.id.btnSearch);
        assertTrue(TestHost.waitFor(() -> rows() == 0, 10000));
        assertEquals("已收集条数：0", text(R.id.tvHasCollectedNum));

        ((TextView) list.findViewById(R.id.tvStart)).setText("");
        // Start is empty and end is set, so no search is sent and only the toast appears.
        click(R.id.btnSearch);
        assertEquals("请填写开始时间", TestHost.lastToast());
        ((TextView) list.findViewById(R.id.tvStart)).setText(today);
        ((TextView) list.findViewById(R.id.tvEnd)).setText("");
        click(R.id.btnSearch);
        assertEquals("请填写结束时间", TestHost.lastToast());
        // Both empty: every day.
        ((TextView) list.findViewById(R.id.tvStart)).setText("");
        // With both fields empty the search covers every day, so all 25 count again and the first
        // page of 20 is shown.
        click(R.id.btnSearch);
        assertTrue(TestHost.waitFor(() -> rows() == 20, 10000));
        assertEquals("已收集条数：25", text(R.id.tvHasCollectedNum));
    }
}
