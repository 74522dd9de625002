/*
 * Robolectric tests that send collection records through GisImp, with TestHost standing in for the
 * bureau and for the backend that receives reports. Each upload takes a map shaped like
 * gatherMap's. The tests then wait on two things: the host's stored records, and the UploadGisBean
 * table, where failed uploads are kept with an error type. Setting the GisqUploadWorker.KEY_URL
 * system property redirects the upload library so that uploads fail on purpose, and uploadLocal
 * retries a stored row.
 */
package com.teldeza.carcollect.ui.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.google.gson.Gson;
import com.teldeza.carcollect.App;
import com.teldeza.carcollect.TestHost;
import com.teldeza.carcollect.bean.GisqInfo;
import com.teldeza.carcollect.bean.UploadGisBean;
import com.teldeza.carcollect.greendao.UploadGisBeanDao;
import com.teldeza.carcollect.util.SignUtils;
import com.zalrivio.gisq.upload.util.GisqUploadWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeMap;

/** A upType-1 collection goes to the bureau through the upload library; failures are kept by error type. */
@RunWith(RobolectricTestRunner.class)
public class GisImpTest {
    private TestHost host;
    /**
     * Table where GisImp keeps failed uploads; the counts checked below are exact, so it is
     * expected to hold no rows when each test starts.
     */
    private UploadGisBeanDao dao;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start("TEG9300");
        dao = App.getInstance().getDaoSession().getUploadGisBeanDao();
        // As FragmentMain does with its activity (here without the main screen's 30 s retry timer).
        GisImp.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void collectionReachesBureauAndBackendAndFailureIsRetriedLater() throws Exception {
        File photo = photo(new byte[]{1, 2, 3});
        GisImp.getInstance().upload(gatherMap(photo.getPath()), "10000004");
        // The upload completes asynchronously, so the test polls for up to 30 s until the backend
        // holds one report.
        assertTrue(TestHost.waitFor(() -> host.server.stored("reports").size() == 1, 30000));
        // Only the first eight characters of the order id are checked, so the rest may vary
        // between uploads.
        assertEquals("JSLSN123", host.server.stored("bureau").get(0).getString("orderId").substring(0, 8));
        assertEquals(1, host.server.stored("reports").get(0).getIntValue("isSuccessful"));
        // A successful upload deletes the local photo.
        assertFalse(photo.exists());

        // Points the upload library at a path the test server does not serve as the bureau, so the
        // next upload fails; the property stays set until it is restored below.
        System.setProperty(GisqUploadWorker.KEY_URL, host.server.baseUrl() + "/nogisq/");
        File photo2 = photo(new byte[]{4, 5, 6});
        GisImp.getInstance().upload(gatherMap(photo2.getPath()), "10000004");
        // The failure row and the failure report are both written asynchronously, so the wait
        // covers both.
        assertTrue(TestHost.waitFor(() -> dao.count() == 1 && host.server.stored("reports").size() == 2, 30000));
        UploadGisBean bean = dao.loadAll().get(0);
        // A failure through the redirected URL is stored as error type 3.
        assertEquals(3, bean.getErrorType());
        assertEquals(0, host.server.stored("reports").get(1).getIntValue("isSuccessful"));

        // Restores the bureau URL so that the retry of the stored row can reach the bureau.
        System.setProperty(GisqUploadWorker.KEY_URL, host.server.bureauUrl());
        GisImp.getInstance().uploadLocal(bean);
        // A successful retry removes the row and, as with a direct upload, deletes the photo.
        assertTrue(TestHost.waitFor(() -> dao.count() == 0, 30000));
        assertEquals(2, host.server.stored("bureau").size());
        assertFalse(photo2.exists());
    }

    @Test
    public void failuresAreStoredByTypeWithReplacementPicturesAndRetriedByType() throws Exception {
        // Three failing uploads: no file name at all, a path to a file that does not exist, and an
        // empty photo.
        GisImp.getInstance().upload(gatherMap(null), "10000004");
        GisImp.getInstance().upload(gatherMap("/nowhere/gone.jpg"), "10000004");
        // An empty photo: the bureau answers success=false, which the library reports as unknown.
        GisImp.getInstance().upload(gatherMap(photo(new byte[0]).getPath()), "10000004");
        assertTrue(TestHost.waitFor(() -> dao.count() == 3, 30000));
        // The three uploads finish in no fixed order, so the rows are sorted by error type before
        // the checks.
        List<UploadGisBean> beans = dao.queryBuilder().orderAsc(UploadGisBeanDao.Properties.ErrorType).list();
        assertEquals(2, beans.get(0).getErrorType());
        assertEquals(4, beans.get(1).getErrorType());
        assertEquals(5, beans.get(2).getErrorType());
        // For the rows of types 4 and 5, the stored GisqInfo must name a file with content, so a
        // replacement picture was written for each of them.
        for (UploadGisBean b : beans.subList(1, 3)) {
            String path = new Gson().fromJson(b.getGisInfoJson(), GisqInfo.class).getFilePath();
            assertTrue(path, new File(path).length() > 0);
        }

        // Retry: a network error keeps the row; any other failure drops it.
        host.stop();
        // With the host stopped, retrying the type-2 row fails on the network and the row is kept.
        GisImp.getInstance().uploadLocal(beans.get(0));
        // The condition is never true, so this only waits 1.5 s for the retry to finish before
        // counting; its result is ignored.
        TestHost.waitFor(() -> false, 1500);
        assertEquals(3, dao.count());
        // Prefixes the stored path with /nowhere, so the retried picture no longer exists and the
        // failure is not a network one.
        beans.get(0).setGisInfoJson(beans.get(0).getGisInfoJson().replace("\"filePath\":\"", "\"filePath\":\"/nowhere"));
        GisImp.getInstance().uploadLocal(beans.get(0));
        // That failure drops the row, leaving the other two.
        assertTrue(TestHost.waitFor(() -> dao.count() == 2, 30000));
    }

    private static File photo(byte[] bytes) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "simplewebcam");
        // mkdirs because the folder may not exist yet in the test's storage.
        dir.mkdirs();
        // Each call gets a new, uniquely named file, so the two photos in the first test don't
        // collide.
        File file = File.createTempFile("photo", ".jpg", dir);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The fields FragmentGather puts in its map before handing it to GisImp. */
    private static TreeMap<String, String> gatherMap(String fileName) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("userId", "4");
        map.put("collectType", "1");
        map.put("weight", "1.234");
        map.put("equipId", "SN123");
        map.put("rubbishType", "1");
        // The signature covers only the fields put so far, so fileName, added after it, is not
        // part of the map getSign sees.
        map.put("time", SignUtils.getTime());
        map.put("sign", SignUtils.getSign(map));
        // fileName may be null; TreeMap accepts null values, and the second test relies on that
        // for an upload with no photo.
        map.put("fileName", fileName);
        return map;
    }
}
