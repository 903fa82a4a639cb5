package com.valvinex.common;

/**
 * Codes shared by Valvinex and its screens. Every activity result also reaches Facebook, Google
 * (5001, 9001, 10001) and MyCard (9999), so the request codes here stay distinct from those.
 */
public class Constants {
	public static final String TAG = "Valvinex";

	public static final int REQUEST_CODE_MAIN_LOGIN = 1001;
	public static final int REQUEST_CODE_PAY = 1002;
	public static final int REQUEST_CODE_USERNAME_LOGIN = 1003;
	public static final int REQUEST_CODE_USERNAME_REGIST = 1004;
	public static final int REQUEST_CODE_SAVE_PASSWORD = 1005;

	public static final int RESULT_CODE_LOGIN_SUCCESS = 101;
	public static final int RESULT_CODE_LOGIN_FAIL = 102;
	public static final int RESULT_CODE_LOGIN_NO_OP = 103;
	public static final int RESULT_CODE_PAY_GOOGLE = 201;
	public static final int RESULT_CODE_PAY_MYCARD = 202;
	public static final int RESULT_CODE_PAY_NO_OP = 203;

	// loginType values the account server uses for third-party accounts
	public static final int TYPE_FACEBOOK = 3;
	public static final int TYPE_GOOGLE = 4;
}
