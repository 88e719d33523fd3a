/*
 * Gson-mapped image description. The JSON key sizes becomes a Sizes object, whose Medium and
 * XLarge keys each become an entry holding a url string. Callers walk from getSizes down to the
 * entry they want and read its url. Any level may be null when that key was absent.
 */
package com.renretia.android.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements Serializable {

    /**
     * An inner, non-static class, so each instance holds a hidden reference to an enclosing Image.
     * Java serialization writes that reference too, which works because Image is Serializable.
     */
    public class Medium implements Serializable {

        /**
         * Carries no SerializedName, so Gson would map it from a JSON key spelled sizeName.
         */
        private String sizeName;

        @SerializedName("url")
        private String url;

        public Medium() {

        }

        public String getSizeName() {
            return sizeName;
        }

        public void setSizeName(String sizeName) {
            this.sizeName = sizeName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

    /**
     * Same shape as Medium, and also an inner class tied to an enclosing Image.
     */
    public class XLarge implements Serializable {

        private String sizeName;

        @SerializedName("url")
        private String url;

        public XLarge() {

        }

        public String getSizeName() {
            return sizeName;
        }

        public void setSizeName(String sizeName) {
            this.sizeName = sizeName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

    public class Sizes implements Serializable {

        /**
         * The capitalised key must match the JSON exactly. A lowercase medium key would leave this
         * field null.
         */
        @SerializedName("Medium")
        private Medium medium;

        @SerializedName("XLarge")
        private XLarge xLarge;

        public Sizes() {

        }

        public Medium getMedium() {
            return medium;
        }

        public void setMedium(Medium medium) {
            this.medium = medium;
        }

        public XLarge getxLarge() {
            return xLarge;
        }

        public void setxLarge(XLarge xLarge) {
            this.xLarge = xLarge;
        }

    }

    @SerializedName("sizes")
    private Sizes sizes;

    public Image() {
    }

    public Sizes getSizes() {
        return sizes;
    }

    public void setSizes(Sizes sizes) {
        this.sizes = sizes;
    }
}
