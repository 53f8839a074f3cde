/*
 * Single-method contract for turning one string value into another, implemented by
 * StringValueConverter.
 */
package com.soltano.uinventory.client;

public interface ValueConverter {

	String convertValue(String value);
	
	
}
