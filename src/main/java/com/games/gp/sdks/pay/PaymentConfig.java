/*
 * Holds the normal and subscription product id lists set by Payment.setProducts. The getters
 * return new arrays with null and empty ids removed.
 */
package com.games.gp.sdks.pay;

import android.text.TextUtils;

import java.util.ArrayList;

public class PaymentConfig {
	protected static String[] mAllNormalProducts = null;
	protected static String[] mAllMonthProducts = null;
	static String[] getAllNormalProducts(){
		return removeEmpty(mAllNormalProducts);
	}
	static String[] getAllMonthProducts(){
		return removeEmpty(mAllMonthProducts);
	}
	/**
	 * A null or zero-length input gives a new empty array; for example, {"a","",null,"b"} gives
	 * {"a","b"}.
	 */
	private static String[] removeEmpty(String products[]){
		ArrayList<String> realProducts = new ArrayList<String>();
		if(products!=null&&products.length>0){
			for (String product : products) {
				if(!TextUtils.isEmpty(product))
					realProducts.add(product);
			}
			return realProducts.toArray(new String[0]);
		}
		return new String[0];
	}
}
