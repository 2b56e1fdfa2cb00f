package schema;

import android.database.Cursor;

import model.Loop;

public final class LoopTable {
	// A loop with no settings row reads as play mode 0, 1 time, 1 minute, no count-in, "NO"
	public static final String[] PROJECTION = {"loops.id", "loops.name", "IFNULL(play_mode, 0)", "IFNULL(play_times, 1)", "IFNULL(play_minutes, 1)",
			"IFNULL(count_in, 0)", "IFNULL(count_in_x2, 0)", "IFNULL(fav, 'NO')", "IFNULL(dwn, 'NO')"};

	/**
	 * The indexes follow PROJECTION's order, so reordering either one breaks the other; only 1
	 * reads as true for count-in.
	 */
	public static Loop fromCursor(Cursor c) {
		final Loop loop = new Loop();
		loop.id = c.getLong(0);
		loop.name = c.getString(1);
		loop.playMode = c.getInt(2);
		loop.playTimes = c.getInt(3);
		loop.playMinutes = c.getInt(4);
		loop.countIn = c.getInt(5) == 1;
		loop.countInX2 = c.getInt(6) == 1;
		loop.favorite = c.getString(7);
		loop.downloaded = c.getString(8);
		return loop;
	}
}
