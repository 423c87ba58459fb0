/*
 * Lists the device's contacts by display name once READ_CONTACTS is granted, and passes the tapped
 * contact's _ID to AddCustActivity. The query runs directly from onCreate or from the permission
 * callback, and a refused permission closes the screen.
 */
package com.pelsazo.zzb.kuaisuqiyong;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.view.ToolbarActivity;

/**
 * 通讯录: the phone's contacts. Tapping one opens AddCustActivity with its contactId.
 */
public class ContactsActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.activity_contacts);
        listView = (ListView) findViewById(R.id.contacts_list);
        listView.setOnItemClickListener(this);

        // Without the permission, showContacts waits for onRequestPermissionsResult: a grant shows
        // the list, a refusal finishes.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        } else {
            showContacts();
        }
    }

    private void showContacts() {
        // The _ID column is required by SimpleCursorAdapter and becomes the row id handed to
        // onItemClick; the sort orders rows by display name.
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, ContactsContract.Contacts.DISPLAY_NAME);
        listView.setAdapter(new SimpleCursorAdapter(this, R.layout.contacts_item, cursor,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{R.id.contacts_name}, 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, which happens when the request is interrupted, is treated the
        // same as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showContacts();
        } else {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent addCust = new Intent(this, AddCustActivity.class);
        // The row id is the contact _ID from the cursor. It is narrowed to int because
        // AddCustActivity reads it with getIntExtra.
        addCust.putExtra("contactId", (int) id);
        startActivity(addCust);
    }
}
