/* Stand-in for the channel sign-in and billing SDK (not served): the player's role as reported by the game. */
package com.prirotor.nsdk.bean;

public class NSRoleInfo {
	public String roleId;
	public String roleName;
	public String roleLevel;
	public String zoneId;
	public String zoneName;
	public String dataType;
	public String ext;
}
