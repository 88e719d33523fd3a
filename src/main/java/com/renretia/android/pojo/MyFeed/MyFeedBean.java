/*
 * Wraps the list of posts in a feed so Gson can read it and it can be passed as a Parcelable.
 * writeToParcel and the private constructor each move the whole list in one call.
 */
package com.renretia.android.pojo.MyFeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class MyFeedBean implements Parcelable{
	
	/**
	 * Starts empty, so getPosts returns an empty list rather than null until setPosts replaces it.
	 */
	@Expose
	private List<Post> posts = new ArrayList<Post>();

	/**
	 * 
	 * @return
	 *     The posts
	 */
	public List<Post> getPosts() {
	return posts;
	}

	/**
	 * 
	 * @param posts
	 *     The posts
	 */
	public void setPosts(List<Post> posts) {
	this.posts = posts;
	}
	
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each element must be a type that Parcel.writeValue supports, or writing fails.
		dest.writeList(posts);
		
	}
	
	public static final Creator CREATOR = new Creator() {
        public MyFeedBean createFromParcel(android.os.Parcel in) {
            return new MyFeedBean(in);
        }

        public MyFeedBean[] newArray(int size) {
            return (new MyFeedBean[size]);
        }
    };
	
    private MyFeedBean(android.os.Parcel in) {
    	this.posts = in.readArrayList(MyFeedBean.class.getClassLoader());
    	
	}
    
    public MyFeedBean(){};
}
