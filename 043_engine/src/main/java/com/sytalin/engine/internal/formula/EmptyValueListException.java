package com.sytalin.engine.internal.formula;

/**
 * Thrown when a function expects a non-empty value list but encounters an empty one.
 */
public class EmptyValueListException extends RuntimeException {

	/**
	 * Being unchecked, this passes through evaluation code that declares no exceptions.
	 */
	public EmptyValueListException() {
		super();
	}

	public EmptyValueListException(String message) {
		super(message);
	}

	public EmptyValueListException(Throwable cause) {
		super(cause);
	}

	public EmptyValueListException(String message, Throwable cause) {
		super(message, cause);
	}

}
