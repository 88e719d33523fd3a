/*
 * Holds an item's two full-size image URLs, which Gson reads from the keys "0" and "1", and
 * parcels them as two strings in a fixed order.
 */
package com.renretia.android.pojo.MyFeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The full-size image URLs of an item, under the JSON keys "0" and "1" like Thumb_url.
 */
public class Url implements Parcelable {

	@SerializedName("0")
	private String imageOne;
	@SerializedName("1")
	private String imageTwo;

	public String getImageOne() {
		return imageOne;
	}

	public String getImageTwo() {
		return imageTwo;
	}

	public int describeContents() {return 0;}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageOne);
		dest.writeString(imageTwo);
	}

	/**
	 * Reads imageOne and then imageTwo, the order in which writeToParcel writes them; swapping
	 * either side would swap the two images.
	 */
	private Url(Parcel in) {
		this.imageOne = in.readString();
		this.imageTwo = in.readString();
	}

	public static final Creator<Url> CREATOR = new Creator<Url>() {

		public Url createFromParcel(Parcel in) {
			return new Url(in);
		}

		public Url[] newArray(int size) {
			return new Url[size];
		}
	};

}
