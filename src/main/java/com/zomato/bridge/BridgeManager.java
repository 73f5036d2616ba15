/*
 * Keeps one lazily created shared manager that forwards messages and payload reads to a host
 * attached as a BridgeHandler. Until attach runs, send returns false and getPayload returns an
 * empty string. resetInstance drops the instance, so the next getInstance builds a fresh manager
 * with nothing attached.
 */
package com.zomato.bridge;

import android.content.Context;

public class BridgeManager {

	static BridgeManager instance;

	private Context context;
	private BridgeHandler bridge;

	private BridgeManager() {
	}

	public static BridgeManager getInstance() {
		if (instance == null)
			instance = new BridgeManager();
		return instance;
	}


	public static void resetInstance(){
		instance = null;
	}

	public boolean attach(Context context) {
		this.context = context;
		// The context must itself implement BridgeHandler, or this cast throws ClassCastException;
		// otherwise the method returns true.
		bridge = (BridgeHandler) context;
		return true;
	}

	public boolean send(BridgeMessage message) {

		boolean messageSent = false;

		if (bridge == null)
			return messageSent;

		bridge.send(message);
		messageSent = true;

		return messageSent;
	}

	public boolean sendMessage(BridgeMessage message) {
		return send(message);
	}

	public String getPayload() {
		return bridge == null ? "" : bridge.readPayload();
	}


}
