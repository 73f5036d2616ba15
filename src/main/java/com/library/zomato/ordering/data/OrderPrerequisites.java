/*
 * Holds the user, the wrapped delivery subzones and the payment methods that Gson reads under
 * their JSON names. deliverySubzonesList has no serialized name, and nothing here fills it from
 * the containers, so a caller must unwrap deliverySubzoneContainers and store the result through
 * setDeliverySubzonesList.
 */
package com.library.zomato.ordering.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.data.models.DeliverySubzone;
import com.zomato.library.payments.paymentdetails.PaymentMethodsHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class containing all prerequisite info required for order placement
 */
public class OrderPrerequisites implements Serializable {

    /**
     * Starts as an empty User, so getUser returns non-null unless null is set in its place.
     */
    @Expose
    @SerializedName("user")
    User user = new User();

    @Expose
    @SerializedName("delivery_subzones")
    ArrayList<DeliverySubzone.Container> deliverySubzoneContainers = new ArrayList<>();

    /**
     * Starts empty and stays empty until setDeliverySubzonesList replaces it.
     */
    ArrayList<DeliverySubzone> deliverySubzonesList = new ArrayList<>();

    @Expose
    @SerializedName("payment_methods")
    PaymentMethodsHelper paymentMethodsCollection = new PaymentMethodsHelper();

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<DeliverySubzone.Container> getDeliverySubzoneContainers() {
        return deliverySubzoneContainers;
    }

    public void setDeliverySubzoneContainers(ArrayList<DeliverySubzone.Container> deliverySubzoneContainers) {
        this.deliverySubzoneContainers = deliverySubzoneContainers;
    }

    public ArrayList<DeliverySubzone> getDeliverySubzonesList() {
        return deliverySubzonesList;
    }

    public void setDeliverySubzonesList(ArrayList<DeliverySubzone> deliverySubzonesList) {
        this.deliverySubzonesList = deliverySubzonesList;
    }

    public PaymentMethodsHelper getPaymentMethodsCollection() {
        return paymentMethodsCollection;
    }

    public void setPaymentMethodsCollection(PaymentMethodsHelper paymentMethodsCollection) {
        this.paymentMethodsCollection = paymentMethodsCollection;
    }
}
