/*
 * Base for screens with a toolbar: subclasses pass their layout to setContentWithToolbar, and the
 * up arrow it enables finishes the activity rather than navigating to a parent.
 */
package com.pelsazo.zzb.view;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.pelsazo.zzb.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * A feature screen: Calligraphy fonts, its layout's toolbar as the action bar with an up arrow,
 * and the up arrow closes it.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void setContentWithToolbar(int layout) {
        setContentView(layout);
        // The layout must contain a Toolbar with id toolbar, or getSupportActionBar below returns
        // null.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
