/*
 * Gson model of a cuisine quick filter. The JSON keys differ from the Java names: "value" fills
 * id, "text" fills name and "image_url_2" fills imageUrl. The per-language name fields and
 * categoriesAvailable carry no Gson annotations and start empty; they are read and written through
 * plain getters and setters. Container is the parse target for an object nested under
 * "quick_filter".
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Cuisine implements Serializable {

    /**
     * id is a string with no default, so it is null when "value" is missing, while the other
     * mapped fields default to empty strings.
     */
    @Expose
    @SerializedName("value")
    private String id;

    @Expose
    @SerializedName("text")
    private String name = "";

    @Expose
    @SerializedName("key")
    private String key="";

    @Expose
    @SerializedName("image_url_2")
    private String imageUrl = "";

    /**
     * Each localized name defaults to an empty string rather than null, so callers can test its
     * length without a null check.
     */
    private String nameTr = "";
    private String nameHi = "";
    private String nameId = "";
    private String namePor = "";
    private String namePt = "";
    private String nameEs = "";
    private String nameEsCl = "";
    private String nameCs = "";
    private String nameSk = "";
    private String namePl = "";
    private String nameIt = "";
    private String categoriesAvailable = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns an empty string when the response carries no "key".
     */
    public String getKey(){
        return key;
    }

    public void setKey(String key){
        this.key=key;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Stores the URL exactly as given, without checking for an empty or null value.
     */
    public void setImageUrl(String mImageUrl) {
        this.imageUrl = mImageUrl;
    }

    public String getNameHi() {
        return nameHi;
    }

    public void setNameHi(String nameHi) {
        this.nameHi = nameHi;
    }

    public String getNameTr() {
        return nameTr;
    }

    public void setNameTr(String nameTr) {
        this.nameTr = nameTr;
    }

    public String getNameId() {
        return nameId;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    public String getNamePor() {
        return namePor;
    }

    public void setNamePor(String namePor) {
        this.namePor = namePor;
    }

    public String getNameEs() {
        return nameEs;
    }

    public void setNameEs(String nameEs) {
        this.nameEs = nameEs;
    }

    public String getNameEsCl() {
        return nameEsCl;
    }

    public void setNameEsCl(String nameEsCl) {
        this.nameEsCl = nameEsCl;
    }

    /**
     * Returned exactly as stored, as a single string.
     */
    public String getCategoriesAvailable() {
        return categoriesAvailable;
    }

    public String getNamePt() {
        return namePt;
    }

    public void setNamePt(String namePt) {
        this.namePt = namePt;
    }

    public void setCategoriesAvailable(String categoriesAvailable) {
        this.categoriesAvailable = categoriesAvailable;
    }

    public String getNameCs() {
        return nameCs;
    }

    public void setNameCs(String nameCs) {
        this.nameCs = nameCs;
    }

    public String getNameSk() {
        return nameSk;
    }

    public void setNameSk(String nameSk) {
        this.nameSk = nameSk;
    }

    public String getNamePl() {
        return namePl;
    }

    public void setNamePl(String namePl) {
        this.namePl = namePl;
    }

    public String getNameIt() {
        return nameIt;
    }

    public void setNameIt(String nameIt) {
        this.nameIt = nameIt;
    }

    /**
     * Wraps one Cuisine under the "quick_filter" key of the JSON.
     */
    public static class Container implements Serializable {
        @Expose
        @SerializedName("quick_filter")
        private Cuisine cuisine;

        /**
         * Preset so that getCuisine returns an empty Cuisine rather than null when the key is
         * absent.
         */
        public Container() {
            cuisine = new Cuisine();
        }

        public Cuisine getCuisine() {
            return cuisine;
        }

        public void setCuisine(Cuisine cuisine) {
            this.cuisine = cuisine;
        }
    }
}
