/*
 * A KeyValueStore that also keeps a Context next to the preferences, with no behaviour of its own.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore extends KeyValueStore {
	public final Context context;

	public SharedPrefsStore(Context context, SharedPreferences preferences) {
		super(preferences);
		this.context = context;
	}
}
