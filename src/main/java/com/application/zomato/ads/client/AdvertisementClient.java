package com.application.zomato.ads.client;

/**
 * An advertisement client, as the restaurant page declares one; the page calls none of its members.
 */
public class AdvertisementClient {
}
