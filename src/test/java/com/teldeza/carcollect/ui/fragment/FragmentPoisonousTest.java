package com.teldeza.carcollect.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.teldeza.carcollect.App;
import com.teldeza.carcollect.MainActivity;
import com.teldeza.carcollect.R;
import com.teldeza.carcollect.TestHost;
import com.teldeza.carcollect.bean.MessageEvent;
import com.teldeza.carcollect.bean.SqlUserInfo;
import com.teldeza.carcollect.bean.UploadInfo;
import com.teldeza.carcollect.serialport.MyFunc;
import com.teldeza.carcollect.view.ShadowCameraTextureView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Special collection, recyclables by weight and hazardous items by count. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPoisonousTest {
    private TestHost host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ShadowCameraTextureView.hasFrame = true;
        host = TestHost.start("TEG9300");
        host.signIn("collector", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestHost.waitFor(() -> App.getInfo() != null
                && App.getInstance().getDaoSession().getSqlUserInfoDao().count() > 0, 20000));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The resident with this card, routed with the given rubbish type as FragmentMain does. */
    private FragmentPoisonous route(String cardId, int rubbishType) throws Exception {
        SqlUserInfo info = null;
        for (SqlUserInfo u : App.getInstance().getDaoSession().getSqlUserInfoDao().loadAll()) {
            if (u.getCardId().equals(cardId)) {
                info = u;
            }
        }
        info.setRubbishType(rubbishType);
        EventBus.getDefault().post(new MessageEvent<>(MessageEvent.JUMP_TO_UPLOAD, info));
        assertTrue(TestHost.waitFor(() -> poisonous() != null && poisonous().isVisible(), 5000));
        return poisonous();
    }

    private FragmentPoisonous poisonous() {
        return (FragmentPoisonous) main.getSupportFragmentManager().findFragmentByTag("poisonous");
    }

    /** The row of the item with this name among the pager's pages. */
    private static View row(int pagerId, ViewGroup root, String name) {
        ViewGroup pager = root.findViewById(pagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                if (((TextView) page.getChildAt(j).findViewById(R.id.tvName)).getText().toString().equals(name)) {
                    return page.getChildAt(j);
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A view of the collection page (FragmentMain holds views with the same ids). */
    private View view(int id) {
        return poisonous().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private JSONObject stored(String name) {
        for (JSONObject c : host.server.stored("collections")) {
            if (c.getString("collectTypeStr").equals(name)) {
                return c;
            }
        }
        throw new AssertionError("not stored: " + name);
    }

    @Test
    public void recyclableWeighedOnTheScaleIsUploadedInKg() throws Exception {
        FragmentPoisonous page = route("10000002", 2);
        String screen = TestHost.screen(main);
        assertTrue(screen, screen.contains("可回收垃圾收集") && screen.contains("户主信息：李二") && screen.contains("纸类")
                && screen.contains("塑料") && screen.contains("金属"));
        ViewGroup root = (ViewGroup) page.getView();
        row(R.id.vpRecoverable, root, "塑料").findViewById(R.id.ibtnAdd).performClick();
        assertTrue(host.sent("ttyMT1").endsWith(new String(MyFunc.HexToByteArr("05a90000000d"), "ISO-8859-1")));
        // TTL scale (sensor version 1) answers 0x96 tens of grams: 1500 g.
        host.feed("ttyMT1", MyFunc.HexToByteArr("05A900000096" + "0D"));
        assertTrue(TestHost.waitFor(() -> text(R.id.tvRecoverableAllScore).equals("总积分：3000"), 5000));
        View plastic = row(R.id.vpRecoverable, root, "塑料");
        assertEquals("1500", ((EditText) plastic.findViewById(R.id.edtNum)).getText().toString());
        assertEquals("3000分", ((TextView) plastic.findViewById(R.id.tvScore)).getText().toString());

        view(R.id.btnRecoverableUpload).performClick();
        assertTrue(TestHost.waitFor(() -> page.isHidden(), 10000));
        assertEquals("上传成功", TestHost.lastToast());
        JSONObject record = stored("塑料");
        assertEquals(1.5, record.getDoubleValue("weight"), 0.001);
        assertEquals("kg", record.getString("unit"));
        assertEquals("3000", record.getString("point"));
        assertEquals(2, record.getIntValue("rubbishType"));
        assertTrue(record.getLongValue("imgId") > 0);
        assertEquals(0, stored("纸类").getDoubleValue("weight"), 0.001);
    }

    @Test
    public void hazardousCountsGiveScoresAndAreUploadedByCountWithPhoto() throws Exception {
        FragmentPoisonous page = route("10000003", 3);
        assertEquals("有毒有害收垃圾收集", text(R.id.tvTitle));
        ViewGroup root = (ViewGroup) page.getView();
        View battery = row(R.id.vpPoisonous, root, "电池");
        // 3 batteries at 2 points each; the row previews the score while typing.
        ((EditText) battery.findViewById(R.id.edtNum)).setText("3");
        assertEquals("6.0分", ((TextView) battery.findViewById(R.id.tvScore)).getText().toString());
        ((EditText) row(R.id.vpPoisonous, root, "灯管").findViewById(R.id.edtNum)).setText("2");
        assertEquals("总积分：12", text(R.id.tvPoisonousAllScore));
        row(R.id.vpPoisonous, root, "电池").findViewById(R.id.btnCamera).performClick();

        view(R.id.btnPoisonousUpload).performClick();
        assertTrue(TestHost.waitFor(() -> page.isHidden(), 10000));
        JSONObject record = stored("电池");
        assertEquals(3, record.getDoubleValue("weight"), 0.001);
        assertEquals("个", record.getString("unit"));
        assertEquals("6", record.getString("point"));
        assertEquals(3, record.getIntValue("rubbishType"));
        assertTrue(record.getLongValue("imgId") > 0);
        assertEquals("6", stored("灯管").getString("point"));
        assertEquals(0, stored("过期药品").getLongValue("imgId"));
    }

    @Test
    public void aClearedCountIsSentAsNone() throws Exception {
        FragmentPoisonous page = route("10000003", 3);
        ViewGroup root = (ViewGroup) page.getView();
        EditText battery = row(R.id.vpPoisonous, root, "电池").findViewById(R.id.edtNum);
        battery.setText("3");
        battery.setText("");
        ((EditText) row(R.id.vpPoisonous, root, "灯管").findViewById(R.id.edtNum)).setText("2");
        view(R.id.btnPoisonousUpload).performClick();
        assertTrue(TestHost.waitFor(() -> page.isHidden(), 10000));
        assertEquals(0, stored("电池").getDoubleValue("weight"), 0.001);
    }

    @Test
    public void zeroTotalSendsNothingAndNetworkFailureReturnsToMain() throws Exception {
        FragmentPoisonous page = route("10000003", 3);
        ViewGroup root = (ViewGroup) page.getView();
        view(R.id.btnPoisonousUpload).performClick();
        assertEquals("垃圾重量不能为空", TestHost.lastToast());
        ((EditText) row(R.id.vpPoisonous, root, "电池").findViewById(R.id.edtNum)).setText("0");
        view(R.id.btnPoisonousUpload).performClick();
        assertEquals("垃圾重量不能为空", TestHost.lastToast());
        TestHost.waitFor(() -> false, 500);
        assertTrue(host.server.stored("collections").isEmpty());
        assertFalse(page.isHidden());

        ((EditText) row(R.id.vpPoisonous, root, "电池").findViewById(R.id.edtNum)).setText("1");
        host.stop();
        view(R.id.btnPoisonousUpload).performClick();
        assertTrue(TestHost.waitFor(() -> page.isHidden(), 10000));
        assertEquals("网络不给力", TestHost.lastToast());
    }

    @Test
    public void scale232WeighsTheChosenItemAndTheNextResidentStartsFromZero() throws Exception {
        App.is232 = true;
        FragmentPoisonous page = route("10000002", 2);
        ViewGroup root = (ViewGroup) page.getView();
        row(R.id.vpRecoverable, root, "纸类").findViewById(R.id.ibtnAdd).performClick();
        assertTrue(host.sent("ttyMT2").endsWith("\u0002"));
        // RS-232 text reversed: flag "1" (stable) then 0.75 kg.
        host.feed("ttyMT2", "57.01".getBytes("ISO-8859-1"));
        assertTrue(TestHost.waitFor(() -> text(R.id.tvRecoverableAllScore).equals("总积分：750"), 5000));
        assertEquals("750", ((EditText) row(R.id.vpRecoverable, root, "纸类").findViewById(R.id.edtNum)).getText().toString());

        view(R.id.tvLeft).performClick();
        assertTrue(TestHost.waitFor(() -> page.isHidden(), 5000));
        route("10000001", 2);
        assertEquals("户主信息：王一", text(R.id.tvRecoverableName));
        assertEquals("总积分：0", text(R.id.tvRecoverableAllScore));
        assertEquals("", ((EditText) row(R.id.vpRecoverable, root, "纸类").findViewById(R.id.edtNum)).getText().toString());
        row(R.id.vpRecoverable, root, "金属").findViewById(R.id.ibtnAdd).performClick();
        host.feed("ttyMT2", "52.01".getBytes("ISO-8859-1"));
        assertTrue(TestHost.waitFor(() -> text(R.id.tvRecoverableAllScore).equals("总积分：750"), 5000));
        // An empty frame counts as no weight.
        host.feed("ttyMT2", "\r\n".getBytes("ISO-8859-1"));
        assertTrue(TestHost.waitFor(() -> text(R.id.tvRecoverableAllScore).equals("总积分：0"), 5000));
    }

    @Test
    public void keyZeroAndAFrameWithoutDigitsLeaveWeighingWorking() throws Exception {
        App.getSerialWeightTTLPortHelper().sensorVersion = 3;
        FragmentPoisonous page = route("10000002", 2);
        page.onButtonClick("00");   // names no item: the first one stays chosen
        host.feed("ttyMT1", "ab".getBytes("ISO-8859-1"));   // version 3 sends reversed digits: none here
        TestHost.waitFor(() -> false, 500);
        host.feed("ttyMT1", "0521".getBytes("ISO-8859-1"));
        assertTrue(TestHost.waitFor(() -> text(R.id.tvRecoverableAllScore).equals("总积分：1250"), 5000));
        View paper = row(R.id.vpRecoverable, (ViewGroup) page.getView(), "纸类");
        assertEquals("1250", ((EditText) paper.findViewById(R.id.edtNum)).getText().toString());
    }

    @Test
    public void arrowsPageThroughEveryPageOfThree() throws Exception {
        StringBuilder items = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            items.append(i > 1 ? "," : "").append("{\"id\":").append(100 + i).append(",\"typeName\":\"类").append(i).append("\",\"score\":1}");
        }
        UploadInfo info = App.getInfo();
        info.setRecycleList(new Gson().fromJson("{\"recycleList\":[" + items + "]}", UploadInfo.class).getRecycleList());
        App.setInfo(info);
        FragmentPoisonous page = route("10000002", 2);
        ViewPager pager = (ViewPager) view(R.id.vpRecoverable);
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            view(R.id.ivRecoverableRight).performClick();
        }
        assertEquals(3, pager.getCurrentItem());
        row(R.id.vpRecoverable, (ViewGroup) page.getView(), "类10");
        for (int i = 0; i < 4; i++) {
            view(R.id.ivRecoverableLeft).performClick();
        }
        assertEquals(0, pager.getCurrentItem());
    }
}
