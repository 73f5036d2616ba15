/*
 * Chat kinds a config can be fetched for, each mapped to a query value by ChatConfigLoader.
 */
package com.zomato.ui.android.e;

public enum ChatType {

    RED,
    ORDER,
    TABLE_RESERVATION


}
