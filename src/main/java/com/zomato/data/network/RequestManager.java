package com.zomato.data.network;

/**
 * A request manager, as the restaurant page declares one; the page calls none of its members.
 */
public class RequestManager {
}
