package com.pelsazo.zzb.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.pelsazo.zzb.Host;
import com.pelsazo.zzb.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.calbetor.uploadSdk.OcrActivityCamera;
import standin.CrmApi;

/** Issue 14: capture, upload and recognition of a card, the card list, adding a card as a customer. */
@RunWith(RobolectricTestRunner.class)
public class BusinessCardTest {
    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        Host.pointAtStandIn();
        Host.signIn(app);
        // Deleting every card row keeps the status and row checks from matching cards left by
        // earlier tests.
        cr.delete(BaseContentProvider.BUSINESSCARD_URI, null, null);
    }

    private ActivityController<BusinessCardActivity> openList() {
        return Robolectric.buildActivity(BusinessCardActivity.class).setup();
    }

    /** The texts of the list's first row (name, company, completion mark). */
    private static String row(BusinessCardActivity a) {
        // Row 0 is built straight from the adapter rather than from laid-out children, so it can
        // be read before the list is drawn. A missing or empty adapter gives "", which no expected
        // value matches. The texts are joined by "|", so an empty completion mark leaves a
        // trailing "|".
        ListView list = a.findViewById(R.id.card_list);
        if (list.getAdapter() == null || list.getAdapter().getCount() == 0) return "";
        View v = list.getAdapter().getView(0, null, list);
        TextView done = v.findViewById(R.id.addcomplete_text);
        return ((TextView) v.findViewById(R.id.card_name)).getText() + "|"
                + ((TextView) v.findViewById(R.id.card_company)).getText() + "|" + done.getText();
    }

    /**
     * Returns -1 when no row has this uuid, which is how oldRowsAreClearedWhenTheListStops detects
     * a deletion. Otherwise it returns the first matching row's status.
     */
    private int status(String uuid) {
        try (Cursor c = cr.query(BaseContentProvider.BUSINESSCARD_URI, new String[]{"status"}, "carduuid=?",
                new String[]{uuid}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** Takes a card with the camera screen the list opens and confirms it; returns the statuses its row went through. */
    private List<Integer> takeCard(BusinessCardActivity list) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        list.findViewById(R.id.take_card_action).performClick();
        // The click both starts BusinessCardService and opens the camera, and Robolectric only
        // records these. The service is therefore created and started here, and the camera is
        // built from the recorded intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BusinessCardService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BusinessCardService.class, service).create().startCommand(0, 1);
        OcrActivityCamera camera = Robolectric.buildActivity(OcrActivityCamera.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Host.waitFor("camera screen", () -> camera.cameraLayout != null);
        // surfaceCreated is called by hand with the preview holder; mCamera must be set afterwards
        // for the picture callback below.
        camera.surfaceCreated(camera.cameraLayout.getPreviewSurface().getHolder());
        assertTrue(camera.mCamera != null);

        final List<Integer> seen = new ArrayList<>();
        // On every provider change the observer reads the first row's status and appends it only
        // when it differs from the last entry, so seen ends up as the distinct steps in order. It
        // is registered before the picture so the first status is caught.
        cr.registerContentObserver(BaseContentProvider.BUSINESSCARD_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                try (Cursor c = cr.query(BaseContentProvider.BUSINESSCARD_URI, new String[]{"status"}, null, null, null)) {
                    if (c.moveToFirst() && (seen.isEmpty() || seen.get(seen.size() - 1) != c.getInt(0))) seen.add(c.getInt(0));
                }
            }
        });
        // the camera hands over its JPEG, the user confirms it (完成)
        Bitmap b = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The JPEG is a 64x40 white image at quality 90, handed to onPictureTaken after the take
        // button is pressed.
        b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        camera.cameraLayout.getTakeButton().performClick();
        camera.onPictureTaken(jpeg.toByteArray(), camera.mCamera);
        Host.waitFor("confirm panel", () -> camera.cameraLayout.getConfirmPanel().getVisibility() == View.VISIBLE);
        // Confirming finishes the camera screen and lets the upload go on; the caller follows it
        // through seen.
        camera.cameraLayout.getOkButton().performClick();
        assertTrue(camera.isFinishing());
        return seen;
    }

    @Test
    public void deniedCameraPermissionStartsNoCapture() {
        BusinessCardActivity a = openList().get();
        a.findViewById(R.id.take_card_action).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Answering request code 1 with a denial must start no service.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void takenCardIsUploadedAndRecognised() {
        BusinessCardActivity a = openList().get();
        List<Integer> seen = takeCard(a);
        Host.waitFor("recognised card", () -> seen.contains(9));
        // 上传中 -> 上传成功 -> 已识别, with the fields the card service recognised
        assertEquals("[0, 2, 9]", seen.toString());
        Host.waitFor("list", () -> !row(a).startsWith("名片上传成功"));
        // Recognition returns one of two cards, so the row must match either name-and-company pair
        // followed by an empty completion mark.
        assertTrue(row(a), row(a).matches("(王建国\\|华信科技有限公司|李晓梅\\|东方贸易公司)\\|"));
    }

    @Test
    public void cardNotRecognisedInTimeTimesOut() {
        ContentValues v = new ContentValues();
        v.put("carduuid", "T-1");
        v.put("status", 2);
        // A status-2 row dated TIMEOUT plus one second in the past must be marked as timed out
        // once the service starts, so the list shows the failure and timeout texts.
        v.put("localctime", System.currentTimeMillis() - BusinessCardService.TIMEOUT - 1000);
        cr.insert(BaseContentProvider.BUSINESSCARD_URI, v);
        Robolectric.buildService(BusinessCardService.class, new Intent(app, BusinessCardService.class)).create().startCommand(0, 1);
        BusinessCardActivity a = openList().get();
        Host.waitFor("timed out card", () -> row(a).equals("获取失败|超时|"));
    }

    @Test
    public void refusedUploadShowsFailure() {
        // The wrong key makes the upload refused. Status 1 then appears, and the row shows the
        // failed-upload text.
        System.setProperty("zzb.ocrsecret", "wrong-key");
        BusinessCardActivity a = openList().get();
        List<Integer> seen = takeCard(a);
        Host.waitFor("failed upload", () -> seen.contains(1));
        Host.waitFor("list", () -> row(a).startsWith("名片上传失败"));
    }

    /**
     * Inserts a row already at status 9 with a name, company and mobile number, dated now so that
     * the clearing task keeps it.
     */
    private void addRecognised(String uuid, String name, String cname) {
        ContentValues v = new ContentValues();
        v.put("carduuid", uuid);
        v.put("status", 9);
        v.put("name", name);
        v.put("cname", cname);
        v.put("mobile1", "13700003333");
        v.put("localctime", System.currentTimeMillis());
        cr.insert(BaseContentProvider.BUSINESSCARD_URI, v);
    }

    private void clickAndRun(BusinessCardActivity a, int button) {
        ListView list = a.findViewById(R.id.card_list);
        // The first row's view is built from the adapter and its button clicked. The recorded
        // intent is then handled synchronously through onHandleIntent, so the add has run before
        // the waits begin.
        list.getAdapter().getView(0, null, list).findViewById(button).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(UploadCardIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void recognisedCardIsAddedAsCompanyAndPersonalCustomer() throws Exception {
        addRecognised("C-1", "赵敏", "远景咨询有限公司");
        BusinessCardActivity a = openList().get();
        Host.waitFor("recognised row", () -> row(a).equals("赵敏|远景咨询有限公司|"));
        clickAndRun(a, R.id.company_custmer);
        Host.waitFor("company customer", () -> row(a).equals("赵敏|远景咨询有限公司|已加为企业客户"));
        assertEquals(10, status("C-1"));
        JSONObject added = CrmApi.store().find("customers", "name", "远景咨询有限公司");
        assertEquals("cust", added.getString("kind"));

        addRecognised("C-2", "钱进", "");
        // The list shows the newer card first, so row 0 becomes this card without a company.
        // Adding it as a personal customer stores kind "gr_cust".
        Host.waitFor("second row", () -> row(a).startsWith("钱进"));
        clickAndRun(a, R.id.personal_customer);
        Host.waitFor("personal customer", () -> row(a).endsWith("已加为个人客户"));
        assertEquals("gr_cust", CrmApi.store().find("customers", "name", "钱进").getString("kind"));
    }

    @Test
    public void oldRowsAreClearedWhenTheListStops() {
        addRecognised("OLD", "孙立", "旧公司");
        ContentValues old = new ContentValues();
        // The row is moved KEEP_DAYS plus one day into the past: with KEEP_DAYS of 30 this is now
        // − 31 × 86 400 000 ms. The long 1000L keeps that product from overflowing int.
        old.put("localctime", System.currentTimeMillis() - (ClearOldDataTask.KEEP_DAYS + 1) * 24 * 3600 * 1000L);
        cr.update(BaseContentProvider.BUSINESSCARD_URI, old, "carduuid=?", new String[]{"OLD"});
        addRecognised("NEW", "周新", "新公司");
        // Pausing and stopping the list runs the clearing, which must remove the old row and leave
        // the new one at status 9.
        openList().pause().stop();
        Host.waitFor("old row cleared", () -> status("OLD") == -1);
        assertEquals(9, status("NEW"));
    }
}
