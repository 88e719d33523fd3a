/*
 * Holds the feed filter a user picks: age range, gender, store, brand, tag and tag id as strings,
 * plus flags for posts from the user's region or from people they follow. Two more flags, set from
 * outside, record whether a filter is in force and whether it changed. equals(FeedFilterBean)
 * compares only the selection fields of two instances.
 */
package com.renretia.android.pojo.MyFeed;

/**
 * This bean having all the filter attributes (user want to filter) 
 *
 */
public class FeedFilterBean 
{
	private String postFromAgeRange;
	private boolean postFromGeoRegion;
	private boolean postFromUserFollow;
	private String postFromGender;
	private boolean isFilterApplied;
	private boolean isFilterChanged;
	private String store;
	private String brand;
	private String tag;
	private String tagId;
	
	/**
	 * Every string field starts as the empty string, so equals can call equals on them without a
	 * null check. The boolean fields start false.
	 */
	public FeedFilterBean()
	{
		postFromAgeRange = "";
		postFromGender = "";
		store = "";
		brand= "";
		tag = "";
		tagId = "";
	}
	
	
	/**
	 * @return the tagId
	 */
	public String getTagId() {
		return tagId;
	}

	/**
	 * @param tagId the tagId to set
	 */
	public void setTagId(String tagId) {
		this.tagId = tagId;
	}


	public boolean isFilterChanged() {
		return isFilterChanged;
	}

	public void setIsFilterChanged(boolean isFilterChanged) {
		this.isFilterChanged = isFilterChanged;
	}

	public boolean isFilterApplied() {
		return isFilterApplied;
	}

	public void setIsFilterApplied(boolean isFilterApplied) {
		this.isFilterApplied = isFilterApplied;
	}

	public String getAgeRange() {
		return postFromAgeRange;
	}

	public void setAgeRange(String postFromAgeRange) {
		this.postFromAgeRange = postFromAgeRange;
	}
	
	public boolean getGeoRegion() {
		return postFromGeoRegion;
	}

	public void setGeoRegion(boolean postFromGeoRegion) {
		this.postFromGeoRegion = postFromGeoRegion;
	}

	public boolean getUserFollow() {
		return postFromUserFollow;
	}

	public void setUserFollow(boolean postFromUserFollow) {
		this.postFromUserFollow = postFromUserFollow;
	}

	public String getPostFromGender() {
		return postFromGender;
	}

	public void setPostFromGender(String postFromGender) {
		this.postFromGender = postFromGender;
	}
	
	
	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	// This method is used to check if the new filter selected by the user is the same as the old selected filters
	public boolean equals(FeedFilterBean obj)
	{
	     // This takes a FeedFilterBean parameter, so it overloads Object.equals rather than
	     // overriding it. It runs only when the argument's compile-time type is FeedFilterBean.
	     // tagId and the two status flags are not compared. A null argument throws
	     // NullPointerException, and so does a string field on this instance that a setter has set
	     // to null.
	     FeedFilterBean stFilterPojo= obj;
	     return (this.postFromGeoRegion == stFilterPojo.getGeoRegion() && this.postFromUserFollow == stFilterPojo.getUserFollow() 
	    		&& this.postFromAgeRange.equals(stFilterPojo.getAgeRange()) && this.postFromGender.equals(stFilterPojo.getPostFromGender())
	    		&& this.store.equals(stFilterPojo.getStore()) && this.brand.equals(stFilterPojo.getBrand()) && this.tag.equals(stFilterPojo.getTag()));
	}
}
