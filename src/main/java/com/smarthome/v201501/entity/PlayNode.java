package com.smarthome.v201501.entity;

import com.Player.Source.TFileListNode;
import com.smarthome.v201501.umeye.NodeType;

/**
 * 摄像头云平台设备树的一个节点（目录、DVR或摄像头），列表展开时记录子节点个数
 */
public class PlayNode {
	public TFileListNode node;
	/** 父节点不是根目录的摄像头，列表中用第二种行布局 */
	public boolean isChild;
	private boolean isExpand;
	private int childrenCount;

	public PlayNode() {
	}

	public PlayNode(TFileListNode node) {
		this.node = node;
	}

	public TFileListNode getNode() {
		return node;
	}

	public void setNode(TFileListNode node) {
		this.node = node;
	}

	public String getName() {
		return node.sNodeName;
	}

	public int getNodeID() {
		return node.dwNodeId;
	}

	public String getDeviceId() {
		return node.sDevId;
	}

	public boolean IsDirectory() {
		return node.iNodeType == NodeType.DIRECTORY;
	}

	public boolean IsDvr() {
		return node.iNodeType == NodeType.DVR;
	}

	public boolean isOnline() {
		return node.ucDevState != 0;
	}

	public int getChildrenCount() {
		return childrenCount;
	}

	public void setChildrenCount(int childrenCount) {
		this.childrenCount = childrenCount;
	}

	public boolean getIsExpand() {
		return isExpand;
	}

	public void setIsExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
}
