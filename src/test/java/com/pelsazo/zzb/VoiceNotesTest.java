package com.pelsazo.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.pelsazo.zzb.rzybao.ListenDayrepRecordActivity;
import com.pelsazo.zzb.rzybao.RZYBaoActivity;
import com.pelsazo.zzb.shake.ShakeActivity;
import com.pelsazo.zzb.sujisulukuaipai.JiLuPaiActivity;
import com.pelsazo.zzb.sujisulukuaipai.SuJi_RecordActivity;
import com.pelsazo.zzb.sujisulukuaipai.SuLuPlayerActivity;
import com.pelsazo.zzb.sujisulukuaipai.Suji_LookActivity;
import com.pelsazo.zzb.util.ListenDayrep;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.FeaturesApi;

/** Issue 13: listening to day reports and replying, quick notes and recordings, shake. */
@RunWith(RobolectricTestRunner.class)
public class VoiceNotesTest {
    private Application app;
    /**
     * The app keeps its queues (upFile, upDayrepStatus), its stored reports and its welcome text
     * in these "UserInfo" preferences, so tests seed them and read them back directly.
     */
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        Host.pointAtStandIn();
        app = RuntimeEnvironment.getApplication();
        Host.signIn(app);
        sp = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    private static boolean readBy01(int id) throws Exception {
        JSONObject r = FeaturesApi.store().find("dayreps", "id", id);
        return r.optJSONArray("read") != null && r.getJSONArray("read").toString().contains("\"01\"");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 听日报 with every report unread again: the reply screen it opens once the first report was spoken. */
    private Intent replyScreen() throws Exception {
        // Removing read from every report makes them all unread, so listening starts from the
        // first report and marks it read again.
        JSONArray reports = FeaturesApi.store().list("dayreps");
        for (int i = 0; i < reports.length(); i++) reports.getJSONObject(i).remove("read");
        RZYBaoActivity a = Robolectric.buildActivity(RZYBaoActivity.class).setup().get();
        a.findViewById(R.id.rzybao_listen).performClick();
        // Polls until the listen flow has started an activity. getNextStartedActivity then takes
        // that intent off the queue, so later peeks see only newer starts.
        Host.waitFor("the reply screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent rec = shadowOf(a).getNextStartedActivity();
        assertEquals(ListenDayrepRecordActivity.class.getName(), rec.getComponent().getClassName());
        // Recording permission is granted only after listening, ready for the recording screen
        // that the caller builds from the returned intent.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return rec;
    }

    @Test
    public void dayReportIsSpokenMarkedReadAndTheReplyUploaded() throws Exception {
        Intent rec = replyScreen();
        // The reply screen's "filename" extra holds the report id as a string, so it is parsed
        // before the read check.
        int id = Integer.parseInt(rec.getStringExtra("filename"));
        assertTrue(readBy01(id));
        assertEquals("您好，", sp.getString("welcome1", ""));

        // The reply count is taken before recording, so the wait below matches exactly one new
        // upload whatever earlier tests left in the store.
        int replies = FeaturesApi.store().list("dayrep_replies").length();
        ListenDayrepRecordActivity r = Robolectric.buildActivity(ListenDayrepRecordActivity.class, rec).setup().get();
        // Advancing the main looper by six seconds drives the screen's timer, which shows elapsed
        // time as mm:ss, so it reads "00:06".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("00:06", text(r, R.id.rdr_time));
        r.findViewById(R.id.rdr_stop).performClick();
        Host.waitFor("the reply upload", () -> FeaturesApi.store().list("dayrep_replies").length() == replies + 1);
        // The store appends, so the new reply sits at index replies. Its id is the report id as a
        // string and its part is "01".
        JSONObject sent = FeaturesApi.store().list("dayrep_replies").getJSONObject(replies);
        assertEquals("" + id, sent.getString("id"));
        assertEquals("01", sent.getString("part"));
        // The recording is stored at filepath + id + ".mp3". Its disappearance after sending shows
        // that an uploaded reply is not kept on the card.
        File reply = new File(rec.getStringExtra("filepath") + id + ".mp3");
        Host.waitFor("the sent reply removed", () -> !reply.exists());
    }

    @Test
    public void queuedReplyIsRefusedWithoutTheSession() throws Exception {
        // A queued reply is built by hand: a three-byte file named after report 2 in the dayrep
        // folder on external storage, and an upFile entry under key "0" with id 2.
        File dir = new File(Environment.getExternalStorageDirectory(), "belnetia/zzb/dayrep");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "2.mp3"))) {
            out.write(new byte[]{1, 2, 3});
        }
        // The "ssn" value is replaced before uploading, and the test expects the server to refuse
        // the request.
        sp.edit().putString("upFile", "{\"0\":{\"id\":2,\"title\":\"周报\"}}").putString("ssn", "ended").commit();
        int replies = FeaturesApi.store().list("dayrep_replies").length();
        UpAudioFileActivity a = Robolectric.buildActivity(UpAudioFileActivity.class).setup().get();
        a.findViewById(R.id.up_audio_btn).performClick();
        // The toast reports zero uploaded and one remaining, and the unchanged reply count
        // confirms that nothing reached the store.
        Host.waitFor("the refusal", () -> "已上传 0 个，剩余 1 个".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(replies, FeaturesApi.store().list("dayrep_replies").length());
    }

