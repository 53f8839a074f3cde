/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom;

import com.soltano.dom.exception.ModelException;

import java.io.InputStream;

/**
 * Reads a document model from XML.
 */
public interface IParser {
	/**
	 * Reads a document from a stream. The stream is read to its end.
	 * 
	 * @param in the XML text
	 * @param resolver may be null
	 * @param options unused, may be null
	 * @throws ModelException when the text is not a valid document
	 */
	IDocument parse(InputStream in, IResolver resolver, Object options) throws ModelException;

	/**
	 * Reads a document from a URL or a file path. A location that the resolver does not take as
	 * absolute is first resolved by it.
	 * 
	 * @param location a URL (file:, http:, ...) or a file path
	 * @param resolver may be null
	 * @param options unused, may be null
	 * @throws ModelException when the location cannot be read or is not a valid document
	 */
	IDocument parse(String location, IResolver resolver, Object options) throws ModelException;
}
