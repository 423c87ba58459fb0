/*
 * Drives the customer form, the phone-contact import, the invitation screen and the order screen
 * under Robolectric, then reads back what reached CrmApi.store() and FeaturesApi.store(). Before
 * each test, setUp calls Host.pointAtStandIn and signs the application in, so every screen talks
 * to the same server with the same account. Activities are built one at a time and their views are
 * clicked directly. Intents a screen starts are taken from its shadow, and the other screen's
 * answer is handed back with receiveResult. Host.waitFor guards every check on a view that changes
 * only after a server reply.
 */
package com.pelsazo.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelsazo.zzb.buildcustomer.BuildCustomerActivity;
import com.pelsazo.zzb.buildcustomer.BuildCustomer_TemplateActivity;
import com.pelsazo.zzb.kuaisuqiyong.AddCustActivity;
import com.pelsazo.zzb.kuaisuqiyong.ContactsActivity;
import com.pelsazo.zzb.kuaisuqiyong.InviteActivity;
import com.pelsazo.zzb.order.OrderActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CrmApi;
import standin.FeaturesApi;

/** Issues 10, 20: new customers (form, phone contact), the invitation and orders. */
@RunWith(RobolectricTestRunner.class)
public class CustomersOrdersTest {
    /**
     * Application from RuntimeEnvironment, set in setUp; gives the cache directory, the shared
     * preferences and the shadow used to grant permissions.
     */
    private Application app;

    /** The phone's contacts: one person, 陈静 of 远山茶业, listed; 王芳 (8), with no company, only read. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any URI under the Contacts table gets the one-row listing; every other URI, such as
            // the Data rows asked for by contact id, falls through to the detail rows below.
            if (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
                // The _ID of 7 in row 0 is what a tap on the first list row passes on as
                // contactId.
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[]{7, "陈静"});
                return c;
            }
            // One column set serves every mime type: DATA1 holds the name, the company or the
            // number depending on MIMETYPE, and TITLE is filled only on the organization row.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
                    CommonDataKinds.Phone.TYPE, CommonDataKinds.Organization.TITLE});
            // args[0] is read as the contact id, so the caller must pass selection arguments. Any
            // id other than 7 or 8 gets an empty cursor that still has these columns.
            if ("7".equals(args[0])) {
                c.addRow(new Object[]{CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "陈静", null, null});
                c.addRow(new Object[]{CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "远山茶业", null, "采购"});
                c.addRow(new Object[]{CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "13700000007", CommonDataKinds.Phone.TYPE_MOBILE, null});
            } else if ("8".equals(args[0])) {
                c.addRow(new Object[]{CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "王芳", null, null});
                c.addRow(new Object[]{CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "13700000008", CommonDataKinds.Phone.TYPE_MOBILE, null});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The write methods change nothing and report no rows, because the tests only read
         * contacts.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Runs before every test. unreachableServerShowsTheNetworkErrorText changes the server URL and
     * calls Host.pointAtStandIn again in its finally block, so later tests are unaffected.
     */
    @Before
    public void setUp() throws Exception {
        Host.pointAtStandIn();
        app = RuntimeEnvironment.getApplication();
        Host.signIn(app);
    }