    @Test
    public void aSilentReplyIsDeleted() throws Exception {
        Intent rec = replyScreen();
        File reply = new File(rec.getStringExtra("filepath") + rec.getStringExtra("filename") + ".mp3");
        ListenDayrepRecordActivity r = Robolectric.buildActivity(ListenDayrepRecordActivity.class, rec).setup().get();
        // The clock is not advanced, so stopping as soon as the file exists leaves a reply of
        // almost no length. The screen must delete that file instead of keeping it.
        Host.waitFor("the recording", reply::exists);
        r.findViewById(R.id.rdr_stop).performClick();
        Host.waitFor("the silent reply removed", () -> !reply.exists());
    }

    @Test
    public void queuedReadStatusIsSentWhenOnline() throws Exception {
        // Report 2 is queued under key "0" with the ListenDayrep flag false. Building ListenDayrep
        // with only the activity must send the queue, leave "{}" behind and mark report 2 as read
        // by "01".
        sp.edit().putBoolean("ListenDayrep", false).putString("upDayrepStatus", "{\"0\":2}").commit();
        RZYBaoActivity a = Robolectric.buildActivity(RZYBaoActivity.class).setup().get();
        new ListenDayrep(a);
        Host.waitFor("the queue sent", () -> "{}".equals(sp.getString("upDayrepStatus", "")));
        assertTrue(readBy01(2));
    }

    /** 听日报 with every report unread again. */
    private RZYBaoActivity listening() throws Exception {
        JSONArray reports = FeaturesApi.store().list("dayreps");
        for (int i = 0; i < reports.length(); i++) reports.getJSONObject(i).remove("read");
        RZYBaoActivity a = Robolectric.buildActivity(RZYBaoActivity.class).setup().get();
        a.findViewById(R.id.rzybao_listen).performClick();
        return a;
    }

