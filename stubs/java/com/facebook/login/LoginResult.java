/* Stand-in for the Facebook SDK (sign-in service, not served): a successful login (the user is in Profile). */
package com.facebook.login;

public class LoginResult {
}
