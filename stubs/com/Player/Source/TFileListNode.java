/*
 * Stand-in for com.Player.Source.TFileListNode of the UMEye camera cloud SDK (not served by any
 * registry): one node of the cloud's device tree, as PlayerClient hands it out.
 */
package com.Player.Source;

public class TFileListNode {
	/** Node id, the id of its parent and its kind: 0 folder, 1 recorder (DVR), 2 camera. */
	public int dwNodeId;
	public int dwParentNodeId;
	public int iNodeType;
	public String sNodeName;
	/** P2P id of a cloud device, or address:port of a directly added one. */
	public String sDevId;
	public int dwLongitude;
	public int dwLatitude;
	public int iDevPopNum;
	public byte[] ucDevPopTable = new byte[0];
	public byte ucIfPtz;
	public byte ucIfLongLat;
	public byte ucNodeKind;
	/** 1 online, 0 offline. */
	public byte ucDevState;
	public byte ucIfArming;
}
