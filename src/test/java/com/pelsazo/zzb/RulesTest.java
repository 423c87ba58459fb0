/*
 * Checks the app's rule helpers: amount formatting, version comparison and drawer menu grouping.
 * It also checks one paging case against the StandInServer. Only the paging test calls
 * Host.pointAtStandIn and signIn; the others run on the bare Robolectric application.
 */
package com.pelsazo.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.pelsazo.zzb.firstpage.doZZB;
import com.pelsazo.zzb.util.BaseUtils;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the start path and the home screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void amountsGetTheirChineseUnit() {
        // Whole values keep their unit with no decimals, larger ones are scaled with trailing
        // zeros dropped (12.5, not 12.50) and at most two places shown (1.23), and a non-number
        // reads as zero.
        assertEquals("800元", BaseUtils.getCnStr("800"));
        assertEquals("12.5万", BaseUtils.getCnStr("125000"));
        assertEquals("1.23万", BaseUtils.getCnStr("12345.678"));
        assertEquals("3.5亿", BaseUtils.getCnStr("350000000"));
        assertEquals("0元", BaseUtils.getCnStr("abc"));
    }

    @Test
    public void versionNamesCompareByTheirNumbers() {
        // Versions compare part by part as numbers, not as strings: 10 beats 9, an extra part
        // makes a version newer, and equal versions are not newer.
        assertTrue(doWelcome.isNewer("9.9", "1.0"));
        assertTrue(doWelcome.isNewer("1.10", "1.9"));
        assertTrue(doWelcome.isNewer("1.0.1", "1.0"));
        assertFalse(doWelcome.isNewer("1.0", "1.0"));
        assertFalse(doWelcome.isNewer("0.9", "1.0"));
    }

    @Test
    public void drawerMenuGroupsChildrenUnderTheirParent() {
        doZZB z = doZZB.doZZB(RuntimeEnvironment.getApplication());
        z.initMenudata();
        // initMenudata must run before the getters; an unknown label gives "" from getItem, not
        // null.
        assertEquals(14, z.getMenuParent().size());
        assertEquals("工作台", z.getMenuParent().get(0));
        assertEquals(Arrays.asList("客户列表", "销售费用", "客户关怀"), z.getMenuChild().get("客户"));
        assertEquals("/mx/run/#!/c=list&a=customer", z.getItem("客户列表"));
        assertEquals("", z.getItem("no such entry"));
    }

    @Test
    public void loadMoreReadsTheNextPageAtOffsetTwenty() throws Exception {
        Host.pointAtStandIn();
        Application app = RuntimeEnvironment.getApplication();
        Host.signIn(app);
        doZZB z = doZZB.doZZB(app);
        AtomicInteger got = new AtomicInteger(-1);
        // Records msg.what; the tests take the value equal to the page argument as the sign that
        // page has arrived.
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                got.set(msg.what);
            }
        };
        z.getFirstPageData(h, 0);
        Host.waitFor("the first page", () -> got.get() == 0);
        // After page 0 only offset 0 has rows (20); offset 20 stays empty until page 1 brings 6
        // more, so 26 rows are readable in all.
        assertEquals(20, z.queryData(0).size());
        assertEquals(0, z.queryData(20).size());
        z.getFirstPageData(h, 1);
        Host.waitFor("the next page", () -> got.get() == 1);
        assertEquals(6, z.queryData(20).size());
        assertEquals("拜访 远航贸易", z.queryData(0).get(0).getBt());
    }
}
