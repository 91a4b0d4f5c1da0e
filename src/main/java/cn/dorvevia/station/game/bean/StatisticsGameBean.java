/*
 * Parcelable game statistics record that extends StatisticsBean with a game name, a game id and an
 * integer type.
 */
package cn.dorvevia.station.game.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StatisticsGameBean extends StatisticsBean implements Parcelable {
	public String gameName;
	public String gameId;
	public int type;

	public StatisticsGameBean() {
		super();
	}

	/**
	 * Rebuilds from a parcel by reading gameName, gameId and then type, the same order
	 * writeToParcel uses. The int must be read with readInt to match writeInt.
	 */
	public StatisticsGameBean(Parcel in) {
		super();
		gameName = in.readString();
		gameId = in.readString();
		type = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gameName);
		dest.writeString(gameId);
		dest.writeInt(type);
	}

	/**
	 * A separate static CREATOR is needed so that unparceling produces this subclass.
	 */
	public static final Creator<StatisticsGameBean> CREATOR = new Creator<StatisticsGameBean>() {
		@Override
		public StatisticsGameBean createFromParcel(Parcel source) {
			return new StatisticsGameBean(source);
		}

		@Override
		public StatisticsGameBean[] newArray(int size) {
			return new StatisticsGameBean[size];
		}
	};

	@Override
	public String toString() {
		return "gameName: " + gameName + " gameId: " + gameId + " type: " + type;
	}
}
