/*
 * Models a list of sale alerts plus the date of the last alert, which Gson maps from the
 * "sale_alerts" and "last_alert_date" keys. Equality and hashing both use exactly these two
 * fields, so two instances with equal lists and equal date strings compare equal.
 */
package com.renretia.android.pojo.salealert;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class SaleAlerts {

    @SerializedName("sale_alerts")
    @Expose
    private List<SaleAlert> saleAlerts = new ArrayList<>();
    @SerializedName("last_alert_date")
    @Expose
    private String lastAlertDate;

    /**
     * @return The saleAlerts
     */
    public List<SaleAlert> getSaleAlerts() {
        return saleAlerts;
    }

    /**
     * @param saleAlerts The sale_alerts
     */
    public void setSaleAlerts(List<SaleAlert> saleAlerts) {
        this.saleAlerts = saleAlerts;
    }

    /**
     * @return The lastAlertDate
     */
    public String getLastAlertDate() {
        return lastAlertDate;
    }

    /**
     * @param lastAlertDate The last_alert_date
     */
    public void setLastAlertDate(String lastAlertDate) {
        this.lastAlertDate = lastAlertDate;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps equal objects' hashes
        // equal; the list's hash in turn depends on SaleAlert's own hashCode.
        return new HashCodeBuilder().append(saleAlerts).append(lastAlertDate).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof SaleAlerts))return false;
        SaleAlerts rhs = ((SaleAlerts) obj);
        return new EqualsBuilder().append(saleAlerts, rhs.saleAlerts).append(lastAlertDate, rhs.lastAlertDate).isEquals();
    }
}
