/*
 * Contract a host object implements so bridge messages can be delivered to it and payload text
 * read from it.
 */
package com.zomato.bridge;

public interface BridgeHandler {
	void send(BridgeMessage message);
	String readPayload();
}
