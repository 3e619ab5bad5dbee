/*
 * Static helpers that drive a PlayerClient session. login configures the client and logs in. The
 * other methods then query the device tree and the vendor list, add, modify or delete nodes, and
 * poll push messages. The add, modify and vendor-list methods check IsLogin first and return -1 or
 * an empty list when the client is not logged in. DeleteNode instead retries LoginEx itself.
 * GetDevList turns the client's node list into PlayNode objects and stores their count in the
 * shared Consts.um_count; the list-taking refreshData overload then keeps such a list in step with
 * pushed update and delete messages.
 */
package com.smarthome.v201501.umeye;

import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.Player.Source.TLoginParam;
import com.Player.Source.TVendor;
import com.smarthome.v201501.entity.DeviceInfo;
import com.smarthome.v201501.entity.PlayNode;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class SdkApi {

	/**
	 * 登录video服务器设备
	 * 
	 * @param server
	 *            服务器地址
	 * @param port
	 *            服务器端口
	 * @param user
	 *            用户名
	 * @param password
	 *            用户密码
	 * @return 登录是否成功
	 */
	public static boolean login(PlayerClient pc, String server, int port,
			String user, String password, String imsi, String configPath) {
		MyLog.d("UM2015", "login1");
		// The client type and the device model and version strings travel inside this parameter
		// object to InitParam together with the server and account, so they must be filled in
		// before that call.
		TLoginParam tmpLoginParam = new TLoginParam();
		tmpLoginParam.iClientType = 3;
		tmpLoginParam.sDevModel = "Android";
		tmpLoginParam.sDevVersion = "v1.0"; // 设备代码版本
		pc.InitParam(server, port, user, password, imsi, tmpLoginParam);
		// These settings are applied after InitParam and before LoginEx, so they are already in
		// place when the login runs.
		pc.SetSaveMode(0);
		String sDevVendorFlag = "def";
		pc.SetVendorClientFlag(sDevVendorFlag, "umeye_custom");
		pc.SetSaveDirName(configPath);
		MyLog.d("UM2015", "login2");
		int result = pc.LoginEx();
		MyLog.d("UM2015", "login3");
		// Any positive LoginEx result counts as success; zero or a negative value gives false.
		return (result > 0) ? true : false;
	}
	
	/**
	 * 获取设备结构
	 * 
	 */
	public static List<PlayNode> GetDevList(PlayerClient playerclient,
			int dwQueryNodeId) {
		// The list stays empty when DevListQuery returns a non-positive handle, and the node loop
		// is then skipped.
		List<PlayNode> nodeList = new ArrayList<PlayNode>();
		int hDevList = playerclient.DevListQuery(dwQueryNodeId);
		if (0 < hDevList) {
			// Rewinds the handle so iteration starts at the first node; DevListGetNextNode
			// returning null is the only exit from the loop.
			playerclient.DevListMoveFirst(hDevList);
			while (true) {
				TFileListNode tmpFileListNode = playerclient
						.DevListGetNextNode(hDevList);
				if (tmpFileListNode == null) {
					break;
				}
				// When the query is for node 0, each returned node's parent id is forced to 0.
				if (dwQueryNodeId == 0) {
					tmpFileListNode.dwParentNodeId = 0;
				}

				// Types 0 and 1 are kept as directories and type 2 as devices; any other type is
				// only printed and is not added to the list.
				if (tmpFileListNode.iNodeType == 0
						|| tmpFileListNode.iNodeType == 1) {// 目录节点
					System.out.println("目录名:"
							+ tmpFileListNode.sNodeName + "  ID号"
							+ tmpFileListNode.dwNodeId);
					MyLog.d("UM2015","目录名:"
							+ tmpFileListNode.sNodeName + "  ID号"
							+ tmpFileListNode.dwNodeId);
					PlayNode node = new PlayNode(tmpFileListNode);
					nodeList.add(node);
				} else if (tmpFileListNode.iNodeType == 2) {// 设备节点
					System.out.println("摄像头名:" + tmpFileListNode.sNodeName + " 设备ID:"
							+ tmpFileListNode.sDevId + "  ID号:"
							+ tmpFileListNode.dwNodeId + "   父节点ID号"
							+ tmpFileListNode.dwParentNodeId);
					MyLog.d("UM2015","摄像头名:" + tmpFileListNode.sNodeName + " 设备ID:"
							+ tmpFileListNode.sDevId + "  ID号:"
							+ tmpFileListNode.dwNodeId + "   父节点ID号"
							+ tmpFileListNode.dwParentNodeId);
					System.out.println("是否支持PTZ:" + tmpFileListNode.ucIfPtz
							+ "是否支持经度纬度:" + tmpFileListNode.ucIfLongLat + " 经度:"
							+ tmpFileListNode.dwLongitude + " 纬度:"
							+ tmpFileListNode.dwLatitude);

					// Only logs the first iDevPopNum entries of the permission table; nothing from
					// it is stored beyond what PlayNode takes from the node.
					for (int i1 = 0; i1 < tmpFileListNode.iDevPopNum; i1++) {
						System.out.println("权限表:"
								+ (int) tmpFileListNode.ucDevPopTable[i1]);
						MyLog.d("UM2015","权限表:"
								+ (int) tmpFileListNode.ucDevPopTable[i1]);
					}
					PlayNode node = new PlayNode(tmpFileListNode);
					// A device whose parent is not Consts.um_ID is marked as a child. For example,
					// with um_ID 5, parent 7 sets isChild to true, while parent 5 leaves it as
					// constructed.
					if (tmpFileListNode.dwParentNodeId != Consts.um_ID) {
						node.isChild = true;
					}
					nodeList.add(node);
				} else {
					// 其他类型的节点
					System.out.println("其他类型的节点");
				}
			}
		}
		// This sits outside the if, so the handle is released even when the query returned a
		// non-positive value.
		playerclient.DevListRelease(hDevList);
		// The shared count is overwritten on every call, including with 0 when the query fails.
		Consts.um_count = nodeList.size();
		return nodeList;
	}

	/**
	 * 获取设备厂商列表
	 * 
	 */
	public static List<DeviceInfo> GetDeviceList(PlayerClient pc) {
		List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
		if (pc.IsLogin()) {
			// Vendors are fetched by index from 0 to total-1; a total of zero or less yields an
			// empty list.
			int total = pc.GetQueryMnVendor(); // GetQueryMnVendor返回要获取的数量
			for (int i = 0; i < total; i++) {
				TVendor tVendor = pc.GetMnVendor(i);// GetMnVendor根据索引返回厂商信息
				MyLog.i("TVendor", "厂商：" + tVendor.sVendorName + ",厂商Id："
						+ tVendor.dwVendorId);
				DeviceInfo info = new DeviceInfo(tVendor.sVendorName,
						tVendor.dwVendorId);
				deviceList.add(info);
			}
		}
		return deviceList;
	}

	/**
	 * 添加直连设备/摄像头
	 * 
	 * @param pc
	 * @param isCamera
	 *            是否是摄像头
	 * @param addNodeParent
	 *            要添加的节点的位置
	 * @param nodeName
	 *            设备名字
	 * @param address
	 *            摄像头ip或域名或mac
	 * @param port
	 *            端口号
	 * @param vendor
	 *            厂商号
	 * @param channels
	 *            摄像头自身通道号
	 * @param username
	 *            摄像头登陆用户名
	 * @param password
	 *            摄像头登陆密码
	 * @param stream
	 *            码流号
	 * @return 添加结果
	 */
	public static int AddUmeyeDirct(PlayerClient pc, boolean isCamera,
			TFileListNode addNodeParent, String nodeName, String address,
			int port, int vendor, int channels, String username,
			String password, int stream) {
		// Stays -1 when the client is not logged in; otherwise the client's return value is passed
		// through unchanged.
		int ret = -1;
		if (pc.IsLogin()) {
			if (isCamera) {// 添加直连摄像头
				ret = pc.UMEye_AddDirectCamera(addNodeParent, nodeName, vendor,
						address, port, username, password, channels, stream);
			} else {// 添加直连设备
				ret = pc.UMEye_AddDirectDev(addNodeParent, nodeName, vendor,
						address, port, username, password, channels, stream);
			}
		}
		MyLog.e("ret","~~~~~~~~~~~ret:"+ret);
		return ret;
	}

	/**
	 * 添加网络设备/摄像头
	 * 
	 * @param pc
	 * @param isCamera
	 *            是否是摄像头
	 * @param addNodeParent
	 *            要添加的节点的位置
	 * @param nodeName
	 *            设备名字
	 * @param devId
	 *            设备ID
	 * @param channels
	 *            摄像头自身通道号
	 * @param username
	 *            摄像头登陆用户名
	 * @param password
	 *            摄像头登陆密码
	 * @param stream
	 *            码流号
	 * @return 添加结果
	 */
	public static int AddUmeyeCloud(PlayerClient pc, boolean isCamera,
			TFileListNode addNodeParent, String nodeName, String devId,
			int channels, String username, String password, int stream) {
		// Stays -1 unless the client is logged in; otherwise the return value of the cloud add
		// call is returned as is.
		int ret = -1;
		if (pc.IsLogin()) {
			if (isCamera) {// 添加网络摄像头
				ret = pc.UMEye_AddP2pCloudCamera(addNodeParent, nodeName, devId,
						username, password, channels, stream);
			} else {// 添加网络设备
				ret = pc.UMEye_AddP2pCloudDev(addNodeParent, nodeName, devId,
						username, password, channels, stream);
			}
		}
		return ret;
	}

	/////////////// 获取消息推送////////////
	public static boolean refreshData(PlayerClient pc, List<PlayNode> NodeList) {
		// Reads one push message and applies it to NodeList in place. An update replaces the node
		// with the same dwNodeId, or appends a new PlayNode if none matches; a delete removes the
		// first match. The method returns true only when the list changed. It returns false for a
		// null or logged-out client, any other message type, a null node, or a delete that finds
		// no match.
		if (pc != null) {
			if (pc.IsLogin()) {
				int ret = pc.GetPushMsg();
				if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE) {//修改
					TFileListNode tFileNode = pc.GetModifyNode();
					if (tFileNode != null) {
						MyLog.i("tFileNode", "摄像头名:" + tFileNode.sNodeName
								+ " 设备ID:" + tFileNode.sDevId + "  ID号:"
								+ tFileNode.dwNodeId + "   父节点ID号:"
								+ tFileNode.dwParentNodeId + "  授权:"
								+ tFileNode.ucNodeKind + " 状态："
								+ tFileNode.ucDevState + " 经度"
								+ tFileNode.dwLongitude + " 纬度"
								+ tFileNode.dwLatitude +"布防："
								+ tFileNode.ucIfArming +"节点的数量：");
						// Matching is by dwNodeId only and stops at the first hit, so duplicate
						// ids further down are left unchanged.
						for (int i = 0; i < NodeList.size(); i++) {
							// 修改节点
							if (tFileNode.dwNodeId == (NodeList
									.get(i)).node.dwNodeId) {
								(NodeList.get(i)).setNode(tFileNode);
								return true;
							}
						}
						// 添加节点
						PlayNode node = new PlayNode();
						node.setNode(tFileNode);
						MyLog.i("node", "有节点添加，数量为：" + NodeList.size());
						NodeList.add(node);
						return true;
					}
				} else if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE) {//删除
					TFileListNode tFileNode = pc.GetModifyNode();
					if (tFileNode != null) {
						MyLog.i("tFileNode", "摄像头名:" + tFileNode.sNodeName
								+ " 设备ID:" + tFileNode.sDevId + "  ID号:"
								+ tFileNode.dwNodeId + "   父节点ID号:"
								+ tFileNode.dwParentNodeId + "  授权:"
								+ tFileNode.ucNodeKind + " 状态："
								+ tFileNode.ucDevState + " 经度"
								+ tFileNode.dwLongitude + " 纬度"
								+ tFileNode.dwLatitude +"布防："
								+ tFileNode.ucIfArming);
						for (int i = 0; i < NodeList.size(); i++) {
							// 删除节点
							if (tFileNode.dwNodeId == (NodeList
									.get(i)).node.dwNodeId) {
								// Returning right after remove means no later index is visited
								// after the list has shifted.
								NodeList.remove(i);
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Consumes one push message without touching any list. It returns true only for update, delete
	 * or refresh-request messages, so the caller learns that its device tree is out of date.
	 */
	public static boolean refreshData(PlayerClient pc) {
		if (pc != null) {
			if (pc.IsLogin()) {
				int ret = pc.GetPushMsg();
				if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE
						|| ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE
						|| ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST ){
						return true;
					}else {
						return false;
					}
				}
		}
		return false;
	}

	/**
	 * 删除节点
	 * 
	 * @return 删除是否成功
	 */
	public static boolean DeleteNode(PlayerClient pc, TFileListNode node){
		// When not logged in, LoginEx is tried once and the delete runs only if it returns a
		// positive value; any non-positive outcome gives false.
		int ret = -1;
		if (pc.IsLogin()) {
			ret = pc.DelDevNode(node);
		}else {
			if(pc.LoginEx()>0){
				ret = pc.DelDevNode(node);
			}else{
				ret = -1;
			}
		}
		return ret > 0 ? true : false;
	}

	
    /**
     * 修改网络设备/摄像头
     * 
     * @param pc
     * @param isCamera    	是否是摄像头
     * @param node        	要修改的节点
     * @param nodeName    	设备名字
     * @param devId       	设备ID
     * @param username    	摄像头登陆用户名
     * @param password    	摄像头登陆密码
     * @param channels		摄像头自身通道号
     * @param stream      	码流号
     * @param in_bIfModStreamNo 是否修改码流号
     * @return 修改结果
     */  
    public static int modifyUmeyeCloud(PlayerClient pc, boolean isCamera,  final TFileListNode node,
            String nodeName, String devId, String username,String password, int channels,int stream,int in_bIfModStreamNo ) {
        int ret = -1;
        if (pc.IsLogin()) {
            if (isCamera) {//修改网络摄像头
                // The argument order differs between the two calls: the camera call passes
                // channels and then the modify flag before stream, while the device call takes no
                // channels.
                ret = pc.UMEye_ModifyP2pCloudCamera(node, nodeName, devId, username, password, channels, in_bIfModStreamNo , stream);
            } else {//修改网络设备
                ret = pc.UMEye_ModifyP2pCloudDev(node, nodeName, devId, username, password,in_bIfModStreamNo, stream);
            }
        }
        return ret;
    }
}
