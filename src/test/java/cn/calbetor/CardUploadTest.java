/*
 * Robolectric tests that drive AppCore's picture upload, picture fetch and location capture end to
 * end. Each test builds an AppCore whose backUpload callback appends "status:errorNo" to calls. It
 * then saves a small bitmap through PictureUtil to get a uuid, and polls with await until the
 * expected callbacks or records appear before asserting.
 */
package cn.calbetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calbetor.app.AppCore;
import cn.calbetor.app.camera.PictureUtil;
import com.pelsazo.zzb.Host;
import standin.Data;

/** The SDK's upload and picture download against the stand-in card service. */
@RunWith(RobolectricTestRunner.class)
public class CardUploadTest {
    final List<String> calls = new ArrayList<>();
    /**
     * One-slot array so the fetch lambda can hand its File back to the test.
     */
    final File[] fetched = new File[1];

    @Before
    public void setUp() {
        Host.pointAtStandIn();
    }

    /**
     * Keys come from system properties. secret is a parameter so a test can pass a wrong one and
     * see the signature rejected.
     */
    AppCore core(String secret) {
        AppCore core = new AppCore(RuntimeEnvironment.getApplication());
        core.rememberStore.pkey = System.getProperty("zzb.ocrpkey");
        core.rememberStore.secretKey = secret;
        core.rememberStore.uid = "u1";
        core.backUpload = (errorNo, msg, uuid, status) -> calls.add(status + ":" + errorNo);
        return core;
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of 25 ms, about five seconds, idling the main looper each round so
        // posted callbacks run. On timeout it returns quietly and the following assertion reports
        // the failure.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    static String shot(AppCore core) {
        // A 40 by 24 solid blue bitmap, enough for a saved picture file under the returned uuid.
        Bitmap b = Bitmap.createBitmap(40, 24, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        return PictureUtil.savePicture(core, b);
    }

    @Test
    public void savedCardIsUploadedAndFetchedBack() throws Exception {
        AppCore core = core(System.getProperty("zzb.ocrsecret"));
        String uuid = shot(core);
        File local = PictureUtil.getPictureFile(core, uuid, true);
        // The bytes are read before upload so the fetched copy can be compared with what was
        // saved.
        byte[] jpeg = Files.readAllBytes(local.toPath());

        PictureUtil.uploadPicture(core, uuid, 1700000000L);
        await(() -> calls.size() == 2);
        // Two callbacks in order: status 0 then status 1, both with error 0.
        assertEquals("[0:0, 1:0]", calls.toString());

        // the picture is fetched back from the service once the local copy is gone
        local.delete();
        // With the local file deleted, the picture can only come back from the service.
        core.httpController.fetchCardPicture(uuid, f -> fetched[0] = f);
        await(() -> fetched[0] != null);
        assertNotNull(fetched[0]);
        assertArrayEquals(jpeg, Files.readAllBytes(fetched[0].toPath()));
    }

    @Test
    public void wrongSignatureFailsTheUpload() throws Exception {
        AppCore core = core("not-the-key");
        PictureUtil.uploadPicture(core, shot(core), 1700000000L);
        await(() -> calls.size() == 2);
        // status 2 (failed) with error 1: the service answered result.code != 0
        assertEquals("[0:0, 2:1]", calls.toString());
    }

    @Test
    public void shotIsLocatedWestOfGreenwichAndStopEndsTheFixRequests() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(-73.98);
        fix.setLatitude(40.75);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        AppCore core = core(System.getProperty("zzb.ocrsecret"));
        String uuid = shot(core);
        // as the camera screen does on 完成
        core.cameraController.addCard(uuid, 1700000000L);
        core.cameraController.start();
        // Waits for a locations record keyed by this card's uuid, then checks its longitude
        // against the fix set above.
        await(() -> Data.of("cards").find("locations", "carduuid", uuid) != null);
        assertEquals(-73.98, Data.of("cards").find("locations", "carduuid", uuid).getDouble("longitude"), 0.001);

        core.cameraController.stop();
        // After stop, no location listener may remain registered on the LocationManager.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
