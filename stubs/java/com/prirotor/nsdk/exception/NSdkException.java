/* Stand-in for the channel sign-in and billing SDK (not served): a call the SDK refuses. */
package com.prirotor.nsdk.exception;

public class NSdkException extends Exception {
	public NSdkException(String message) {
		super(message);
	}
}
