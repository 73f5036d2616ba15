package com.zomato.commons.network.model;

/**
 * Gson target of ResponseParser; its callers read no field of it.
 */
public class AsdfResponse {
}
