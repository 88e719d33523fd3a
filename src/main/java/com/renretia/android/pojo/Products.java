/*
 * Gson-mapped product record. The JSON keys id and image map to catalog_id and image, and the
 * other fields take their own names as keys. Prices are stored as doubles, but both price getters
 * return text with exactly two decimals. getBrand and setBrand alias brandedName, and the
 * affiliate URL accessors alias clickUrl, so each of those fields has two ways in.
 */
package com.renretia.android.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Products implements Serializable {

    private String brandedName;


    private String clickUrl;


    private String currency;


    private String description;


    /**
     * Gson fills this from the JSON key id, not catalog_id.
     */
    @SerializedName("id")
    private String catalog_id;

    /**
     * Must stay Serializable for this class to serialize. The Image type implements Serializable.
     */
    @SerializedName("image")
    private Image image;


    private String image_url;

    private double price;
    private double price_sale;


    private String keyword;
    private String search_keyword;


    private String merchant;


    private String percentOff;


    public Products() {
    }


    public String getBrandedName() {
        return brandedName;
    }


    public void setBrandedName(String brandedName) {
        this.brandedName = brandedName;
    }


    public Image getImage() {
        return image;
    }


    public void setImage(Image image) {
        this.image = image;
    }

    public String getSearch_keyword() {
        return search_keyword;
    }

    public void setSearch_keyword(String search_keyword) {
        this.search_keyword = search_keyword;
    }

    /**
     * Formats with the 0.00 pattern, for example 19.5 gives "19.50" and 1234.5 gives "1234.50",
     * with no grouping. DecimalFormat uses the default locale's symbols, so the separator may
     * differ. The setter takes a double, so get and set do not round-trip types.
     */
    public String getPrice_sale() {
        // A fresh format on each call means no DecimalFormat, which is not thread-safe, is shared
        // between threads.
        DecimalFormat df = new DecimalFormat("0.00");

        return df.format(price_sale);
    }

    public void setPrice_sale(double price_sale) {
        this.price_sale = price_sale;
    }

    /**
     * Same two-decimal formatting as getPrice_sale, for example 3.0 gives "3.00".
     */
    public String getPrice() {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(price);
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }


    /**
     * Returns the same brandedName as getBrandedName. A write through either setter shows in both
     * getters.
     */
    public String getBrand() {
        return brandedName;
    }

    public void setBrand(String brandedName) {
        this.brandedName = brandedName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPercentOff() {
        return percentOff;
    }

    public void setPercentOff(String percentOff) {
        this.percentOff = percentOff;
    }

    public String getCatalog_id() {
        return catalog_id;
    }

    public void setCatalog_id(String catalog_id) {
        this.catalog_id = catalog_id;
    }

    @Override
    public String toString() {
        // Prints the raw doubles, not the two-decimal strings, and labels clickUrl as
        // affiliate_url.
        return "ClassPojo [price_sale = " + price_sale + ", price = " + price + ", merchant = " + merchant + ", image_url = "
                + image_url + ", description = " + description + ", keyword = " + keyword + ", brand = " + brandedName
                + ", currency = " + currency + ", percentOff = " + percentOff + ", catalog_id = "
                + catalog_id + ", affiliate_url = " + clickUrl + "]";
    }

    public String getAffiliate_url() {
        return clickUrl;
    }

    /**
     * Writes clickUrl, the same field Gson fills from the clickUrl key.
     */
    public void setAffiliate_url(String affiliate_url) {
        this.clickUrl = affiliate_url;
    }

}
