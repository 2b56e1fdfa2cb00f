/*
 * Used through Observable.lift: mapper sees the cursor while it sits on each row, and completion
 * and errors pass through unchanged.
 */
package reactive;

import android.database.Cursor;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

// Turns each emitted Cursor into one emission per row, then closes it
public final class CursorMapOperator<T> implements Observable.Operator<T, Cursor> {
	public final Func1<Cursor, T> mapper;

	public CursorMapOperator(Func1<Cursor, T> mapper) {
		this.mapper = mapper;
	}

	@Override
	public Subscriber<? super Cursor> call(final Subscriber<? super T> child) {
		// Passing child to the constructor shares its subscription, so unsubscribing child also
		// unsubscribes this subscriber.
		return new Subscriber<Cursor>(child) {
			@Override
			public void onNext(Cursor cursor) {
				try {
					while (cursor.moveToNext()) {
						// mapper must copy what it needs before it returns, because the cursor
						// then moves on and is closed at the end.
						child.onNext(mapper.call(cursor));
					}
				} finally {
					// The cursor closes even if mapper or child throws partway through; the
					// exception still leaves onNext.
					cursor.close();
				}
			}

			@Override
			public void onCompleted() {
				child.onCompleted();
			}

			@Override
			public void onError(Throwable e) {
				child.onError(e);
			}
		};
	}
}
