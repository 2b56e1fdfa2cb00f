/*
 * Turns ContentResolver queries into a live Observable. Each subscriber gets its own io worker and
 * ContentObserver; a first query runs on subscribe, and every change notification on the uri or a
 * uri below it schedules another. Unsubscribing stops the worker and unregisters the observer.
 * Cursors are emitted open, and closing them is left to whoever consumes them, such as
 * CursorMapOperator.
 */
package reactive;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public final class LoopSettingsPresenter {
	public final ContentResolver contentResolver;

	public LoopSettingsPresenter(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	// Emits a Cursor when subscribed and again each time the uri is notified, querying off the main thread
	public Observable<Cursor> query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		return Observable.create(new Observable.OnSubscribe<Cursor>() {
			@Override
			public void call(final Subscriber<? super Cursor> subscriber) {
				// A worker runs the actions scheduled on it one at a time and in order, so one
				// subscriber never gets overlapping queries.
				final Scheduler.Worker worker = Schedulers.io().createWorker();
				final Action0 query = new Action0() {
					@Override
					public void call() {
						try {
							subscriber.onNext(contentResolver.query(uri, projection, selection, selectionArgs, sortOrder));
						} catch (Throwable e) {
							// An error that is not fatal goes to subscriber.onError, as the test
							// with an unknown column shows; a fatal one is rethrown.
							Exceptions.throwOrReport(e, subscriber);
						}
					}
				};
				// A null Handler runs onChange on the thread that sends the notification; it only
				// schedules a query, so no database work runs there.
				final ContentObserver observer = new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange) {
						worker.schedule(query);
					}
				};
				// notifyForDescendants is true, so changes to uris below this one also trigger a
				// query.
				contentResolver.registerContentObserver(uri, true, observer);
				// Tying the worker and the unregistering to the subscriber means unsubscribing
				// cancels pending queries and stops observing.
				subscriber.add(worker);
				subscriber.add(Subscriptions.create(new Action0() {
					@Override
					public void call() {
						contentResolver.unregisterContentObserver(observer);
					}
				}));
				// The first query is scheduled after the observer is registered, so a change made
				// while it runs still brings a later query.
				worker.schedule(query);
			}
		});
	}
}
