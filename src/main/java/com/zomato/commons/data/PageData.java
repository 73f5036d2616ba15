package com.zomato.commons.data;

/**
 * A page's data, as the restaurant page declares it; the page reads none of its members.
 */
public class PageData {
}