    @Test
    public void aReportOpenedByIdKeepsTheStoredReports() throws Exception {
        // The stored reports hold one entry for report 2. Opening report 1 by id must play it
        // without overwriting dayrepData, which is compared character for character once the reply
        // screen starts.
        String stored = "{\"0\":{\"id\":2,\"type\":\"dayrep\",\"title\":\"赵敏的日报。\",\"content\":\"{}\"}}";
        sp.edit().putString("dayrepData", stored).commit();
        RZYBaoActivity a = Robolectric.buildActivity(RZYBaoActivity.class).setup().get();
        new ListenDayrep(a, 1);
        Host.waitFor("the reply screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(stored, sp.getString("dayrepData", ""));
    }

    @Test
    public void aReadStatusTheServerRefusesStaysQueuedAndTheReportsPlay() throws Exception {
        // The server is expected to refuse a status for report 99. The entry must stay queued
        // exactly as stored, while the reports still play through to the reply screen.
        sp.edit().putString("upDayrepStatus", "{\"0\":99}").commit();
        replyScreen();
        assertEquals("{\"0\":99}", sp.getString("upDayrepStatus", ""));
    }

    @Test
    public void anUnreachableServerIsShownAsANetworkError() throws Exception {
        // The app reads zzb.URL as its server base. This local address is one the test expects to
        // be unreachable, so every request fails.
        System.setProperty("zzb.URL", "http://127.0.0.1:9");
        try {
            RZYBaoActivity a = listening();
            Host.waitFor("the welcome text's error", () -> "网络异常！".equals(ShadowToast.getTextOfLatestToast()));
            // Resetting clears the first toast, so the second wait can only match the error raised
            // by opening report 1.
            ShadowToast.reset();
            new ListenDayrep(a, 1);
            Host.waitFor("the report's error", () -> "网络异常！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Host.pointAtStandIn();
        }
    }

    @Test
    public void aReadStatusLostOnTheWayIsQueuedAndTheReplyRecorded() throws Exception {
        RZYBaoActivity a = listening();
        // Waiting until dayrepData holds the fetched reports means only the later read-status
        // request meets the unreachable server. That status is then queued for report 1 under key
        // "0".
        Host.waitFor("the reports", () -> sp.getString("dayrepData", "").contains("李强"));
        System.setProperty("zzb.URL", "http://127.0.0.1:9");
        try {
            Host.waitFor("the reply screen", () -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals("{\"0\":1}", sp.getString("upDayrepStatus", ""));
        } finally {
            Host.pointAtStandIn();
        }
    }

    @Test
    public void aReplyUploadLostOnTheWayIsQueuedAndTold() throws Exception {
        Intent rec = replyScreen();
        ListenDayrepRecordActivity r = Robolectric.buildActivity(ListenDayrepRecordActivity.class, rec).setup().get();
        // Recording runs for six seconds, as in the first reply test, before stopping starts the
        // upload that the unreachable server makes fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        System.setProperty("zzb.URL", "http://127.0.0.1:9");
        try {
            r.findViewById(R.id.rdr_stop).performClick();
            Host.waitFor("the failure told", () -> "无法连接网络，请您稍后手动上传。".equals(ShadowToast.getTextOfLatestToast()));
            // On failure the reply is queued in upFile under its report id, the same shape that
            // queuedReplyIsRefusedWithoutTheSession seeds by hand.
            assertTrue(sp.getString("upFile", "").contains("\"id\":" + rec.getStringExtra("filename")));
        } finally {
            Host.pointAtStandIn();
        }
    }

    /**
     * Opens the note list, presses sync and waits until the list has rows. The activity is
     * returned so callers can start screens from it.
     */
    private JiLuPaiActivity syncedNotes() {
        JiLuPaiActivity a = Robolectric.buildActivity(JiLuPaiActivity.class).setup().get();
        a.findViewById(R.id.jilupai_sync).performClick();
        ListView list = a.findViewById(R.id.jilupai_list);
        Host.waitFor("the synced notes", () -> list.getCount() > 0);
        return a;
    }

    @Test
    public void notesAreSyncedAndListed() {
        JiLuPaiActivity a = syncedNotes();
        ListView list = a.findViewById(R.id.jilupai_list);
        // populateItems lays out the list's rows, so findText can search their views and
        // getChildAt can reach them.
        shadowOf(list).populateItems();
        assertNotNull(HomeScreenTest.findText(list, "远航贸易拜访"));
        // Clicking the first row opens the look screen for that note. Its point list shows the
        // template answer, and the edit button is invisible for this note.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent look = shadowOf(a).getNextStartedActivity();
        Suji_LookActivity l = Robolectric.buildActivity(Suji_LookActivity.class, look).setup().get();
        ListView points = l.findViewById(R.id.suji_look_listview);
        shadowOf(points).populateItems();
        assertNotNull(HomeScreenTest.findText(points, "明确"));
        assertEquals(View.INVISIBLE, l.findViewById(R.id.sujiedit).getVisibility());

        // A second sync that brings nothing new must still finish, leaving the status text empty.
        a.findViewById(R.id.jilupai_sync).performClick();
        Host.waitFor("the sync to end with nothing new", () -> text(a, R.id.jilupai_status).isEmpty());
    }

    @Test
    public void noteIsWrittenViewedEditedAndDeleted() throws Exception {
        JiLuPaiActivity a = syncedNotes();
        a.findViewById(R.id.jilupai_new).performClick();
        SuJi_RecordActivity w = Robolectric.buildActivity(SuJi_RecordActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Child 1 of the items group is taken as the first template's spinner. Choosing position 1
        // gives the answer the look screen shows later.
        Spinner first = (Spinner) ((android.view.ViewGroup) w.findViewById(R.id.suji_record_items)).getChildAt(1);
        first.setSelection(1);
        ((TextView) w.findViewById(R.id.suji_record_title)).setText("蓝海电子回访");
        w.findViewById(R.id.suji_record_save).performClick();
        // Saving finishes the write screen straight away.
        assertTrue(w.isFinishing());

        // the server's notes changed since: the sync keeps the note written here
        FeaturesApi.store().obj("stamps").put("suji", FeaturesApi.store().obj("stamps").optLong("suji", 1) + 1);
        JiLuPaiActivity synced = Robolectric.buildActivity(JiLuPaiActivity.class).setup().get();
        synced.findViewById(R.id.jilupai_sync).performClick();
        Host.waitFor("the sync", () -> text(synced, R.id.jilupai_status).isEmpty());
        // a is rebound to the freshly synced list, so its rows reflect what the sync kept.
        a = synced;
        ListView list = a.findViewById(R.id.jilupai_list);
        shadowOf(list).populateItems();
        View row = HomeScreenTest.findText(list, "蓝海电子回访");
        // The position is worked out from the row's view, so the click opens this note and not
        // whatever sits first.
        int pos = list.getPositionForView(row);
        list.performItemClick(list.getChildAt(pos), pos, pos);
        Intent look = shadowOf(a).getNextStartedActivity();
        Suji_LookActivity l = Robolectric.buildActivity(Suji_LookActivity.class, look).setup().get();
        ListView points = l.findViewById(R.id.suji_look_listview);
        shadowOf(points).populateItems();
        assertNotNull(HomeScreenTest.findText(points, "模糊"));

        // Edit reopens SuJi_RecordActivity filled with the note. Setting the spinner back to
        // position 0 changes the answer, which a new look screen built from the same intent
        // reflects.
        l.findViewById(R.id.sujiedit).performClick();
        SuJi_RecordActivity e = Robolectric.buildActivity(SuJi_RecordActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
        assertEquals("蓝海电子回访", text(e, R.id.suji_record_title));
        ((Spinner) ((android.view.ViewGroup) e.findViewById(R.id.suji_record_items)).getChildAt(1)).setSelection(0);
        e.findViewById(R.id.suji_record_save).performClick();

        l = Robolectric.buildActivity(Suji_LookActivity.class, look).setup().get();
        points = l.findViewById(R.id.suji_look_listview);
        shadowOf(points).populateItems();
        assertNotNull(HomeScreenTest.findText(points, "明确"));
        l.findViewById(R.id.sujidel).performClick();
        // Delete asks for confirmation. Clicking the positive button and idling the looper runs
        // the deletion, after which the look screen finishes and a new list lacks the title.
        AlertDialog confirm = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(l.isFinishing());
        a = Robolectric.buildActivity(JiLuPaiActivity.class).setup().get();
        list = a.findViewById(R.id.jilupai_list);
        shadowOf(list).populateItems();
        assertNull(HomeScreenTest.findText(list, "蓝海电子回访"));
    }

    @Test
    public void recordingIsPlayed() throws Exception {
        SuLuPlayerActivity p = Robolectric.buildActivity(SuLuPlayerActivity.class, playerScreen()).setup().get();
        // Clicking play and idling the looper switches the label to the pause prompt.
        p.findViewById(R.id.sulu_mediaplayerimagebutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点击暂停播放", text(p, R.id.sulu_mediaplayertext));
    }

    @Test
    public void notesMissedWithoutTheCardComeWithTheNextSync() {
        // With the card removed, the sync still ends with an empty status and toasts the card
        // check. Remounting and syncing again must then list notes, so notes missed the first time
        // arrive with the next sync.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        JiLuPaiActivity a = Robolectric.buildActivity(JiLuPaiActivity.class).setup().get();
        a.findViewById(R.id.jilupai_sync).performClick();
        Host.waitFor("the sync", () -> text(a, R.id.jilupai_status).isEmpty());
        assertEquals("请检查SD卡", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        syncedNotes();
    }

    /** Writes a note titled title with the first template, from the list a. */
    private void writeNote(JiLuPaiActivity a, String title) {
        // No spinner is touched, so the template's initial choices are saved. The write screen's
        // finishing is not checked here.
        a.findViewById(R.id.jilupai_new).performClick();
        SuJi_RecordActivity w = Robolectric.buildActivity(SuJi_RecordActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((TextView) w.findViewById(R.id.suji_record_title)).setText(title);
        w.findViewById(R.id.suji_record_save).performClick();
    }

    /** Opens the first note titled title in a fresh list and deletes it; returns that list. */
    private JiLuPaiActivity deleteNote(String title) {
        // A fresh list is built, so notes written since the caller's list appear in it.
        JiLuPaiActivity a = Robolectric.buildActivity(JiLuPaiActivity.class).setup().get();
        ListView list = a.findViewById(R.id.jilupai_list);
        shadowOf(list).populateItems();
        int pos = list.getPositionForView(HomeScreenTest.findText(list, title));
        list.performItemClick(list.getChildAt(pos), pos, pos);
        Suji_LookActivity l = Robolectric.buildActivity(Suji_LookActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        l.findViewById(R.id.sujidel).performClick();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(l.isFinishing());
        // The returned list was laid out before the deletion, so it still shows the removed row.
        // aNoteDeletedSinceTheListWasShownClosesItsScreen relies on that.
        return a;
    }

    @Test
    public void deletingANoteKeepsAnotherOfTheSameTitle() {
        // Two notes share one title, and deleting one must leave the other, so deletion targets a
        // single note rather than every note with that title.
        JiLuPaiActivity a = syncedNotes();
        writeNote(a, "蓝海电子回访");
        writeNote(a, "蓝海电子回访");
        deleteNote("蓝海电子回访");
        ListView list = Robolectric.buildActivity(JiLuPaiActivity.class).setup().get().findViewById(R.id.jilupai_list);
        shadowOf(list).populateItems();
        assertNotNull(HomeScreenTest.findText(list, "蓝海电子回访"));
    }

    @Test
    public void aNoteDeletedSinceTheListWasShownClosesItsScreen() {
        writeNote(syncedNotes(), "蓝海电子回访");
        JiLuPaiActivity stale = deleteNote("蓝海电子回访");
        ListView list = stale.findViewById(R.id.jilupai_list);
        int pos = list.getPositionForView(HomeScreenTest.findText(list, "蓝海电子回访"));
        // The stale row points at a note that no longer exists. The look screen it opens must
        // finish itself at once.
        list.performItemClick(list.getChildAt(pos), pos, pos);
        Suji_LookActivity l = Robolectric.buildActivity(Suji_LookActivity.class, shadowOf(stale).getNextStartedActivity()).setup().get();
        assertTrue(l.isFinishing());
    }

    /** The player screen of a 3 s recording, opened from the list. */
    private Intent playerScreen() throws Exception {
        // An empty file in the sulu folder is registered with ShadowMediaPlayer as lasting 3000 ms
        // with no preparation delay, so the shadow player supplies the length and the content is
        // never read. The list shows the file by name, and clicking its row yields the player
        // intent.
        File dir = new File(Environment.getExternalStorageDirectory(), "belnetia/zzb/sulu");
        dir.mkdirs();
        File f = new File(dir, "周会.mp3");
        new FileOutputStream(f).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        JiLuPaiActivity a = Robolectric.buildActivity(JiLuPaiActivity.class).setup().get();
        ListView list = a.findViewById(R.id.jilupai_list);
        shadowOf(list).populateItems();
        int pos = list.getPositionForView(HomeScreenTest.findText(list, "周会.mp3"));
        list.performItemClick(list.getChildAt(pos), pos, pos);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void playbackStopsWhenThePlayerScreenCloses() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener collects each player's shadow in creation order, so index 0 belongs
        // to the first screen and index 1 to the next player made.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        Intent play = playerScreen();
        ActivityController<SuLuPlayerActivity> up = Robolectric.buildActivity(SuLuPlayerActivity.class, play).setup();
        up.get().findViewById(R.id.sulu_mediaplayerimagebutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isReallyPlaying());
        // Home finishes the screen. Driving it through pause, stop and destroy must release the
        // player, leaving it in END.
        shadowOf(up.get()).clickMenuItem(android.R.id.home);
        assertTrue(up.get().isFinishing());
        up.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        ActivityController<SuLuPlayerActivity> turned = Robolectric.buildActivity(SuLuPlayerActivity.class, play).setup();
        turned.get().findViewById(R.id.sulu_mediaplayerimagebutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating while playing, as a configuration change does, must also end the player that
        // was in use.
        turned.recreate();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void playingTimesAreNotShiftedByAHalfHourZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // India's zone is offset by a half hour. The checks require 1.5 s of playback to read
        // "00:01" and the 3 s length to read "00:03", whereas formatting durations as clock times
        // in this zone would add 30 to the minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            SuLuPlayerActivity p = Robolectric.buildActivity(SuLuPlayerActivity.class, playerScreen()).setup().get();
            p.findViewById(R.id.sulu_mediaplayerimagebutton).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertEquals("00:01", text(p, R.id.currentTime));
            assertEquals("00:03", text(p, R.id.countTime));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void shakeIsRecordedAndListed() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(acc);
        ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        float g = SensorManager.GRAVITY_EARTH;
        // The first event reports gravity only, and the second adds a large sideways value. That
        // pair must give exactly one row in the shake provider and one in the list.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0, 0, g}).build());
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{25f, 0, g}).build());
        assertEquals(1, app.getContentResolver().query(BaseContentProvider.SHAKE_DATA_URI, null, null, null, null).getCount());
        assertEquals(1, ((ListView) a.findViewById(R.id.shake_list)).getCount());
    }
}
