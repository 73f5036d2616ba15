/*
 * Carries an integer error code; the message field starts empty.
 */
package com.application.zomato.restaurant;

public class ErrorInfo {
    private int code;
    private String message = "";

    public ErrorInfo(int code) {
        this.code = code;
    }
}
