/*
 * Wraps one untyped result object, returned as-is by getData.
 */
package com.application.zomato.restaurant;

public class ResultData {
    private Object data;

    public ResultData(Object obj) {
        data = obj;
    }

    public Object getData() {
        return data;
    }
}
