package com.smarthome.v201501.selfview;

/**
 * The type that SecurityActivity.getSlidingLayout names; nothing else uses it, and the side menu
 * itself is widget.CustomDrawerLayout.
 */
public class SlidingLayout {
}
