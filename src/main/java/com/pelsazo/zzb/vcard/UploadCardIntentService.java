package com.pelsazo.zzb.vcard;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.pelsazo.zzb.kuaisuqiyong.doAddCust;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a recognised card as a customer through doAddCust: type "cust" (company customer, row
 * status 10) or "gr_cust" (personal customer, 11). A refused or failed request is shown as a toast
 * and leaves the row as it was.
 */
public class UploadCardIntentService extends IntentService {

    private static final String ACTION_UPLOAD_CARD = "com.pelsazo.zzb.vcard.action.UPLOAD_CARD";
    private static final String EXTRA_CARDUUID = "carduuid";
    private static final String EXTRA_TYPE = "type";
    private static final int ADD_CUST = 1;

    public UploadCardIntentService() {
        super("UploadCardIntentService");
    }

    public static void startActionUploadCard(Context context, String carduuid, String type) {
        Intent intent = new Intent(context, UploadCardIntentService.class);
        intent.setAction(ACTION_UPLOAD_CARD);
        intent.putExtra(EXTRA_CARDUUID, carduuid);
        intent.putExtra(EXTRA_TYPE, type);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_UPLOAD_CARD.equals(intent.getAction())) {
            return;
        }
        final String carduuid = intent.getStringExtra(EXTRA_CARDUUID);
        final String type = intent.getStringExtra(EXTRA_TYPE);
        CardData card = readCard(carduuid);
        if (card == null) {
            return;
        }
        final Context context = getApplicationContext();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String reply = (String) msg.obj;
                String error;
                try {
                    JSONObject r = new JSONObject(reply);
                    if (r.optInt("ok") == 1) {
                        ContentValues values = new ContentValues();
                        values.put("status", "gr_cust".equals(type) ? 11 : 10);
                        values.put("cuid", r.optString("cuid"));
                        context.getContentResolver().update(BaseContentProvider.BUSINESSCARD_URI, values,
                                "carduuid=?", new String[]{carduuid});
                        return;
                    }
                    error = r.optString("errmsg");
                } catch (JSONException e) {
                    error = "添加客户失败";
                }
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        };
        doAddCust.doAddCust(context).doAdd(handler, ADD_CUST, type, card);
    }

    private static final String[] COLUMNS = {"carduuid", "name", "duty", "mobile1", "mobile2", "email", "tel1",
            "tel2", "fax", "cname", "address", "website", "logo"};

    // the card's row as CardData (its fields have the column names), or null
    private CardData readCard(String carduuid) {
        Cursor c = getContentResolver().query(BaseContentProvider.BUSINESSCARD_URI, COLUMNS, "carduuid=?",
                new String[]{carduuid}, null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            CardData card = new CardData();
            for (int i = 0; i < COLUMNS.length; i++) {
                CardData.class.getField(COLUMNS[i]).set(card, c.getString(i));
            }
            return card;
        } catch (ReflectiveOperationException e) {
            return null;
        } finally {
            c.close();
        }
    }
}
