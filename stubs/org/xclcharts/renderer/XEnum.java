/*
 * Stand-in for the XCL-Charts library's XEnum (org.xclcharts.renderer.XEnum), which no Maven
 * registry serves. Only the member DoubleSideOutletActivity uses.
 */
package org.xclcharts.renderer;

public class XEnum {

	/** How the points of a line are marked. */
	public enum DotStyle {
		DOT
	}
}
