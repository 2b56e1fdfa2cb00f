/*
 * Tests a service that stores loop settings (bpm, pitch, clave, favourite, downloaded flag)
 * through the loops content provider and counts downloads in the default shared preferences. Each
 * test queues intents, either through the service's static helpers or as raw actions with extras,
 * then calls runStartedServices to process them. Only after that does it check the stored values
 * through queries, loop lookups or preferences.
 */
package com.zenvito.drumgenius.service;

import static com.zenvito.drumgenius.Host.app;
import static com.zenvito.drumgenius.Host.loop;
import static com.zenvito.drumgenius.Host.query;
import static com.zenvito.drumgenius.Host.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.zenvito.drumgenius.R;
import com.zenvito.drumgenius.db.DrumContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import model.Loop;

@RunWith(RobolectricTestRunner.class)
public class DbOperationsIntentServiceTest {

    /**
     * Sends an action with one boolean extra, for cases these tests cover without a static helper,
     * such as setting clave or only one of the favourite and downloaded flags.
     */
    public static void start(String action, Loop loop, String key, boolean value) {
        app().startService(new Intent(app(), DbOperationsIntentService.class).setAction(action).putExtra("loop", loop).putExtra(key, value));
    }

    @Test
    public void storesBpmPitchAndClave() {
        DbOperationsIntentService.setBpm(app(), loop(1), 120);
        DbOperationsIntentService.setPitch(app(), loop(2), 1.5f);
        start("actionsetclave", loop(2), "clave", true);
        app().startService(new Intent(app(), DbOperationsIntentService.class).setAction("actionsetbpmandpitch").putExtra("loop", loop(3))
                .putExtra("bpm", 90).putExtra("pitch", 0.5f));
        // One run processes every intent queued so far, and the count of four matches the four
        // starts above.
        assertEquals(4, runStartedServices());

        try (Cursor c = query(1, "bpmpref")) {
            assertEquals(120, c.getInt(0));
        }
        // Loop 2 received both a pitch intent and a clave intent, and both values land in its
        // single row; the true clave value reads back as 1.
        try (Cursor c = query(2, "pitchpref", "clavepref")) {
            assertEquals(1.5f, c.getFloat(0), 0);
            assertEquals(1, c.getInt(1));
        }
        try (Cursor c = query(3, "bpmpref", "pitchpref")) {
            assertEquals(90, c.getInt(0));
            assertEquals(0.5f, c.getFloat(1), 0);
        }
    }

    @Test
    public void insertsTheSettingsRowThenUpdatesIt() {
        // Two bpm writes to the same loop must leave a single row holding the later value, 110,
        // rather than a second row or 100.
        DbOperationsIntentService.setBpm(app(), loop(2), 100);
        DbOperationsIntentService.setBpm(app(), loop(2), 110);
        DbOperationsIntentService.setPitch(app(), loop(2), 2f);
        runStartedServices();
        try (Cursor c = app().getContentResolver().query(DrumContentProvider.LOOPS_URI, new String[]{"bpmpref", "pitchpref"},
                "loop_settings._id=?", new String[]{"2"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(110, c.getInt(0));
            assertEquals(2f, c.getFloat(1), 0);
        }
    }

    @Test
    public void notifiesAnOpenLoopsCursorOfAChange() {
        // This is a one-element array because the anonymous observer can only capture an
        // effectively final local.
        final boolean[] changed = {false};
        try (Cursor c = query(1, "bpmpref")) {
            c.registerContentObserver(new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    changed[0] = true;
                }
            });
            // The write runs while the cursor is still open, so the observer is still registered
            // when the change is reported.
            DbOperationsIntentService.setBpm(app(), loop(1), 120);
            runStartedServices();
        }
        assertTrue(changed[0]);
    }

    @Test
    public void storesFavouriteAndDownloaded() {
        DbOperationsIntentService.setFavorite(app(), loop(3), true);
        runStartedServices();
        assertEquals("YES", loop(3).favorite);

        // Not a favourite: the update leaves the stored favourite alone
        start("actionsetfavoriteanddownloaded", loop(3), "dwn", true);
        runStartedServices();
        assertEquals("YES", loop(3).favorite);
        assertTrue(loop(3).isDownloaded());

        // Both intents run in the same batch: loop 3 loses its favourite, loop 1 gains one, and
        // loop 1 stays not downloaded because only the fav extra was sent.
        DbOperationsIntentService.setFavorite(app(), loop(3), false);
        start("actionsetfavoriteanddownloaded", loop(1), "fav", true);
        runStartedServices();
        assertEquals("NO", loop(3).favorite);
        assertEquals("YES", loop(1).favorite);
        assertFalse(loop(1).isDownloaded());
    }

    @Test
    public void countsDownloadsOnlyOnceSetAndForLoopsNotDownloaded() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app());
        final String key = app().getString(R.string.SONGS_DOWNLOADED);

        // With no stored count, marking a download leaves the key absent rather than creating it.
        start("actionsetfavoriteanddownloaded", loop(1), "dwn", true);
        runStartedServices();
        assertFalse(preferences.contains(key));

        preferences.edit().putInt(key, 4).commit();
        // Loop 2 was not downloaded, so the stored 4 becomes 5.
        start("actionsetfavoriteanddownloaded", loop(2), "dwn", true);
        runStartedServices();
        assertEquals(5, preferences.getInt(key, 0));

        // Loop 1 was already marked downloaded by the first start, so the count stays at 5.
        start("actionsetfavoriteanddownloaded", loop(1), "dwn", true);
        runStartedServices();
        assertEquals(5, preferences.getInt(key, 0));
    }
}
