/*
 * Gson-mapped response holding a list of sale alerts and the date of the last alert. The date is
 * kept as the raw string.
 */
package com.renretia.android.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renretia.android.pojo.salealert.SaleAlert;

import java.util.ArrayList;
import java.util.List;

public class SaleAlertBean {

    @SerializedName("sale_alerts")
    @Expose
    private List<SaleAlert> saleAlerts = new ArrayList<SaleAlert>();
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

}
