package com.zomato.commons.data;

/**
 * A user's info, as the restaurant page declares it; the page reads none of its members.
 */
public class UserInfo {
}
