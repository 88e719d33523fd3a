/*
 * Pairs an array of date-range strings with an array of HistoryAttribute entries; the getters and
 * setters pass the arrays themselves.
 */
package com.renretia.android.pojo.pricehistory;

public class PriceHistory 
{
	private String[] date_range_array;

	private HistoryAttribute[] pricing_histories;

	public String[] getDate_range_array ()
	{
		return date_range_array;
	}

	public void setDate_range_array (String[] date_range_array)
	{
		this.date_range_array = date_range_array;
	}

	public HistoryAttribute[] getPricing_histories ()
	{
		return pricing_histories;
	}

	public void setPricing_histories (HistoryAttribute[] pricing_histories)
	{
		this.pricing_histories = pricing_histories;
	}

	@Override
	public String toString()
	{
		// Concatenates the arrays directly, so the output shows each array's type and hash code,
		// not its elements.
		return "ClassPojo [date_range_array = "+date_range_array+", pricing_histories = "+pricing_histories+"]";
	}
}
