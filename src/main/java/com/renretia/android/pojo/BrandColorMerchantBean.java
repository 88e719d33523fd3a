package com.renretia.android.pojo;

/**
 * One brand, merchant or tag suggestion of the feed filter: the id and the name shown.
 */
public class BrandColorMerchantBean {

    private int id;

    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
