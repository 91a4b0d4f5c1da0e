/*
 * Parcelable record of a user name, brand and model, so it can travel inside an Intent or Bundle
 * between Android components.
 */
package cn.dorvevia.station.game.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StatisticsBean implements Parcelable {

	public String userName;
	public String brand;
	public String model;

	public StatisticsBean() {
	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them: userName, brand, model.
	 * Reordering either side shifts every value into the wrong field.
	 */
	public StatisticsBean(Parcel in) {
		userName = in.readString();
		brand = in.readString();
		model = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(brand);
		dest.writeString(model);
	}

	/**
	 * Android looks up this static CREATOR to rebuild instances from a parcel.
	 */
	public static final Creator<StatisticsBean> CREATOR = new Creator<StatisticsBean>() {
		@Override
		public StatisticsBean createFromParcel(Parcel source) {
			return new StatisticsBean(source);
		}

		@Override
		public StatisticsBean[] newArray(int size) {
			return new StatisticsBean[size];
		}
	};

	@Override
	public String toString() {
		return "userName: " + userName + " brand: " + brand + " model: " + model;
	}
}
