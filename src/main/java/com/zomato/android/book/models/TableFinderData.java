/*
 * Carries the state of a table booking while it is being chosen: party size, selected and default
 * date and time, the restaurant, sources, deal key, mapping, conditions, notes, request JSON and
 * an AddBookingRequest. No field has a Gson annotation, so values arrive only through the setters
 * or through package-level field access. Several strings start as empty, so their getters return
 * "" rather than null until set. The party size, restaurant, lists, mapping and booking request
 * start as null.
 */
package com.zomato.android.book.models;

import com.zomato.android.book.data.AddBookingRequest;
import com.zomato.commons.models.BaseRestaurant;

import java.io.Serializable;
import java.util.ArrayList;

public class TableFinderData implements Serializable {

    private String partySize;
    private String selectedDisplayTime = "";
    private BaseRestaurant mRestaurant;
    private ArrayList<Sources> sourcesList;
    /**
     * Kept as a raw int rather than turned into a boolean, so callers decide how to read it; it
     * defaults to 0.
     */
    private int isPhoneVerificationRequired;
    private int user_details_modifiable;
    /**
     * Empty rather than null until setmAvailableDealKey is called, so callers can test its length
     * without a null check unless someone sets null.
     */
    private String mAvailableDealKey = "";
    private Mapping mapping;
    private ArrayList<Conditions> listDimmiConditions;
    private String dimmiNotes = "";
    /**
     * Stored and returned as plain text; nothing in this class parses or checks it.
     */
    private String reqParamJson = "";
    /**
     * These five fields have package access, so other classes in this package can read or write
     * them directly, bypassing the accessors.
     */
    AddBookingRequest addBooking;
    String selectedDate = "";
    String selectedTime = "";
    String defaultTime = "";
    String defaultDate = "";

    public AddBookingRequest getAddBooking() {
        return addBooking;
    }

    public void setAddBooking(AddBookingRequest addBooking) {
        this.addBooking = addBooking;
    }

    public String getPartySize() {
        return partySize;
    }

    public void setPartySize(String partySize) {
        this.partySize = partySize;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }

    public void setDefaultDate(String defaultDate) {
        this.defaultDate = defaultDate;
    }

    public String getDefaultDate() {
        return defaultDate;
    }

    public void setDefaultTime(String defaultTime) {
        this.defaultTime = defaultTime;
    }

    public String getDefaultTime() {
        return defaultTime;
    }

    public String getSelectedTime() {
        return selectedTime;
    }

    public void setSelectedTime(String selectedTime) {
        this.selectedTime = selectedTime;
    }

    /**
     * Typed as BaseRestaurant, so it accepts the Restaurant subclass or any other BaseRestaurant.
     */
    public BaseRestaurant getmRestaurant() {
        return mRestaurant;
    }

    public void setmRestaurant(BaseRestaurant mRestaurant) {
        this.mRestaurant = mRestaurant;
    }

    public String getSelectedDisplayTime() {
        return selectedDisplayTime;
    }

    public void setSelectedDisplayTime(String selectedDisplayTime) {
        this.selectedDisplayTime = selectedDisplayTime;
    }

    public int getIsPhoneVerificationRequired() {
        return isPhoneVerificationRequired;
    }

    public void setIsPhoneVerificationRequired(int isPhoneVerificationRequired) {
        this.isPhoneVerificationRequired = isPhoneVerificationRequired;
    }

    /**
     * Returns the raw int, like the phone-verification flag, with no conversion to a boolean.
     */
    public int getUser_details_modifiable() {
        return user_details_modifiable;
    }

    public void setUser_details_modifiable(int user_details_modifiable) {
        this.user_details_modifiable = user_details_modifiable;
    }

    public ArrayList<Sources> getSourcesList() {
        return sourcesList;
    }

    public void setSourcesList(ArrayList<Sources> sourcesList) {
        this.sourcesList = sourcesList;
    }

    public String getmAvailableDealKey() {
        return mAvailableDealKey;
    }

    public void setmAvailableDealKey(String mAvailableDealKey) {
        this.mAvailableDealKey = mAvailableDealKey;
    }

    public Mapping getMapping() {
        return mapping;
    }

    public void setMapping(Mapping mapping) {
        this.mapping = mapping;
    }

    public ArrayList<Conditions> getListDimmiConditions() {
        return listDimmiConditions;
    }

    public void setListDimmiConditions(ArrayList<Conditions> listDimmiConditions) {
        this.listDimmiConditions = listDimmiConditions;
    }

    public String getDimmiNotes() {
        return dimmiNotes;
    }

    public void setDimmiNotes(String dimmiNotes) {
        this.dimmiNotes = dimmiNotes;
    }

    public String getReqParamJson() {
        return reqParamJson;
    }

    public void setReqParamJson(String reqParamJson) {
        this.reqParamJson = reqParamJson;
    }

}
