/*
 * Represents one feed item. Gson fills it from JSON through the @SerializedName keys, and it
 * passes between Android components as a Parcelable. writeToParcel writes the fields in a fixed
 * order, and the private Parcel constructor, reached through CREATOR, reads them back in that same
 * order. url and thumb_url travel as tagged values; the other fields are plain ints and strings.
 */
package com.renretia.android.pojo.MyFeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item implements Parcelable{

    @SerializedName("catalog_id")
    private String catalogId;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("url")
    private Url url;
    @SerializedName("thumb_url")
    private Thumb_url thumb_url;

    @Expose
    @SerializedName("like_percentage")
    private int likePercentage;
    @SerializedName("id")
    @Expose
    private int id;
    @Expose
    private int is_liked;
    @Expose
    private String item_type;
    
    private String brand;
    private String merchant;

    @Expose
    @SerializedName("search_keyword")
    private String searchKeyword;

	public Item(){}
	
    /**
     * Must read in exactly the order writeToParcel writes: id, catalogId, productId, url,
     * thumb_url, likePercentage, is_liked, item_type, brand, merchant, searchKeyword. A new field
     * has to go at the same position in both methods, or every later field is read from the wrong
     * bytes.
     */
    private Item(android.os.Parcel in) {
    	this.id		 	   = in.readInt();
    	this.catalogId 	   = in.readString();
    	this.productId 	   = in.readString();
    	// readValue returns null for a null that writeValue wrote, and otherwise uses the given
    	// class loader to find the stored class.
    	this.url = (Url) in.readValue(Url.class.getClassLoader());
    	this.thumb_url = (Thumb_url) in.readValue(Url.class.getClassLoader());
      	this.likePercentage= in.readInt();
      	this.is_liked 	   = in.readInt();
      	this.item_type 	   = in.readString();
      	this.brand 		   = in.readString();
      	this.merchant 	   = in.readString();
      	this.searchKeyword 	   = in.readString();
      	
	}
    
    /**
     * The framework uses this to rebuild an Item from a Parcel; newArray only allocates an array
     * of nulls.
     */
    public static final Creator CREATOR = new Creator() {
        public Item createFromParcel(android.os.Parcel in) {
            return new Item(in);
        }

        public Item[] newArray(int size) {
            return (new Item[size]);
        }
    };
    
    
    /**
	 * @return the searchKeyword
	 */
	public String getSearchKeyword() {
		return searchKeyword;
	}


	/**
	 * @param searchKeyword the searchKeyword to set
	 */
	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}


	public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    /**
	 * @return the thumb_url
	 */
	public Thumb_url getThumb_url() {
		return thumb_url;
	}

	/**
	 * @param thumb_url the thumb_url to set
	 */
	public void setThumb_url(Thumb_url thumb_url) {
		this.thumb_url = thumb_url;
	}

	public String getItem_type() {
		return item_type;
	}

	public void setItem_type(String item_type) {
		this.item_type = item_type;
	}

	public int getIs_liked() {
		return is_liked;
	}

	public void setIs_liked(int is_liked) {
		this.is_liked = is_liked;
	}

	/**
	 * 
	 * @return
	 *     The id
	 */
	public int getId() {
	return id;
	}

	/**
	 * 
	 * @param id
	 *     The id
	 */
	public void setId(int id) {
	this.id = id;
	}

	/**
	 * 
	 * @return
	 *     The catalogId
	 */
	public String getCatalogId() {
	return catalogId;
	}

	/**
	 * 
	 * @param catalogId
	 *     The catalog_id
	 */
	public void setCatalogId(String catalogId) {
	this.catalogId = catalogId;
	}

	/**
	 * 
	 * @return
	 *     The productId
	 */
	public String getProductId() {
	return productId;
	}

	/**
	 * 
	 * @param productId
	 *     The product_id
	 */
	public void setProductId(String productId) {
	this.productId = productId;
	}

	/**
	 * 
	 * @return
	 *     The url
	 */
	public Url getUrl() {
	return url;
	}

	/**
	 * 
	 * @param url
	 *     The url
	 */
	public void setUrl(Url url) {
	this.url = url;
	}

	/**
	 * 
	 * @return
	 *     The likePercentage
	 */
	public int getLikePercentage() {
	return likePercentage;
	}

	/**
	 * 
	 * @param likePercentage
	 *     The like_percentage
	 */
	public void setLikePercentage(int likePercentage) {
	this.likePercentage = likePercentage;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the parcel layout that the private constructor reads back.
		dest.writeInt(this.id);
		dest.writeString(this.catalogId);
		dest.writeString(this.productId);
		dest.writeValue(url);
		dest.writeValue(thumb_url);
		dest.writeInt(this.likePercentage);
		dest.writeInt(this.is_liked);
		dest.writeString(this.item_type);
		dest.writeString(this.brand);
		dest.writeString(this.merchant);
		dest.writeString(this.searchKeyword);
	}

}
