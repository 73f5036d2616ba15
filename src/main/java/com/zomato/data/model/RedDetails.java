package com.zomato.data.model;

/**
 * A restaurant's membership details, as the restaurant page declares them; the page reads none of their members.
 */
public class RedDetails {
}
