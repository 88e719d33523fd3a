/*
 * Holds one sale-alert product as Gson reads it from the server's JSON: its ids, the keyword the
 * alert was made for, brand, merchant, price, discount, image, and the offer and stock flags. All
 * of these are read-only through getters; only the select flag can be changed.
 */
package com.renretia.android.pojo.salealert;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One product on sale that the user set an alert for.
 */
public class SaleAlert {

    @SerializedName("product_id")
    @Expose
    private String productId;
    @SerializedName("catalog_id")
    @Expose
    private String catalogId;
    @SerializedName("search_keyword")
    @Expose
    private String searchKeyword;
    @Expose
    private String brand;
    @Expose
    private String merchant;
    /**
     * Price is kept as the server's text, and nothing here does arithmetic on it.
     */
    @Expose
    private String price;
    /**
     * A missing percent_off key leaves this at 0, and missing boolean keys read as false.
     */
    @SerializedName("percent_off")
    @Expose
    private int percentOff;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("latest_offer")
    @Expose
    private boolean latestOffer;
    @SerializedName("out_of_stock")
    @Expose
    private boolean out_of_stock;

    /**
     * Local multi-select state, not sent by the server.
     */
    private transient boolean select;

    public String getProductId() {
        return productId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public String getBrand() {
        return brand;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getPrice() {
        return price;
    }

    public int getPercentOff() {
        return percentOff;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isLatestOffer() {
        return latestOffer;
    }

    public boolean isOut_of_stock() {
        return out_of_stock;
    }

    /**
     * select is transient, so Gson neither reads nor writes it, and each parsed item starts
     * unselected.
     */
    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
