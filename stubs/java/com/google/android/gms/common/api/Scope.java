/* Stand-in for the Google sign-in and games service (not served): an access scope a client asks for. */
package com.google.android.gms.common.api;

public final class Scope {
	private final String name;

	public Scope(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
