/*
 * Parcelable record that extends StatisticsBean with a version name and an integer type.
 */
package cn.dorvevia.station.game.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StatisticsGameCenterBean extends StatisticsBean implements Parcelable {

	public String versionName;
	public int type;

	public StatisticsGameCenterBean() {
		super();
	}

	/**
	 * Reads versionName and then type, mirroring writeToParcel. Both methods must change together,
	 * or the int lands in the wrong slot.
	 */
	public StatisticsGameCenterBean(Parcel in) {
		super();
		versionName = in.readString();
		type = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(versionName);
		dest.writeInt(type);
	}

	/**
	 * A separate CREATOR is needed so that a parcel read produces a StatisticsGameCenterBean.
	 */
	public static final Creator<StatisticsGameCenterBean> CREATOR = new Creator<StatisticsGameCenterBean>() {
		@Override
		public StatisticsGameCenterBean createFromParcel(Parcel source) {
			return new StatisticsGameCenterBean(source);
		}

		@Override
		public StatisticsGameCenterBean[] newArray(int size) {
			return new StatisticsGameCenterBean[size];
		}
	};

	@Override
	public String toString() {
		return "versionName: " + versionName + " type: " + type;
	}

}