    /**
     * Throws ClassCastException if the id is not a TextView in that activity's layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customerBuiltFromATemplateWithItsTypeAndPictureIsSaved() throws Exception {
        BuildCustomerActivity a = Robolectric.buildActivity(BuildCustomerActivity.class).setup().get();
        Spinner type = a.findViewById(R.id.bc_type);
        // The spinner fills only after the server answers with three types; index 1 is the one
        // selected before saving and checked in the stored record.
        Host.waitFor("the customer types", () -> type.getCount() == 3);
        assertEquals("意向客户", type.getItemAtPosition(1));

        a.findViewById(R.id.bc_template).performClick();
        // The template tap starts the picker with a "title" string array; that same intent is used
        // to build the picker, so it sees what the form sent.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals("暖通行业", pick.getStringArrayExtra("title")[1]);
        BuildCustomer_TemplateActivity t = Robolectric.buildActivity(BuildCustomer_TemplateActivity.class, pick).setup().get();
        GridView grid = t.findViewById(R.id.buildcustomer_template_gview);
        // populateItems lays out the grid's children, so that getChildAt(1) exists for the click.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The picker ends with result code 2 rather than RESULT_OK; the form accepts that code,
        // and the saved record later holds mb_did "2".
        assertEquals(2, shadowOf(t).getResultCode());
        shadowOf(a).receiveResult(pick, 2, shadowOf(t).getResultIntent());
        assertEquals("暖通行业", text(a, R.id.bc_template_name));

        a.findViewById(R.id.bc_pic).performClick();
        Intent get = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // Writes a real 48×32 PNG to the cache directory as the picked image. Width and height
        // differ, so a width of 48 shows the image was not rotated or swapped on its way into the
        // view.
        File picked = new File(app.getCacheDir(), "shop.png");
        try (FileOutputStream o = new FileOutputStream(picked)) {
            Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(a).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Needs native graphics mode, set on this test, for the decoded bitmap to keep its real
        // size.
        assertEquals(48, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.bc_pic)).getDrawable()).getBitmap().getWidth());

        ((EditText) a.findViewById(R.id.bc_name)).setText("北辰暖通工程");
        ((EditText) a.findViewById(R.id.bc_tel)).setText("13611112222");
        type.setSelection(1);
        a.findViewById(R.id.bc_save).performClick();
        // The form finishes itself only after a successful save, so isFinishing serves as the
        // signal that the save completed.
        Host.waitFor("saved", a::isFinishing);
        JSONObject cu = CrmApi.store().find("customers", "name", "北辰暖通工程");
        assertEquals("意向客户", cu.getString("type"));
        assertEquals("暖通行业", cu.getString("mb_category"));
        assertEquals("2", cu.getString("mb_did"));
        // The picture travels as Base64 text in "pic"; decoding it and reading width 48 ties the
        // stored image to the file picked above.
        byte[] jpeg = android.util.Base64.decode(cu.getString("pic"), android.util.Base64.DEFAULT);
        assertEquals(48, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // A save also records the phone number in the features store's "cti" collection.
        assertNotNull(FeaturesApi.store().find("cti", "tel", "13611112222"));
    }

    @Test
    public void customerWithoutNameIsNotSent() {
        BuildCustomerActivity a = Robolectric.buildActivity(BuildCustomerActivity.class).setup().get();
        a.findViewById(R.id.bc_save).performClick();
        // With an empty name the form shows a toast and leaves the save button enabled, so nothing
        // is disabled while a request runs.
        assertEquals("请输入客户名称", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.bc_save).isEnabled());
    }

    @Test
    public void phoneContactIsAddedAsACompanyCustomer() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // READ_CONTACTS is granted before ContactsActivity is built, since the contact list reads
        // the provider when it is created.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsActivity c = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ListView list = c.findViewById(R.id.contacts_list);
        shadowOf(list).performItemClick(0);
        Intent add = shadowOf(c).getNextStartedActivity();
        // The intent carries the provider's _ID as an int extra; 0 here would mean the extra was
        // missing.
        assertEquals(7, add.getIntExtra("contactId", 0));

        AddCustActivity a = Robolectric.buildActivity(AddCustActivity.class, add).setup().get();
        assertEquals("远山茶业", text(a, R.id.add_cust_company));
        assertEquals("13700000007", text(a, R.id.add_cust_mobile));
        // The company button stores the organization as the customer name and the person as
        // con_name.
        a.findViewById(R.id.add_cust_cust).performClick();
        Host.waitFor("added", () -> "已添加".equals(text(a, R.id.add_cust_result)));
        JSONObject cu = CrmApi.store().find("customers", "name", "远山茶业");
        assertEquals("陈静", cu.getString("con_name"));
        assertEquals("13700000007", cu.getString("tel"));
        // A second tap for the same company is refused with the "already exists" text, so
        // duplicates are caught by customer name.
        a.findViewById(R.id.add_cust_cust).performClick();
        Host.waitFor("refused", () -> "客户已存在".equals(text(a, R.id.add_cust_result)));
    }

    @Test
    public void contactWithoutCompanyIsOnlyAPersonalCustomer() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The contact id is passed straight in, skipping the list; contact 8 has no organization
        // row.
        AddCustActivity a = Robolectric.buildActivity(AddCustActivity.class, new Intent().putExtra("contactId", 8)).setup().get();
        a.findViewById(R.id.add_cust_cust).performClick();
        Host.waitFor("refused", () -> "名片没有公司名称".equals(text(a, R.id.add_cust_result)));
        // After the refusal, the personal-customer button adds the person under their own name,
        // with address and duty stored as empty strings.
        a.findViewById(R.id.add_cust_gr_cust).performClick();
        Host.waitFor("added", () -> "已添加".equals(text(a, R.id.add_cust_result)));
        JSONObject cu = CrmApi.store().find("customers", "name", "王芳");
        assertEquals("", cu.getString("address"));
        assertEquals("", cu.getString("duty"));
    }

    @Test
    public void invitationSharesTheLinkWithTheServersKey() throws Exception {
        InviteActivity a = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // The expected key is the first 12 characters of CrmApi.md5 over the account string, which
        // is what the screen is expected to receive from the server.
        String kid = CrmApi.md5("c1001/01").substring(0, 12);
        // kid is a private field of InviteActivity, so it is read by reflection while waiting for
        // the server reply to fill it.
        java.lang.reflect.Field key = InviteActivity.class.getDeclaredField("kid");
        key.setAccessible(true);
        Host.waitFor("the key", () -> {
            try {
                return kid.equals(key.get(a));
            } catch (IllegalAccessException e) {
                // The waitFor lambda cannot throw checked exceptions, so the access failure is
                // rethrown unchecked.
                throw new AssertionError(e);
            }
        });
        a.findViewById(R.id.invite_wx).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Sharing goes through a chooser; the real SEND intent, with the link in EXTRA_TEXT, is
        // the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("&state=" + kid + "#wechat_redirect"));
    }

    @Test
    public void invitationWithoutAKeySharesNoLink() {
        // Overwriting the stored sid before the screen starts means the key never arrives. The
        // share tap then starts nothing and shows the "not fetched yet" toast.
        app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("sid", "ended").commit();
        InviteActivity a = Robolectric.buildActivity(InviteActivity.class).setup().get();
        a.findViewById(R.id.invite_wx).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("邀请码还未取到，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderForAFoundCustomerAndProductsIsSaved() throws Exception {
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        Spinner pay = a.findViewById(R.id.order_pay);
        Host.waitFor("the payment kinds", () -> pay.getCount() == 3);
        // One ListView shows both the customer results and the product results, so its count is
        // checked again after each search.
        ListView results = a.findViewById(R.id.order_results);
        ((EditText) a.findViewById(R.id.order_cust_key)).setText("远航");
        a.findViewById(R.id.order_cust_search).performClick();
        Host.waitFor("the customers found", () -> results.getCount() == 1);
        shadowOf(results).performItemClick(0);
        // The customer info line starts with the chosen company's full name once its details load.
        Host.waitFor("the customer", () -> text(a, R.id.order_cust_info).startsWith("远航贸易有限公司"));

        ((EditText) a.findViewById(R.id.order_prod_key)).setText("办公");
        a.findViewById(R.id.order_prod_search).performClick();
        Host.waitFor("the products found", () -> results.getCount() == 2);
        // Tapping product row 1 once gives a total of 860.00; tapping it again doubles that to
        // 1720.00 (2 × 860.00), so a repeated tap adds another unit of the same line.
        shadowOf(results).performItemClick(1);
        Host.waitFor("a line", () -> text(a, R.id.order_total).equals("合计：￥860.00"));
        shadowOf(results).performItemClick(1);
        Host.waitFor("two of it", () -> text(a, R.id.order_total).equals("合计：￥1720.00"));
        // Payment kind index 1 is stored as pay_type.
        pay.setSelection(1);
        a.findViewById(R.id.order_save).performClick();
        Host.waitFor("saved", () -> text(a, R.id.order_status).startsWith("订单已保存"));
        // The status text begins with a six-character prefix; substring(6) cuts it off and leaves
        // the order id, which is used to find the saved record.
        JSONObject order = FeaturesApi.store().find("orders", "ord_id", text(a, R.id.order_status).substring(6));
        assertEquals("1720.00", order.getString("total"));
        assertEquals("转账", order.getString("pay_type"));
    }

    @Test
    public void unreachableServerShowsTheNetworkErrorText() {
        // Overrides the zzb.URL system property with a local address where the test expects no
        // server, so every request fails.
        System.setProperty("zzb.URL", "http://127.0.0.1:9");
        try {
            BuildCustomerActivity b = Robolectric.buildActivity(BuildCustomerActivity.class).setup().get();
            // Both screens request data when created, and each shows the same network-error text
            // in its status view.
            Host.waitFor("the form's error", () -> "网络异常,请重试".equals(text(b, R.id.bc_status)));
            OrderActivity o = Robolectric.buildActivity(OrderActivity.class).setup().get();
            Host.waitFor("the order's error", () -> "网络异常,请重试".equals(text(o, R.id.order_status)));
        } finally {
            Host.pointAtStandIn();
        }
    }

    @Test
    public void orderWithoutStorageShowsTheErrorAndTheStorageHint() {
        // With external storage unmounted, the order screen shows the network-error status and
        // also a toast asking to check the SD card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        OrderActivity o = Robolectric.buildActivity(OrderActivity.class).setup().get();
        Host.waitFor("the order's error", () -> "网络异常,请重试".equals(text(o, R.id.order_status)));
        assertEquals("请检查SD卡", ShadowToast.getTextOfLatestToast());
    }
}
