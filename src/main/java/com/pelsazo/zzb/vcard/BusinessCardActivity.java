/*
 * Lists captured business cards from a content provider, newest first by localctime, and shows
 * each card's processing status with buttons that turn a recognized card into a company or
 * personal customer. A query runs on every onStart, and a content observer re-runs it whenever the
 * card URI changes while the activity is visible. The observer is registered in onStart and
 * unregistered in onStop, where old data is also cleared. Query results arrive asynchronously in
 * CardQueryService and are swapped into CardAdapter, which maps each row's status code to texts
 * and visible controls. Capturing a new card goes through BusinessCardService, gated by a runtime
 * camera permission request on the floating button.
 */
package com.pelsazo.zzb.vcard;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.base.contentprovider.AsyncQueryService;
import com.belnetia.base.contentprovider.BaseContentProvider;
import com.pelsazo.zzb.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BusinessCardActivity extends AppCompatActivity {

    private final static String TAG = "BusinessCardActivity";

    private ListView mCardList;
    private ImageView mTakeCard;
    private CardAdapter mCardAdapter;
    private CardQueryService mService;

    /**
     * The order of this list must match the *_INDEX constants below. "_id" stays first because
     * CursorAdapter requires a column of that name.
     */
    private static final String[] PROJECTION = new String[]{
            "_id",
            "carduuid",
            "cname",
            "cuid",
            "fields",
            "name",
            "status",
            "duty",
            "mobile1",
            "mobile2",
            "email",
            "tel1",
            "tel2",
            "fax",
            "address",
            "website",
            "logo"
    };
    /**
     * Column positions in PROJECTION; for example, NAME_INDEX 5 is "name", the sixth entry.
     * Changing either side alone binds the wrong columns.
     */
    private final static int CARDUUID_INDEX = 1;
    private final static int CNAME_INDEX = 2;
    private final static int CUID_INDEX = 3;
    private final static int FIELDS_INDEX = 4;
    private final static int NAME_INDEX = 5;
    private final static int STATUS_INDEX = 6;
    private final static int DUTY_INDEX = 7;
    private final static int MOBILE1_INDEX = 8;
    private final static int MOBILE2_INDEX = 9;
    private final static int EMAIL_INDEX = 10;
    private final static int TEL1_INDEX = 11;
    private final static int TEL2_INDEX = 12;
    private final static int FAX_INDEX = 13;
    private final static int ADDRESS_INDEX = 14;
    private final static int WEBSITE_INDEX = 15;
    private final static int LOGO_INDEX = 16;

    // 对TextView进行全局字体替换
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy replace the font of every TextView inflated
        // in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_card);

        initViews();
        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Both handled cases still fall through to return the superclass result after the
            // switch.
            case android.R.id.home: {
                super.onBackPressed();
            }
            break;
            case R.id.take_card: {
                // Starts capture with the same argument 1000 that the floating button uses.
                BusinessCardService.startService(this, 1000);
            }
            break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so no re-queries run while the activity is not
        // visible.
        getContentResolver().unregisterContentObserver(mObserver);
        new ClearOldDataTask(getApplicationContext()).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // changeCursor(null) closes the last cursor the list holds.
        mCardAdapter.changeCursor(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-querying on every start keeps the list current, because changes made while stopped
        // were not observed.
        startQuery();
        // Passing true also reports changes to URIs below BUSINESSCARD_URI.
        getContentResolver().registerContentObserver(BaseContentProvider.BUSINESSCARD_URI, true, mObserver);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCardList = (ListView) findViewById(R.id.card_list);
        mTakeCard = (ImageView) findViewById(R.id.take_card_action);
        mTakeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 动态检查摄像头使用权限
                String[] PERMISSIONS = {Manifest.permission.CAMERA};
                // If the camera permission is missing, capture is deferred to
                // onRequestPermissionsResult under request code 1; otherwise it starts at once.
                if (ActivityCompat.checkSelfPermission(BusinessCardActivity.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(BusinessCardActivity.this, PERMISSIONS, 1);
                } else {
                    BusinessCardService.startService(BusinessCardActivity.this, 1000);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // An empty result array, as when the request is interrupted, or a denial starts
                // nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BusinessCardService.startService(this, 1000);
                }
            }
            break;
            default:
                break;
        }
    }


    private void initData() {
        // The adapter starts without a cursor, so the list stays empty until the first query
        // completes.
        mCardAdapter = new CardAdapter(this, null);
        mCardList.setAdapter(mCardAdapter);
    }

    private void startQuery() {
        // A single query service is created lazily and reused. Each query takes a fresh token from
        // getNextToken.
        if (mService == null) {
            mService = new CardQueryService(this);
        }
        mService.startQuery(mService.getNextToken(), null, BaseContentProvider.BUSINESSCARD_URI,
                PROJECTION, null, null, "localctime desc");
    }

    /**
     * The Handler is created during activity construction on the main thread, so onChange runs
     * there and can start a query directly.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            startQuery();
            super.onChange(selfChange);
        }
    };

    /**
     * Created once per row view and kept in the view's tag. mData is a single object that bindView
     * overwrites whenever the view is reused for another row.
     */
    private static class CardViewHolder {
        public TextView name;
        public TextView company;
        public Button addComCus;
        public Button addCus;
        public TextView progressFlag;
        public ImageView addcompleteIcon;
        public TextView addcompleteText;
        public CardData mData = new CardData();
    }

    private class CardQueryService extends AsyncQueryService {
        public CardQueryService(Context context) {
            super(context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // changeCursor closes the previous cursor, so only the latest query result stays open.
            mCardAdapter.changeCursor(cursor);
            mCardAdapter.notifyDataSetChanged();
        }
    }

    private static class CardAdapter extends CursorAdapter implements View.OnClickListener {
        private final LayoutInflater mInflater;
        private Context mContext;

        public CardAdapter(Context context, Cursor c) {
            // The third argument true asks CursorAdapter to requery automatically on content
            // changes.
            super(context, c, true);
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Child views are looked up once per inflated row and cached in the holder, so
            // bindView avoids repeated findViewById calls.
            final View view = mInflater.inflate(R.layout.businesscard_list_item_layout, parent, false);

            final CardViewHolder holder = new CardViewHolder();
            holder.name = (TextView) view.findViewById(R.id.card_name);
            holder.company = (TextView) view.findViewById(R.id.card_company);
            holder.addComCus = (Button) view.findViewById(R.id.company_custmer);
            holder.addCus = (Button) view.findViewById(R.id.personal_customer);
            holder.progressFlag = (TextView) view.findViewById(R.id.progress_flag);
            holder.addcompleteIcon = (ImageView) view.findViewById(R.id.addcomplete_icon);
            holder.addcompleteText = (TextView) view.findViewById(R.id.addcomplete_text);
            view.setTag(holder);

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final CardViewHolder holder = (CardViewHolder) view.getTag();
            // Every field is copied into the holder's reused CardData, which the two buttons later
            // read through their tags.
            holder.mData.carduuid = cursor.getString(CARDUUID_INDEX);
            holder.mData.name = cursor.getString(NAME_INDEX);
            holder.mData.duty = cursor.getString(DUTY_INDEX);
            holder.mData.mobile1 = cursor.getString(MOBILE1_INDEX);
            holder.mData.mobile2 = cursor.getString(MOBILE2_INDEX);
            holder.mData.email = cursor.getString(EMAIL_INDEX);
            holder.mData.tel1 = cursor.getString(TEL1_INDEX);
            holder.mData.tel2 = cursor.getString(TEL2_INDEX);
            holder.mData.fax = cursor.getString(FAX_INDEX);
            holder.mData.cname = cursor.getString(CNAME_INDEX);
            holder.mData.address = cursor.getString(ADDRESS_INDEX);
            holder.mData.website = cursor.getString(WEBSITE_INDEX);
            holder.mData.logo = cursor.getString(LOGO_INDEX);
            cursor.getString(CUID_INDEX);
            // Used as the progress label for status 6; for example, a stored "40" is shown as
            // "40%".
            String fields = cursor.getString(FIELDS_INDEX) + "%";
            int status = cursor.getInt(STATUS_INDEX);

            // Both buttons share the row's CardData and this adapter as listener, so onClick tells
            // them apart by view id.
            holder.addComCus.setTag(holder.mData);
            holder.addCus.setTag(holder.mData);
            holder.addComCus.setOnClickListener(this);
            holder.addCus.setOnClickListener(this);

            // Everything is hidden first because views are recycled; without this, buttons or
            // "added" markers from a previous row would remain on this one.
            enableButton(holder, View.GONE);
            holder.progressFlag.setVisibility(View.GONE);
            enableAddCompleteStatus(holder, View.GONE, "");
            // Status codes as handled: 0, 1 and 2 are upload states and 3 and 5 are failures, all
            // shown with fixed texts. 6 is recognition in progress with a percentage, 9 shows the
            // two add buttons, and 10 and 11 show the added-as-company or added-as-personal
            // marker. Codes 7 and 8 set no text, and any other code keeps the controls hidden.
            switch (status) {
                case 0:
                    holder.name.setText("正在上传名片");
                    holder.company.setText("");
                    break;
                case 1:
                    holder.name.setText("名片上传失败");
                    holder.company.setText("");
                    break;
                case 2:
                    holder.name.setText("名片上传成功！");
                    holder.company.setText("");
                    break;
                case 5:
                    holder.name.setText("获取失败");
                    holder.company.setText("超时");
                    break;
                case 3:
                    holder.name.setText("无法识别");
                    holder.company.setText("模糊或不是名片");
                    break;
                case 6: {
                    // A null or empty name shows "识别中" instead. The company is handled the same
                    // way below.
                    if (holder.mData.name != null && holder.mData.name.length() != 0) {
                        holder.name.setText(holder.mData.name);
                    } else {
                        holder.name.setText("识别中");
                    }
                    if (holder.mData.cname != null && holder.mData.cname.length() != 0) {
                        holder.company.setText(holder.mData.cname);
                    } else {
                        holder.company.setText("识别中");
                    }
                    holder.progressFlag.setVisibility(View.VISIBLE);
                    holder.progressFlag.setText(fields);
                }
                break;
                case 7:
                case 8:
                    break;
                case 9: {
                    enableButton(holder, View.VISIBLE);
                    // For recognized cards a missing name or company is shown as "未识别".
                    if (holder.mData.name != null && holder.mData.name.length() != 0) {
                        holder.name.setText(holder.mData.name);
                    } else {
                        holder.name.setText("未识别");
                    }
                    if (holder.mData.cname != null && holder.mData.cname.length() != 0) {
                        holder.company.setText(holder.mData.cname);
                    } else {
                        holder.company.setText("未识别");
                    }
                }
                break;
                case 10: {
                    enableAddCompleteStatus(holder, View.VISIBLE, "已加为企业客户");
                    if (holder.mData.name != null && holder.mData.name.length() != 0) {
                        holder.name.setText(holder.mData.name);
                    } else {
                        holder.name.setText("未识别");
                    }
                    if (holder.mData.cname != null && holder.mData.cname.length() != 0) {
                        holder.company.setText(holder.mData.cname);
                    } else {
                        holder.company.setText("未识别");
                    }
                }
                break;
                case 11: {
                    enableAddCompleteStatus(holder, View.VISIBLE, "已加为个人客户");
                    if (holder.mData.name != null && holder.mData.name.length() != 0) {
                        holder.name.setText(holder.mData.name);
                    } else {
                        holder.name.setText("未识别");
                    }
                    if (holder.mData.cname != null && holder.mData.cname.length() != 0) {
                        holder.company.setText(holder.mData.cname);
                    } else {
                        holder.company.setText("未识别");
                    }
                }
                break;
                default:
                    enableButton(holder, View.GONE);
                    holder.progressFlag.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Shows or hides both add buttons together, passing a View visibility constant such as
         * VISIBLE or GONE.
         */
        private void enableButton(CardViewHolder holder, int visible) {
            holder.addComCus.setVisibility(visible);
            holder.addCus.setVisibility(visible);
        }

        /**
         * Sets both the marker icon and its label, together with the label text; bindView passes
         * "" when hiding them.
         */
        private void enableAddCompleteStatus(CardViewHolder holder, int visible, String status) {
            holder.addcompleteIcon.setVisibility(visible);
            holder.addcompleteText.setVisibility(visible);
            holder.addcompleteText.setText(status);
        }

        @Override
        public void onClick(View v) {
            // The tag is the holder's CardData as of the last bindView for this row.
            final CardData data = (CardData) v.getTag();
            Log.d(TAG, ">>>>>>>>>>>>>>>> onClick <<<<<<<<<<<<<<");
            switch (v.getId()) {
                // 添加企业客户
                case R.id.company_custmer:
                    // "cust" requests adding the card as a company customer, and "gr_cust" below
                    // as a personal one, both keyed by carduuid.
                    UploadCardIntentService.startActionUploadCard(mContext, data.carduuid,
                            "cust");
                    break;
                // 添加个人客户
                case R.id.personal_customer:
                    UploadCardIntentService.startActionUploadCard(mContext, data.carduuid,
                            "gr_cust");
                    break;
                default:
                    break;
            }
        }
    }
}
