/*
 * Shows the settings screen for one Loop passed in the launching intent, titled with its name and
 * with an up arrow that closes it. onCreate queries the loops provider for that loop's row through
 * LoopSettingsPresenter and maps each cursor to a Loop with CursorToLoopMapper inside
 * CursorMapOperator. It hands the results to LoopSettingsBinder on the main thread. The two inner
 * seek bar listeners are created by the binder. They keep a zero-based progress but show and store
 * a one-based count, and they write through DbOperationsIntentService only when the user lets go
 * of the bar. The subscription made in onCreate is released in onDestroy.
 */
package com.zenvito.drumgenius.main;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenvito.drumgenius.R;
import com.zenvito.drumgenius.db.DrumContentProvider;
import com.zenvito.drumgenius.service.DbOperationsIntentService;

import schema.LoopTable;
import model.Loop;
import reactive.CursorMapOperator;
import reactive.LoopSettingsPresenter;
import base.ThemedActivity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class LoopSettingsActivity extends ThemedActivity {
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry a Loop under "extra_loop". The title and the selection
		// argument both dereference it, so without that extra onCreate throws a
		// NullPointerException at the title line.
		final Loop loop = getIntent().getParcelableExtra("extra_loop");

		setContentView(R.layout.activity_loop_settings);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(loop.name);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		presenter = new LoopSettingsPresenter(getContentResolver());
		String itemSelection = "loops.id=?";
		// The id is bound as a selection argument and not built into the selection text, so id 42
		// gives "loops.id=?" with the argument {"42"}.
		String[] selectionArgs = {Long.toString(loop.id)};

		final Observable<Cursor> query = presenter.query(DrumContentProvider.LOOPS_URI, LoopTable.PROJECTION, itemSelection, selectionArgs, null);

		final CursorToLoopMapper mapper = new CursorToLoopMapper();

		// observeOn moves delivery to the main thread because the binder touches views. The
		// subscription is kept in a field so that onDestroy can end it.
		subscription = query.lift(new CursorMapOperator<>(mapper)).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoopSettingsBinder(this));
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		// The field is assigned in onCreate, so this relies on onCreate having completed.
		// Unsubscribing stops further Loops from reaching the binder once the screen is torn down.
		subscription.unsubscribe();
	}

	public LoopSettingsPresenter presenter;
	public Subscription subscription;

	public final class MinutesSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		public final TextView label;
		public final Loop loop;
		/**
		 * This is the zero-based bar position. The minute count is progress + 1, so a loop set to
		 * 5 minutes starts at progress 4.
		 */
		public int progress;

		public MinutesSeekBarListener(TextView label, Loop loop) {
			this.label = label;
			this.loop = loop;
			this.progress = loop.playMinutes - 1;
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (!fromUser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			this.progress = progress;
			// Only the label follows the drag; nothing is stored until the touch ends.
			final String minutes = getResources().getQuantityString(R.plurals.play_minutes, progress + 1, progress + 1);
			label.setText(minutes);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {}

		/**
		 * The write happens once, on release, and only when the count differs from the loop given
		 * at construction. For example, a 5-minute loop released at progress 5 sends 6, and the
		 * service stores that value with play mode 2.
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (loop.playMinutes != progress + 1) {
				final String minutes = getResources().getQuantityString(R.plurals.play_minutes, progress + 1, progress + 1);
				label.setText(minutes);
				DbOperationsIntentService.setMinutes(seekBar.getContext(), loop, progress + 1);
			}
		}
	}

	public final class TimesSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		public final TextView label;
		public final Loop loop;
		public int progress;

		public TimesSeekBarListener(TextView label, Loop loop) {
			this.label = label;
			this.loop = loop;
			this.progress = loop.playTimes - 1;
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (!fromUser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			this.progress = progress;
			final String times = getResources().getQuantityString(R.plurals.play_times, progress + 1, progress + 1);
			label.setText(times);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// This follows the same rule as the minutes listener. The handler for setNumTimes also
			// sets the loop to play mode 1.
			if (loop.playTimes != progress + 1) {
				final String times = getResources().getQuantityString(R.plurals.play_times, progress + 1, progress + 1);
				label.setText(times);
				DbOperationsIntentService.setNumTimes(seekBar.getContext(), loop, progress + 1);
			}
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Because finish itself is overridden, the slide-out animation runs whenever this activity
	 * closes through finish, including the up-arrow case above.
	 */
	@Override
	public final void finish() {
		super.finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
}
