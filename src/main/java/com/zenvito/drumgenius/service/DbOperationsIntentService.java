/*
 * Persists single-field changes to a loop's row through DrumContentProvider, off the caller's
 * thread. The static helpers build an explicit intent carrying an action string, the Loop under
 * "loop" and the new value, then start this service. onHandleIntent matches the action and writes
 * the value for that loop's id. Each branch first tries an insert keyed by _id. When the provider
 * returns no URI, the branch removes _id and updates the row with that id instead. IntentService
 * handles intents one at a time in arrival order, so repeated edits land in the order they were
 * sent.
 */
package com.zenvito.drumgenius.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zenvito.drumgenius.R;
import com.zenvito.drumgenius.db.DrumContentProvider;

import prefs.KeyValueStore;
import prefs.SharedPrefsStore;

import model.Loop;

public class DbOperationsIntentService extends IntentService {

    public static final int NO_FLAGS = 0;

    public DbOperationsIntentService() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("DbOperationsIntentService");
    }

    /**
     * This only queues the write: the call returns at once, and the database changes later on the
     * service's worker thread.
     */
    public static void setBpm(Context context, Loop entry, int value) {
        Intent performSetBpm = new Intent(context, DbOperationsIntentService.class);
        performSetBpm.setAction("actionsetbpm");
        performSetBpm.putExtra("loop", entry);
        performSetBpm.putExtra("bpm", value);
        context.startService(performSetBpm);
    }

    /**
     * The pitch travels as a float extra and is read back with getFloatExtra, which falls back to
     * 0 when the extra is absent.
     */
    public static void setPitch(Context context, Loop entry, float value) {
        Intent performSetPitch = new Intent(context, DbOperationsIntentService.class);
        performSetPitch.setAction("actionsetpitch");
        performSetPitch.putExtra("loop", entry);
        performSetPitch.putExtra("pitch", value);
        context.startService(performSetPitch);
    }

    /**
     * The three play-mode helpers send only the loop. The branch that handles each one writes a
     * fixed mode number: 0, 1 or 2.
     */
    public static void setPlayModeInfinitely(Context context, Loop loop) {
        Intent setPlayModeInfinitely = new Intent(context, DbOperationsIntentService.class);
        setPlayModeInfinitely.setAction("actionsetplaymodeinfinitely");
        setPlayModeInfinitely.putExtra("loop", loop);
        context.startService(setPlayModeInfinitely);
    }

    public static void setPlayModeNumTimes(Context context, Loop loop) {
        Intent setPlayModeNumTimes = new Intent(context, DbOperationsIntentService.class);
        setPlayModeNumTimes.setAction("actionsetplaymodenumtimes");
        setPlayModeNumTimes.putExtra("loop", loop);
        context.startService(setPlayModeNumTimes);
    }

    public static void setPlayModeMinutes(Context context, Loop loop) {
        Intent setPlayModeMinutes = new Intent(context, DbOperationsIntentService.class);
        setPlayModeMinutes.setAction("actionsetplaymodeminutes");
        setPlayModeMinutes.putExtra("loop", loop);
        context.startService(setPlayModeMinutes);
    }

    /**
     * The handler also sets play_mode to 1 in the same write, so choosing a count selects the
     * count mode too.
     */
    public static void setNumTimes(Context context, Loop loop, int value) {
        Intent setNumTimes = new Intent(context, DbOperationsIntentService.class);
        setNumTimes.setAction("actionsetnumtimes");
        setNumTimes.putExtra("loop", loop);
        setNumTimes.putExtra("times", value);
        context.startService(setNumTimes);
    }

    /**
     * The handler also sets play_mode to 2 in the same write, so choosing a minute count selects
     * the minutes mode.
     */
    public static void setMinutes(Context context, Loop loop, int value) {
        Intent setMinutes = new Intent(context, DbOperationsIntentService.class);
        setMinutes.setAction("actionsetminutes");
        setMinutes.putExtra("loop", loop);
        setMinutes.putExtra("minutes", value);
        context.startService(setMinutes);
    }

    public static void setCountIn(Context context, Loop loop, boolean value) {
        Intent setCountIn = new Intent(context, DbOperationsIntentService.class);
        setCountIn.setAction("actionsetcountin");
        setCountIn.putExtra("loop", loop);
        setCountIn.putExtra("countIn", value);
        context.startService(setCountIn);
    }

    /**
     * This uses the same "countIn" extra key as setCountIn. The two are told apart only by action,
     * and this one's handler writes count_in_x2.
     */
    public static void setCountInX2(Context context, Loop loop, boolean value) {
        Intent setCountInX2 = new Intent(context, DbOperationsIntentService.class);
        setCountInX2.setAction("actionsetcountinx2");
        setCountInX2.putExtra("loop", loop);
        setCountInX2.putExtra("countIn", value);
        context.startService(setCountInX2);
    }

    /**
     * The favourite flag travels under "fav", the same key the favourite-and-downloaded branch
     * reads.
     */
    public static void setFavorite(Context context, Loop entry, boolean favorite) {
        Intent setFavorite = new Intent(context, DbOperationsIntentService.class);
        setFavorite.setAction("actionsetfavorite");
        setFavorite.putExtra("loop", entry);
        setFavorite.putExtra("fav", favorite);
        context.startService(setFavorite);
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        // A null intent, or one without an action, is dropped with no write.
        if (intent == null)
            return;

        if (intent.getAction() == null)
            return;

        final String action = intent.getAction();

        if ("actionsetbpm".equals(action)) {
            // The loop extra must be present, because loop.id is read without a check here and in
            // every branch below.
            final Loop loop = intent.getParcelableExtra("loop");
            // A missing bpm extra falls back to 0, and that 0 is stored as is.
            final int bpm = intent.getIntExtra("bpm", 0);

            final long loopId = loop.id;

            final ContentResolver contentResolver = getContentResolver();
            final ContentValues contentValues = new ContentValues();

            // _id goes into the values so that an insert creates the row under this loop's own id.
            contentValues.put("_id", loopId);
            contentValues.put("bpmpref", bpm);

            // Try to insert a new row; if that fails, update the existing one
            final Uri uri = contentResolver.insert(DrumContentProvider.LOOP_URI, contentValues);

            if (uri == null) {
                // _id is taken out before the update so that only the preference column changes.
                // The row is found through the selection; for example, id 7 becomes the argument
                // "7".
                contentValues.remove("_id");

                contentResolver.update(DrumContentProvider.LOOP_URI, contentValues, "_id=?", new String[]{loopId + ""});
            }
        } else if ("actionsetpitch".equals(action)) {
            final Loop loop = intent.getParcelableExtra("loop");
            final float pitch = intent.getFloatExtra("pitch", 0);

            final long loopId = loop.id;

            final ContentResolver contentResolver = getContentResolver();
            final ContentValues contentValues = new ContentValues();

            contentValues.put("_id", loopId);
            contentValues.put("pitchpref", pitch);

            final Uri uri = contentResolver.insert(DrumContentProvider.LOOP_URI, contentValues);

            if (uri == null) {
                contentValues.remove("_id");

                contentResolver.update(DrumContentProvider.LOOP_URI, contentValues, "_id=?", new String[]{loopId + ""});
            }
        } else if ("actionsetbpmandpitch".equals(action)) {
            // bpm and pitch travel in one intent and are written in one insert or update, so both
            // change together.
            final Loop loop = intent.getParcelableExtra("loop");
            final int bpm = intent.getIntExtra("bpm", 0);
            final float pitch = intent.getFloatExtra("pitch", 0);

            final long loopId = loop.id;

            final ContentResolver contentResolver = getContentResolver();
            final ContentValues contentValues = new ContentValues();

            contentValues.put("_id", loopId);
            contentValues.put("bpmpref", bpm);
            contentValues.put("pitchpref", pitch);

            final Uri uri = contentResolver.insert(DrumContentProvider.LOOP_URI, contentValues);

            if (uri == null) {
                contentValues.remove("_id");

                contentResolver.update(DrumContentProvider.LOOP_URI, contentValues, "_id=?", new String[]{loopId + ""});
            }
        } else if ("actionsetclave".equals(action)) {
            final Loop loop = intent.getParcelableExtra("loop");
            final boolean clave = intent.getBooleanExtra("clave", false);

            final long loopId = loop.id;

            final ContentResolver contentResolver = getContentResolver();
            final ContentValues contentValues = new ContentValues();

            contentValues.put("_id", loopId);
            // The boolean is stored as 1 or 0, as are the count-in columns below.
            contentValues.put("clavepref", clave ? 1 : 0);

            final Uri uri = contentResolver.insert(DrumContentProvider.LOOP_URI, contentValues);

            if (uri == null) {
                contentValues.remove("_id");

                contentResolver.update(DrumContentProvider.LOOP_URI, contentValues, "_id=?", new String[]{loopId + ""});
            }
        } else if ("actionsetplaymodeinfinitely".equals(action)) {
            final Loop loop = intent.getParcelableExtra("loop");

            final long loopId = loop.id;

            final ContentResolver contentResolver = getContentResolver();
            final ContentValues contentValues = new ContentValues();

            contentValues.put("_id", loopId);
            // 0 is the infinite-play number that LoopSettingsBinder checks for its first mode
            // switch.
            contentValues.put("play_mode", 0);

            final Uri uri = contentResolver.insert(DrumContentProvider.LOOP_URI, contentValues);

            if (uri == null) {
                contentValues.remove("_id");

                contentResolver.update(DrumContentProvider.LOOP_URI, contentValues, "_id=?", new String[]{loopId + ""});
            }
        } else if ("actionsetplaymodenumtimes".equals(action)) {
            final Loop loop = intent.getParcelableExtra("loop");

            final long loopId = loop.id;

            final ContentResolver contentResolver = getContentResolver();
            final ContentValues contentValues = new ContentValues();

            contentValues.put("_id", loopId);
            // 1 is the count mode; play_times itself is left as it was.
            contentValues.put("play_mode", 1);

            final Uri uri = contentResolver.insert(DrumContentProvider.LOOP_URI, contentValues);

            if (uri == null) {
                contentValues.remove("_id");

                contentResolver.update(DrumContentProvider.LOOP_URI, contentValues, "_id=?", new String[]{loopId + ""});
            }
        } else if ("actionsetplaymodeminutes".equals(action)) {
            final Loop loop = intent.getParcelableExtra("loop");

            final long loopId = loop.id;

            final ContentResolver contentResolver = getContentResolver();
            final ContentValues contentValues = new ContentValues();

            contentValues.put("_id", loopId);
            // 2 is the minutes mode; play_minutes itself is left as it was.
            contentValues.put("play_mode", 2);

            final Uri uri = contentResolver.insert(DrumContentProvider.LOOP_URI, contentValues);

            if (uri == null) {
                contentValues.remove("_id");

                contentResolver.update(DrumContentProvider.LOOP_URI, contentValues, "_id=?", new String[]{loopId + ""});
            }
        } else if ("actionsetnumtimes".equals(action)) {
            final Loop loop = intent.getParcelableExtra("loop");
            // The default is 1 when the extra is absent, which is the smallest count a seek bar at
            // progress 0 produces.
            final int times = intent.getIntExtra("times", 1);

            final long loopId = loop.id;

            final ContentResolver contentResolver = getContentResolver();
            final ContentValues contentValues = new ContentValues();

            contentValues.put("_id", loopId);
            contentValues.put("play_times", times);
            // The mode is written in the same insert or update as the count, so the two cannot
            // disagree after this branch.
            contentValues.put("play_mode", 1);

            final Uri uri = contentResolver.insert(DrumContentProvider.LOOP_URI, contentValues);

            if (uri == null) {
                contentValues.remove("_id");

                contentResolver.update(DrumContentProvider.LOOP_URI, contentValues, "_id=?", new String[]{loopId + ""});
            }
        } else if ("actionsetminutes".equals(action)) {
            final Loop loop = intent.getParcelableExtra("loop");
            final int minutes = intent.getIntExtra("minutes", 1);

            final long loopId = loop.id;

            final ContentResolver contentResolver = getContentResolver();
            final ContentValues contentValues = new ContentValues();

            contentValues.put("_id", loopId);
            contentValues.put("play_minutes", minutes);
            // As with the count branch, the minute value and mode 2 go out in one write.
            contentValues.put("play_mode", 2);

            final Uri uri = contentResolver.insert(DrumContentProvider.LOOP_URI, contentValues);

            if (uri == null) {
                contentValues.remove("_id");

                contentResolver.update(DrumContentProvider.LOOP_URI, contentValues, "_id=?", new String[]{loopId + ""});
            }
        } else if ("actionsetcountin".equals(action)) {
            final Loop loop = intent.getParcelableExtra("loop");
            final boolean countIn = intent.getBooleanExtra("countIn", false);

            final long loopId = loop.id;

            final ContentResolver contentResolver = getContentResolver();
            final ContentValues contentValues = new ContentValues();

            contentValues.put("_id", loopId);
            // count_in holds 1 or 0, which the binder reads back as the loop's countIn flag.
            contentValues.put("count_in", countIn ? 1 : 0);

            final Uri uri = contentResolver.insert(DrumContentProvider.LOOP_URI, contentValues);

            if (uri == null) {
                contentValues.remove("_id");

                contentResolver.update(DrumContentProvider.LOOP_URI, contentValues, "_id=?", new String[]{loopId + ""});
            }
        } else if ("actionsetcountinx2".equals(action)) {
            final Loop loop = intent.getParcelableExtra("loop");
            // This reads the "countIn" key that setCountInX2 fills and stores the value in
            // count_in_x2.
            final boolean countIn = intent.getBooleanExtra("countIn", false);

            final long loopId = loop.id;

            final ContentResolver contentResolver = getContentResolver();
            final ContentValues contentValues = new ContentValues();

            contentValues.put("_id", loopId);
            contentValues.put("count_in_x2", countIn ? 1 : 0);

            final Uri uri = contentResolver.insert(DrumContentProvider.LOOP_URI, contentValues);

            if (uri == null) {
                contentValues.remove("_id");

                contentResolver.update(DrumContentProvider.LOOP_URI, contentValues, "_id=?", new String[]{loopId + ""});
            }
        } else if ("actionsetfavoriteanddownloaded".equals(action)) {
            final Loop loop = intent.getParcelableExtra("loop");
            final boolean favorite = intent.getBooleanExtra("fav", false);
            final boolean downloaded = intent.getBooleanExtra("dwn", false);

            // The SONGS_DOWNLOADED counter is raised only for a loop not already marked
            // downloaded, and only when a value has been stored. The default Integer.MAX_VALUE is
            // treated as unset and left alone, which also keeps the + 1 from overflowing. A stored
            // 3, for example, becomes 4.
            if (!loop.isDownloaded()) {
                final KeyValueStore store = new SharedPrefsStore(this, PreferenceManager.getDefaultSharedPreferences(this));
                final int songCounter = store.getInt(getString(R.string.SONGS_DOWNLOADED), Integer.MAX_VALUE);
                if (songCounter < Integer.MAX_VALUE) {
                    final KeyValueStore.Editor editor = store.new Editor();
                    editor.putInt(getString(R.string.SONGS_DOWNLOADED), songCounter + 1);
                    editor.commit();
                }
            }

            final long loopId = loop.id;

            final ContentResolver contentResolver = getContentResolver();
            final ContentValues contentValues = new ContentValues();

            contentValues.put("_id", loopId);
            // fav and dwn are stored as the strings YES or NO, not as 1 or 0 like the other flags.
            contentValues.put("fav", favorite ? "YES" : "NO");
            contentValues.put("dwn", downloaded ? "YES" : "NO");

            final Uri uri = contentResolver.insert(DrumContentProvider.LOOP_URI, contentValues);

            if (uri == null) {
                contentValues.remove("_id");

                // When the loop is not being made a favourite, fav is dropped from the update.
                // That way an existing favourite mark is kept and only dwn changes.
                if (!favorite) {
                    contentValues.remove("fav");
                    loop.downloaded = downloaded ? "YES" : "NO";
                } else {
                    loop.favorite = "YES";
                    loop.downloaded = downloaded ? "YES" : "NO";
                }

                contentResolver.update(DrumContentProvider.LOOP_URI, contentValues, "_id=?", new String[]{loopId + ""});
            }
        } else if ("actionsetfavorite".equals(action)) {
            final Loop loop = intent.getParcelableExtra("loop");
            final boolean favorite = intent.getBooleanExtra("fav", false);

            final long loopId = loop.id;

            final ContentResolver contentResolver = getContentResolver();
            final ContentValues contentValues = new ContentValues();

            contentValues.put("_id", loopId);
            // Unlike the branch above, this one writes NO through the update as well, so clearing
            // a favourite does reach the row.
            contentValues.put("fav", favorite ? "YES" : "NO");

            final Uri uri = contentResolver.insert(DrumContentProvider.LOOP_URI, contentValues);

            if (uri == null) {
                contentValues.remove("_id");

                contentResolver.update(DrumContentProvider.LOOP_URI, contentValues, "_id=?", new String[]{loopId + ""});
            }
        }
    }
}
