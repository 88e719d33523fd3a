/*
 * Holds a product's details: links, image, description, merchant, brand, keywords, catalog id,
 * stock and sale-alert flags, and two prices. Both prices are stored as doubles, but both price
 * getters return them as two-decimal strings, so callers read text rather than numbers.
 */
package com.renretia.android.pojo.product;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Product 
{
	private String affiliate_url;

	/**
	 * The id is a String here, while Item keeps its own id as an int and the product id in
	 * productId.
	 */
	private String id;

	private String merchant;

	private String image_url;

	private String description;

	private String merchant_url;

	private String keyword;

	/**
	 * This flag and out_of_stock both default to false until set.
	 */
	private boolean subscribed_for_sale_alert;
	
	private boolean out_of_stock;
	
	private double price;
	
	private String brand;
	
	private String catalog_id;
	
	/**
	 * Kept apart from keyword; toString prints only keyword.
	 */
	private String search_keyword;
	
	private double price_sale;
	
	public String getSearch_keyword() {
		return search_keyword;
	}

	public void setSearch_keyword(String search_keyword) {
		this.search_keyword = search_keyword;
	}

	public boolean isOut_of_stock() {
		return out_of_stock;
	}
	
	public void setOut_of_stock(boolean out_of_stock) {
		this.out_of_stock = out_of_stock;
	}
	
	public String getAffiliate_url ()
	{
		return affiliate_url;
	}
	
	public void setAffiliate_url (String affiliate_url)
	{
		this.affiliate_url = affiliate_url;
	}
	
	public String getId ()
	{
		return id;
	}
	
	public void setId (String id)
	{
		this.id = id;
	}
	
	public String getMerchant ()
	{
		return merchant;
	}
	
	public void setMerchant (String merchant)
	{
		this.merchant = merchant;
	}
	
	public String getImage_url ()
	{
		return image_url;
	}
	
	public void setImage_url (String image_url)
	{
		this.image_url = image_url;
	}
	
	public String getDescription ()
	{
		return description;
	}
	
	public void setDescription (String description)
	{
		this.description = description;
	}
	
	public String getMerchant_url ()
	{
		return merchant_url;
	}
	
	public void setMerchant_url (String merchant_url)
	{
		this.merchant_url = merchant_url;
	}
	
	public String getKeyword ()
	{
		return keyword;
	}
	
	public void setKeyword (String keyword)
	{
		this.keyword = keyword;
	}
	
	public boolean getSubscribed_for_sale_alert ()
	{
		return subscribed_for_sale_alert;
	}
	
	public void setSubscribed_for_sale_alert (boolean subscribed_for_sale_alert)
	{
		this.subscribed_for_sale_alert = subscribed_for_sale_alert;
	}

	public String getPrice() {
		// Uses the device's default locale symbols, so 12.5 gives "12.50" in a locale with a dot
		// separator and "12,50" in one with a comma. A new formatter is built on each call.
		return new DecimalFormat("0.00").format(price);
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}
	
	public String getCatalog_id() {
		return catalog_id;
	}

	public void setCatalog_id(String catalog_id) {
		this.catalog_id = catalog_id;
	}

	@Override
	public String toString()
	{
		// Leaves out price, price_sale, out_of_stock and search_keyword.
		return "ClassPojo [affiliate_url = "+affiliate_url+", id = "+id+", merchant = "+merchant+", image_url = "+image_url+", description = "+description+", merchant_url = "+merchant_url+", keyword = "+keyword+", subscribed_for_sale_alert = "+subscribed_for_sale_alert + ", brand = "+brand+", catalog_id = "+catalog_id+"]";
	}

	/**
	 * Same formatting as getPrice, but always with a decimal point, as callers parse it. An unset
	 * sale price shows "0.00", which cannot be told apart from a real zero.
	 */
	public String getPrice_sale() {
		// For example, 19.999 gives "20.00" and 3 gives "3.00".
		return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(price_sale);
	}

	public void setPrice_sale(double price_sale) {
		this.price_sale = price_sale;
	}
}
