/*
 * Integer codes for three node kinds: directory, DVR and camera.
 */
package com.smarthome.v201501.umeye;

public class NodeType {
    public static final int DIRECTORY = 0;
    public static final int DVR = 1;
    public static final int CAMERA = 2;
}
