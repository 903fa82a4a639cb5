/* Stand-in for the channel sign-in and billing SDK (not served): the answer to one SDK call. */
package com.prirotor.nsdk;

public interface NSdkListener<T> {
	void callback(int code, T response);
}
