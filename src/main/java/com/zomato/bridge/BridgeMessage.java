/*
 * A message with final fields, assembled through the nested Builder. The builder starts from an
 * empty name, an empty extras map and all three flags false, and build copies its current values
 * into a new message.
 */
package com.zomato.bridge;

import java.util.HashMap;

public class BridgeMessage {

	public final String name;
	/**
	 * Holds the same map object the builder held, so later changes made through a caller's map
	 * also show up here.
	 */
	public final HashMap<String, Object> extras;
	public final boolean async;
	public final boolean persistent;
	public final boolean silent;

	private BridgeMessage(Builder builder) {
		name = builder.name;
		extras = builder.extras;
		async = builder.async;
		persistent = builder.persistent;
		silent = builder.silent;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {

		private String name;
		private HashMap<String, Object> extras;
		private boolean async;
		private boolean persistent;
		private boolean silent;

		/**
		 * These defaults give a message built with no setters a non-null extras map.
		 */
		private Builder() {
			name = "";
			extras = new HashMap<>();
			async = false;
			persistent = false;
			silent = false;
		}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setExtras(HashMap<String, Object> extras) {
			this.extras = extras;
			return this;
		}

		public Builder setAsync(boolean async) {
			this.async = async;
			return this;
		}

		public Builder setPersistent(boolean persistent) {
			this.persistent = persistent;
			return this;
		}

		public Builder setSilent(boolean silent) {
			this.silent = silent;
			return this;
		}

		/**
		 * Short-named aliases that delegate to the matching set methods, so either style chains on
		 * the same builder.
		 */
		public Builder name(String name) {
			return setName(name);
		}

		public Builder extras(HashMap<String, Object> extras) {
			return setExtras(extras);
		}

		public Builder async(boolean async) {
			return setAsync(async);
		}

		public Builder persistent(boolean persistent) {
			return setPersistent(persistent);
		}

		public Builder silent(boolean silent) {
			return setSilent(silent);
		}

		/**
		 * Each call makes a new message from the builder's current state, and the builder stays
		 * usable afterwards. Consecutive builds share one extras map unless setExtras is called
		 * between them.
		 */
		public BridgeMessage build() {
			return new BridgeMessage(this);
		}

	}

}
