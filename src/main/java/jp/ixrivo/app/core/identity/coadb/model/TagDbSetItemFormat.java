/*
 * Reads a set-item record held as a map of field names to values and returns each field through a
 * typed getter. Every getter looks its value up by one of the fixed key strings, using the map
 * reached through getValue() in the superclass. getProducts is the one exception: it turns a
 * nested list of maps into Products wrappers, which read their own map directly.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;

public class TagDbSetItemFormat extends CoaDbNameFormatV2 implements HasPeriod {

	/**
	 * These strings must match the keys of the incoming map exactly, because lookups compare the
	 * string itself and not the constant's name.
	 */
	public static final String FIELD_PRODUCTS = "products";
	public static final String FIELD_SERVICE_CODE = "service_code";
	/**
	 * Both set prices are returned as strings from getStrValue, and no numeric parsing happens in
	 * this class.
	 */
	public static final String FIELD_SET_REGULAR_PRICE = "set_regular_price";
	public static final String FIELD_SET_SALES_PRICE = "set_sales_price";
	public static final String FIELD_PAYMENT_CODE = "payment_code";
	public static final String FIELD_CURRENCY = "currency";
	public static final String FIELD_TARGET_START_TIME = "target_start_time";
	public static final String FIELD_TARGET_STOP_TIME = "target_stop_time";
	public static final String FIELD_ASSOCIATED_ID = "associated_id";
	public static final String FIELD_ASSOCIATED_ID_ORG = "associated_id_org";
	public static final String FIELD_CP_NAME = "cp_name";
	public static final String FIELD_CP_DESC = "cp_desc";

	public TagDbSetItemFormat(Map<String, Object> setData) {
		super(setData);
	}

	@SuppressWarnings("unchecked")
	public List<Products> getProducts() {
		// A new list is built on every call, so changes the caller makes to it never reach the
		// stored data. A null "products" value gives an empty list.
		List<Products> ret = new ArrayList<>();
		// The cast is unchecked. A value that is not a List fails here with ClassCastException,
		// and a non-Map element fails when the loop reaches it.
		List<Map<String, Object>> products = (List<Map<String, Object>>) CoaDbUtility.getValue(getValue().mData, FIELD_PRODUCTS);
		if (products != null) {
			for (Map<String, Object> product : products) {
				// One wrapper is made per element, in list order.
				ret.add(new Products(product));
			}
		}
		return ret;
	}

	@Override
	public String getServiceCode() {
		return CoaDbUtility.getStrValue(getValue().mData, FIELD_SERVICE_CODE);
	}

	public String getSetRegularPrice() {
		return CoaDbUtility.getStrValue(getValue().mData, FIELD_SET_REGULAR_PRICE);
	}

	public String getSetSalesPrice() {
		return CoaDbUtility.getStrValue(getValue().mData, FIELD_SET_SALES_PRICE);
	}

	@Override
	public String getPaymentCode() {
		return CoaDbUtility.getStrValue(getValue().mData, FIELD_PAYMENT_CODE);
	}

	@Override
	public String getCurrency() {
		return CoaDbUtility.getStrValue(getValue().mData, FIELD_CURRENCY);
	}

	@Override
	public String getTargetStartTime() {
		return CoaDbUtility.getStrValue(getValue().mData, FIELD_TARGET_START_TIME);
	}

	@Override
	public String getTargetStopTime() {
		return CoaDbUtility.getStrValue(getValue().mData, FIELD_TARGET_STOP_TIME);
	}

	@Override
	public String getAssociatedId() {
		return CoaDbUtility.getStrValue(getValue().mData, FIELD_ASSOCIATED_ID);
	}

	@Override
	public String getAssociatedIdOrg() {
		return CoaDbUtility.getStrValue(getValue().mData, FIELD_ASSOCIATED_ID_ORG);
	}

	@Override
	public String getCpName() {
		return CoaDbUtility.getStrValue(getValue().mData, FIELD_CP_NAME);
	}

	@Override
	public String getCpDesc() {
		return CoaDbUtility.getStrValue(getValue().mData, FIELD_CP_DESC);
	}

	/**
	 * Unlike the outer class, Products reads its own mData field rather than going through
	 * getValue().
	 */
	public static class Products extends CoaDbBaseModel {
		public static final String FIELD_PRODUCT_ID = "product_id";
		public static final String FIELD_CONTENT_CODE = "content_code";
		public static final String FIELD_REGULAR_PRICE = "regular_price";
		public static final String FIELD_SALES_PRICE = "sales_price";
		public static final String FIELD_CP_RELATED_ID = "cp_related_id";

		public Products(Map<String, Object> data) {
			super(data);
		}

		public String getProductId() {
			return CoaDbUtility.getStrValue(mData, FIELD_PRODUCT_ID);
		}

		public String getContentCode() {
			return CoaDbUtility.getStrValue(mData, FIELD_CONTENT_CODE);
		}

		public String getRegularPrice() {
			return CoaDbUtility.getStrValue(mData, FIELD_REGULAR_PRICE);
		}

		public String getSalesPrice() {
			return CoaDbUtility.getStrValue(mData, FIELD_SALES_PRICE);
		}

		public String getCpRelatedId() {
			return CoaDbUtility.getStrValue(mData, FIELD_CP_RELATED_ID);
		}
	}
}
