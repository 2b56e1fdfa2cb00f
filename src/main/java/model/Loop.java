/*
 * Holds one loop's catalog entry and settings, and passes it between components as a Parcelable,
 * as in the tests' extra_loop extra.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Loop implements Parcelable {
	public long id;
	public String name;
	/**
	 * The tests read 0 as play infinitely, 1 as a number of times and 2 as minutes.
	 */
	public int playMode;
	public int playTimes;
	public int playMinutes;
	public boolean countIn;
	public boolean countInX2;
	public String favorite;
	public String downloaded;

	public boolean isDownloaded() {
		// Only the exact string YES counts. Calling equals on the literal means a null field gives
		// false rather than an exception.
		return "YES".equals(downloaded);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// createFromParcel reads the fields in exactly this order, so both methods must change
		// together.
		out.writeLong(id);
		out.writeString(name);
		out.writeInt(playMode);
		out.writeInt(playTimes);
		out.writeInt(playMinutes);
		// Booleans travel as the ints 1 and 0 and are read back with == 1.
		out.writeInt(countIn ? 1 : 0);
		out.writeInt(countInX2 ? 1 : 0);
		out.writeString(favorite);
		out.writeString(downloaded);
	}

	public static final Creator<Loop> CREATOR = new Creator<Loop>() {
		@Override
		public Loop createFromParcel(Parcel in) {
			final Loop loop = new Loop();
			loop.id = in.readLong();
			loop.name = in.readString();
			loop.playMode = in.readInt();
			loop.playTimes = in.readInt();
			loop.playMinutes = in.readInt();
			loop.countIn = in.readInt() == 1;
			loop.countInX2 = in.readInt() == 1;
			loop.favorite = in.readString();
			loop.downloaded = in.readString();
			return loop;
		}

		@Override
		public Loop[] newArray(int size) {
			return new Loop[size];
		}
	};
}
