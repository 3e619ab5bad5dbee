/*
 * Stand-in for com.Player.Source.TVendor of the UMEye camera cloud SDK: a camera maker the cloud
 * can add devices of directly.
 */
package com.Player.Source;

public class TVendor {
	public String sVendorName;
	public int dwVendorId;
}
