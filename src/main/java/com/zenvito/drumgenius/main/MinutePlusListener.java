/*
 * When clicked, asks DbOperationsIntentService to store one minute more for the loop while the
 * count is at most the seek bar's max.
 */
package com.zenvito.drumgenius.main;

import android.view.View;
import android.widget.SeekBar;

import com.zenvito.drumgenius.service.DbOperationsIntentService;

import model.Loop;

public final class MinutePlusListener implements View.OnClickListener {
	public final SeekBar seekBar;
	public final Loop loop;

	public MinutePlusListener(SeekBar seekBar, Loop loop) {
		this.seekBar = seekBar;
		this.loop = loop;
	}

	@Override
	public void onClick(View view) {
		// The value stays between 1 and the seek bar's last position (progress + 1)
		if (loop.playMinutes <= seekBar.getMax()) {
			// For example, with a max of 10, a count of 10 becomes 11, the seek bar's last
			// position, and at 11 the click does nothing.
			DbOperationsIntentService.setMinutes(view.getContext(), loop, loop.playMinutes + 1);
		}
	}
}
