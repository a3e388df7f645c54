/*
 * A checked exception for failed HTTP calls that can carry a detail message, a cause and an
 * optional status code. The status code changes from its default only through the constructors
 * that take one, or through setStatusCode.
 */
package com.valleren.core.http;

public class HTTPException extends Exception {

	private static final long serialVersionUID = 475022994858770424L;

	/**
	 * Stays -1 unless a code is supplied, so -1 means no status was recorded, as with transport
	 * failures wrapped from an IOException.
	 */
	private int statusCode = -1;

	public HTTPException() {
		super();
	}

	public HTTPException(int statusCode) {
		super();
		this.statusCode = statusCode;
	}

	public HTTPException(Exception cause) {
		super(cause);
	}

	public HTTPException(String detailMessage) {
		super(detailMessage);
	}

	public HTTPException(String detailMessage, int statusCode) {
		super(detailMessage);
		this.statusCode = statusCode;
	}

	public HTTPException(String detailMessage, Exception cause) {
		super(detailMessage, cause);
	}

	public HTTPException(String detailMessage, Exception cause, int statusCode) {
		super(detailMessage, cause);
		this.statusCode = statusCode;
	}

	public HTTPException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public HTTPException(Throwable throwable) {
		super(throwable);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

}
