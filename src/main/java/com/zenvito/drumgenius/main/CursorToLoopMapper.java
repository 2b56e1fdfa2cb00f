/*
 * Wraps LoopTable.fromCursor as an RxJava Func1 so that a stream of cursors can be mapped to Loop
 * objects, one per cursor.
 */
package com.zenvito.drumgenius.main;

import android.database.Cursor;

import schema.LoopTable;
import model.Loop;
import rx.functions.Func1;

public final class CursorToLoopMapper implements Func1<Cursor,Loop>{
	@Override
	public Loop call(Cursor c) {
		return LoopTable.fromCursor(c);
	}
}
