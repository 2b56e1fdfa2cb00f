/*
 * Wraps SharedPreferences for reading ints, and through the inner Editor for chained int writes
 * that are saved synchronously.
 */
package prefs;

import android.content.SharedPreferences;

public class KeyValueStore {
	public final SharedPreferences preferences;

	public KeyValueStore(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public class Editor {
		/**
		 * Each Editor opens its own SharedPreferences editor when created. Nothing is saved until
		 * commit, which returns false if the write fails.
		 */
		public final SharedPreferences.Editor editor = preferences.edit();

		public Editor putInt(String key, int value) {
			editor.putInt(key, value);
			return this;
		}

		public boolean commit() {
			return editor.commit();
		}
	}
}
