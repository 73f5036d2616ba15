package com.zomato.commons.models;

/**
 * A restaurant's extra info, as the restaurant page declares it; the page reads none of its members.
 */
public class ExtraInfo {
}
