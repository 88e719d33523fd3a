package com.renretia.android.pojo.MyFeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Thumb_url implements Parcelable {
	
	/**
	 * The JSON object uses the keys "0" and "1" for the two image URLs.
	 */
	@SerializedName("0")
	private String imageOne;
	@SerializedName("1")
	private String imageTwo;


	/**
	 * @return
	 * 		The imageOne
	 */
	public String getImageOne() {
		return imageOne;
	}

	/**
	 * @param imageOne
	 * 		The imageOne
	 */
	public void setImageOne(String imageOne) {
		this.imageOne = imageOne;
	}

	/**
	 * @return
	 * 		The imageTwo
	 */
	public String getImageTwo() { return imageTwo; }

	/**
	 * @param imageTwo
	 * 		The imageTwo
	 */
	public void setImageTwo(String imageTwo) { this.imageTwo = imageTwo; }

	public int describeContents() {return 0;}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageOne);
		dest.writeString(imageTwo);
	}

	/**
	 * @param in The parcelable data
	 */
	private Thumb_url(android.os.Parcel in) {

		this.imageOne = in.readString();
		this.imageTwo = in.readString();
	}

	/**
	 * The Creator detail to allow parcelable to be unmarshalled.
	 */
	public static final Creator<Thumb_url> CREATOR = new Creator<Thumb_url>() {

		public Thumb_url createFromParcel(Parcel in) {
			return new Thumb_url(in);
		}

		public Thumb_url[] newArray(int size) {
			return new Thumb_url[size];
		}
	};

}
