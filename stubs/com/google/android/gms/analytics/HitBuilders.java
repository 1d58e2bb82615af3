/* Stand-in for Google Analytics' hit builders (see GoogleAnalytics): each builds a parameter map. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	protected static class HitBuilder<T extends HitBuilder> {
		private final Map<String, String> params = new HashMap<String, String>();

		/**
		 * Every key set here lacks a leading ampersand ("t", "ec", "cd" plus the index and so on).
		 * The real Google Analytics HitBuilders store them as "&t", "&ec", "&cd" plus the index,
		 * so maps built here do not match the real SDK's maps key for key.
		 */
		@SuppressWarnings("unchecked")
		protected T set(String key, String value) {
			params.put(key, value);
			return (T) this;
		}

		public T setCustomDimension(int index, String dimension) {
			return set("cd" + index, dimension);
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			set("t", "screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("t", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("el", label);
		}

		public EventBuilder setValue(long value) {
			return set("ev", Long.toString(value));
		}
	}

	public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
		public TransactionBuilder() {
			set("t", "transaction");
		}

		public TransactionBuilder setTransactionId(String id) {
			return set("ti", id);
		}

		public TransactionBuilder setAffiliation(String affiliation) {
			return set("ta", affiliation);
		}

		public TransactionBuilder setRevenue(double revenue) {
			return set("tr", Double.toString(revenue));
		}

		public TransactionBuilder setTax(double tax) {
			return set("tt", Double.toString(tax));
		}

		public TransactionBuilder setShipping(double shipping) {
			return set("ts", Double.toString(shipping));
		}

		public TransactionBuilder setCurrencyCode(String code) {
			return set("cu", code);
		}
	}

	public static class ItemBuilder extends HitBuilder<ItemBuilder> {
		public ItemBuilder() {
			set("t", "item");
		}

		public ItemBuilder setTransactionId(String id) {
			return set("ti", id);
		}

		public ItemBuilder setName(String name) {
			return set("in", name);
		}

		public ItemBuilder setSku(String sku) {
			return set("ic", sku);
		}

		public ItemBuilder setCategory(String category) {
			return set("iv", category);
		}

		public ItemBuilder setPrice(double price) {
			return set("ip", Double.toString(price));
		}

		public ItemBuilder setQuantity(long quantity) {
			return set("iq", Long.toString(quantity));
		}

		public ItemBuilder setCurrencyCode(String code) {
			return set("cu", code);
		}
	}
}
