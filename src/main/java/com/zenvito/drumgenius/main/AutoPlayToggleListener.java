/*
 * Saves the auto-play switch state as the AUTOPLAY boolean in the default shared preferences of
 * the binder's activity, through apply rather than the database.
 */
package com.zenvito.drumgenius.main;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

public final class AutoPlayToggleListener implements CompoundButton.OnCheckedChangeListener {
	public final LoopSettingsBinder binder;

	public AutoPlayToggleListener(LoopSettingsBinder binder) {
		this.binder = binder;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PreferenceManager.getDefaultSharedPreferences(binder.activity).edit().putBoolean("AUTOPLAY", isChecked).apply();
	}
}
