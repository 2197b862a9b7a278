/*
 * Holds the static server address and HTTP credentials; authNeeded reports true once a user name
 * is set.
 */
package com.renvirex.xmobile.platform1;

public class ServerConnection
{
	static String serverUrl = "http://localhost:8080";
	static String authUser = "";
	static String authPass = "";

	public static boolean authNeeded()
	{
		return !authUser.isEmpty();
	}

	static String getAuthUser()
	{
		return authUser;
	}

	static String getAuthPass()
	{
		return authPass;
	}
}
