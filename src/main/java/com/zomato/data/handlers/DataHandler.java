package com.zomato.data.handlers;

/**
 * A data handler, as the restaurant page declares one; the page calls none of its members.
 */
public class DataHandler {
}
