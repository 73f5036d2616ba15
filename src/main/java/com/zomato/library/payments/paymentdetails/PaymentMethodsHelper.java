package com.zomato.library.payments.paymentdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zomato.library.payments.wallets.WalletBalance;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The payment methods the server offers for a cart (cash, card, net banking with its banks,
 * third-party wallets) and the user's credits wallet. The last collection received is kept, so a
 * payment screen opened without one can still show the methods.
 */
public class PaymentMethodsHelper implements Serializable {

    @Expose
    @SerializedName("payment_methods")
    ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();

    @Expose
    @SerializedName("wallet")
    WalletBalance wallet;

    private static PaymentMethodsHelper savedPaymentMethodsCollection;

    public ArrayList<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public WalletBalance getWallet() {
        return wallet;
    }

    public static void savePaymentMethodsCollection(PaymentMethodsHelper paymentMethodsCollection) {
        savedPaymentMethodsCollection = paymentMethodsCollection;
    }

    public static void cachePaymentMethods(PaymentMethodsHelper paymentMethodsCollection) {
        savedPaymentMethodsCollection = paymentMethodsCollection;
    }

    public static PaymentMethodsHelper getSavedPaymentMethodsCollection() {
        return savedPaymentMethodsCollection;
    }

    /**
     * One way to pay: its type (cash, card, netbanking, third_party_wallet), the name shown, and
     * for net banking its banks, for wallets the wallets that can be used.
     */
    public static class PaymentMethod implements Serializable {

        @Expose
        @SerializedName("type")
        String type = "";

        @Expose
        @SerializedName("name")
        String name = "";

        @Expose
        @SerializedName("banks")
        ArrayList<Bank> banks = new ArrayList<>();

        @Expose
        @SerializedName("wallets")
        ArrayList<Wallet> wallets = new ArrayList<>();

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public ArrayList<Bank> getBanks() {
            return banks;
        }

        public ArrayList<Wallet> getWallets() {
            return wallets;
        }
    }

    public static class Bank implements Serializable {

        @Expose
        @SerializedName("bank_id")
        int bankId;

        @Expose
        @SerializedName("bank_name")
        String bankName = "";

        public int getBankId() {
            return bankId;
        }

        public String getBankName() {
            return bankName;
        }
    }

    public static class Wallet implements Serializable {

        @Expose
        @SerializedName("wallet_id")
        int walletId;

        @Expose
        @SerializedName("wallet_name")
        String walletName = "";

        public int getWalletId() {
            return walletId;
        }

        public String getWalletName() {
            return walletName;
        }
    }
}
