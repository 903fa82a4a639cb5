/* Stand-in for the MyCard payment SDK (billing, not served): the key of the pay screen's answer. */
package tw.com.mycard.paymentsdk.baseLib;

public final class Config {
	public static final String PaySDK_Result = "PaySDK_Result";

	private Config() {
	}
}
