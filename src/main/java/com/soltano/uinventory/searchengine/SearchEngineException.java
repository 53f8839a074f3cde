package com.soltano.uinventory.searchengine;

/**
 * The search index could not be built, updated or queried.
 */
public class SearchEngineException extends Exception {
	private static final long serialVersionUID = 1L;

	public SearchEngineException(Throwable cause) {
		super(cause);
	}
}
