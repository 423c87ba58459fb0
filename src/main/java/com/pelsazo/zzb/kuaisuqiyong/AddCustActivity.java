/*
 * Reads every data row of one phone contact into a CardData and fills the fields on screen from
 * it. Either button then sends that card with type "cust" or "gr_cust" through doAddCust. Both
 * buttons stay disabled while a request is out. The Handler built in onCreate re-enables them and
 * shows the reply, so the card, the buttons and the result view are the state shared by onCreate,
 * onClick and handleMessage. The card is read only once, at creation, and every onClick sends that
 * same cardData.
 */
package com.pelsazo.zzb.kuaisuqiyong;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.view.ToolbarActivity;
import com.pelsazo.zzb.vcard.CardData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one phone contact (extra "contactId") as a card and adds it as a company customer (cust)
 * or a personal customer (gr_cust).
 */
public class AddCustActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * The what value passed with the request; handleMessage never looks at msg.what, so any
     * message reaching the handler is read as an add reply.
     */
    private static final int ADD = 0;
    private CardData cardData;
    private TextView result;
    private Button cust, grCust;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.activity_add_cust);

        // A missing extra gives -1, which matches no CONTACT_ID, so the card stays as new
        // CardData() left it.
        cardData = readContact(getIntent().getIntExtra("contactId", -1));
        ((TextView) findViewById(R.id.add_cust_name)).setText(cardData.name);
        ((TextView) findViewById(R.id.add_cust_company)).setText(cardData.cname);
        ((TextView) findViewById(R.id.add_cust_duty)).setText(cardData.duty);
        ((TextView) findViewById(R.id.add_cust_mobile)).setText(cardData.mobile1);
        ((TextView) findViewById(R.id.add_cust_tel)).setText(cardData.tel1);
        ((TextView) findViewById(R.id.add_cust_email)).setText(cardData.email);
        ((TextView) findViewById(R.id.add_cust_address)).setText(cardData.address);
        result = (TextView) findViewById(R.id.add_cust_result);
        cust = (Button) findViewById(R.id.add_cust_cust);
        grCust = (Button) findViewById(R.id.add_cust_gr_cust);
        cust.setOnClickListener(this);
        grCust.setOnClickListener(this);

        // The handler is created on the main thread in onCreate, so handleMessage runs there and
        // may touch the views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Re-enabled first so that every outcome below, whether success, server error or
                // unreadable reply, leaves the buttons usable again.
                cust.setEnabled(true);
                grCust.setEnabled(true);
                String reply = (String) msg.obj;
                try {
                    JSONObject r = new JSONObject(reply);
                    // A reply {"ok":1} shows 已添加, and {"ok":0,"errmsg":...} shows the server's
                    // errmsg. Valid JSON without "ok" makes getInt throw, so the catch shows the
                    // whole reply text instead.
                    result.setText(r.getInt("ok") == 1 ? "已添加" : r.getString("errmsg"));
                } catch (JSONException e) {
                    // not JSON: the request's own error text; empty: no answer at all
                    result.setText(reply != null && reply.length() > 0 ? reply : "网络异常,请重试");
                }
            }
        };
    }

    /**
     * The contact's data rows as a card: name, company and title, the first two mobile and work
     * numbers, fax, e-mail, address and web site.
     */
    private CardData readContact(int contactId) {
        CardData card = new CardData();
        // Querying all Data columns for the contact returns one row per data item, each typed by
        // its MIMETYPE, and the loop sorts the rows by that kind.
        Cursor c = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + "=?", new String[]{"" + contactId}, null);
        if (c == null) {
            return card;
        }
        try {
            while (c.moveToNext()) {
                // DATA1 holds the main value for every kind handled here: the name, company,
                // e-mail, address, URL or number.
                String mime = c.getString(c.getColumnIndex(ContactsContract.Data.MIMETYPE));
                String data1 = c.getString(c.getColumnIndex(ContactsContract.Data.DATA1));
                if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    // For every kind except phones a later row overwrites an earlier one, so the
                    // card keeps the last name, organization, e-mail, address and web site in
                    // cursor order.
                    card.name = data1;
                } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                    card.cname = data1;
                    card.duty = c.getString(c.getColumnIndex(CommonDataKinds.Organization.TITLE));
                } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    card.email = data1;
                } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                    card.address = data1;
                } else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
                    card.website = data1;
                } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    // Mobiles fill mobile1 then mobile2, a work fax goes to fax with the last one
                    // winning, and any other phone type fills tel1 then tel2. Example: rows mobile
                    // A, home B, mobile C, work D, mobile E give mobile1 A, mobile2 C, tel1 B and
                    // tel2 D, and E is dropped.
                    int type = c.getInt(c.getColumnIndex(CommonDataKinds.Phone.TYPE));
                    if (type == CommonDataKinds.Phone.TYPE_MOBILE) {
                        if (card.mobile1 == null) card.mobile1 = data1;
                        else if (card.mobile2 == null) card.mobile2 = data1;
                    } else if (type == CommonDataKinds.Phone.TYPE_FAX_WORK) {
                        card.fax = data1;
                    } else if (card.tel1 == null) {
                        card.tel1 = data1;
                    } else if (card.tel2 == null) {
                        card.tel2 = data1;
                    }
                }
            }
        } finally {
            // The finally closes the cursor even when a column lookup throws partway through the
            // loop.
            c.close();
        }
        return card;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the company button, here the personal one, selects "gr_cust".
        String type = v.getId() == R.id.add_cust_cust ? "cust" : "gr_cust";
        // Kept disabled until handleMessage runs, so a second tap cannot send the same card twice.
        cust.setEnabled(false);
        grCust.setEnabled(false);
        result.setText("正在添加...");
        doAddCust.doAddCust(this).doAdd(handler, ADD, type, cardData);
    }
}
