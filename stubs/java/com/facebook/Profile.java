/* Stand-in for the Facebook SDK (sign-in service, not served): the signed-in user, set by LoginManager. */
package com.facebook;

import android.net.Uri;

public final class Profile {
	private static volatile Profile current;

	private final String id;
	private final String name;
	private final String pictureUrl;

	public Profile(String id, String name, String pictureUrl) {
		this.id = id;
		this.name = name;
		this.pictureUrl = pictureUrl;
	}

	public static Profile getCurrentProfile() {
		return current;
	}

	/** Set by LoginManager after a login, cleared (null) by logOut. */
	public static void setCurrentProfile(Profile profile) {
		current = profile;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The picture URL the login answered; the stand-in has one size only (empty when none was given). */
	public Uri getProfilePictureUri(int width, int height) {
		return Uri.parse(pictureUrl == null ? "" : pictureUrl);
	}
}
