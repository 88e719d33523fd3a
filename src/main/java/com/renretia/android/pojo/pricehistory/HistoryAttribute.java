/*
 * Holds one price-history entry: sale price, price, percent off, creation time and currency. The
 * two price getters return values rounded to two decimals, while the setters and toString keep the
 * raw values.
 */
package com.renretia.android.pojo.pricehistory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class HistoryAttribute 
{
	private double price_sale;

	private double price;

	private double percent_off;

	private String created_at;

	private String currency;

	public double getPrice_sale ()
	{
		// Formats with Locale.US symbols so the text always uses a dot, which Double.parseDouble
		// accepts. For example, 19.999 formats as "20.00" and is returned as 20.0.
		return Double.parseDouble(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(price_sale));
	}

	public void setPrice_sale (double price_sale)
	{
		this.price_sale = price_sale;
	}

	public double getPrice ()
	{
		return Double.parseDouble(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(price));
	}

	public void setPrice (double price)
	{
		this.price = price;
	}

	public double getPercent_off ()
	{
		// Returned as stored, without the rounding that the price getters apply.
		return percent_off;
	}

	public void setPercent_off (double percent_off)
	{
		this.percent_off = percent_off;
	}

	public String getCreated_at ()
	{
		return created_at;
	}

	public void setCreated_at (String created_at)
	{
		this.created_at = created_at;
	}

	public String getCurrency ()
	{
		return currency;
	}

	public void setCurrency (String currency)
	{
		this.currency = currency;
	}

	@Override
	public String toString()
	{
		return "ClassPojo [price_sale = "+price_sale+", price = "+price+", percent_off = "+percent_off+", created_at = "+created_at+", currency = "+currency+"]";
	}
}
