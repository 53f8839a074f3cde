package com.soltano.uinventory.library;

/**
 * A library could not be read, written or reached.
 */
public class LibraryException extends Exception {
	private static final long serialVersionUID = 1L;

	public LibraryException(String message) {
		super(message);
	}

	public LibraryException(String message, Throwable cause) {
		super(message, cause);
	}
}
