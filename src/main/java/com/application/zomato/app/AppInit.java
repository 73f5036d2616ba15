package com.application.zomato.app;

public class AppInit {
    /**
     * All initializations go here
     */
    public static void init() {
    }
}
