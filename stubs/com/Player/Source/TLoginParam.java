/*
 * Stand-in for com.Player.Source.TLoginParam of the UMEye camera cloud SDK: the client's
 * description sent with a login.
 */
package com.Player.Source;

public class TLoginParam {
	public int iClientType;
	public String sDevModel;
	public String sDevVersion;
}
