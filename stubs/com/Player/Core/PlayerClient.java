/*
 * Stand-in for com.Player.Core.PlayerClient of the UMEye camera cloud SDK (a native SDK that no
 * registry serves). It is a plain stand-in for the camera cloud: it reaches no server. The cloud is
 * kept in this process: one account per user name, holding the device tree the app builds (added,
 * renamed and deleted nodes) and sending each logged-in client of the account a push for every
 * change, as the cloud does. The account's home folder is the first folder id the app lists;
 * nodes added with no parent go there.
 */
package com.Player.Core;

import com.Player.Source.TFileListNode;
import com.Player.Source.TLoginParam;
import com.Player.Source.TVendor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PlayerClient {
	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE = 1;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE = 2;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST = 3;

	public static final int NPC_D_MPI_MON_ERROR_SYS_ERROR = 1;
	public static final int NPC_D_MPI_MON_ERROR_CONNECT_FAIL = 2;
	public static final int NPC_D_MPI_MON_ERROR_CONNECTING = 3;
	public static final int NPC_D_MPI_MON_ERROR_CONNECTED = 4;
	public static final int NPC_D_MPI_MON_ERROR_USERID_ERROR = 5;
	public static final int NPC_D_MPI_MON_ERROR_USERPWD_ERROR = 6;
	public static final int NPC_D_MPI_MON_ERROR_USER_PWD_ERROR = 7;
	public static final int NPC_D_MPI_MON_ERROR_ACCOUNT_LOGINED = 8;
	public static final int NPC_D_MPI_MON_ERROR_ACCOUNT_NO_ACTIVE = 9;
	public static final int NPC_D_MPI_MON_ERROR_ACCOUNT_HAVE_EXPIRED = 10;
	public static final int NPC_D_MPI_MON_ERROR_ACCOUNT_DEBT_STOP = 11;
	public static final int NPC_D_MPI_MON_ERROR_REJECT_ACCESS = 12;
	public static final int NPC_D_MPI_MON_ERROR_ALLOC_RES_FAIL = 13;
	public static final int NPC_D_MPI_MON_ERROR_NONSUP_VENDOR = 14;
	public static final int NPC_D_MPI_MON_ERROR_NO_CONNECT_CAMERA = 15;
	public static final int NPC_D_MPI_MON_ERROR_CAMERA_OFFLINE = 16;
	public static final int NPC_D_MPI_MON_ERROR_TIMESECT_NOT_ALLOW_CAMERA = 17;
	public static final int NPC_D_MPI_MON_ERROR_FILE_NONENTITY = 18;
	public static final int NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL = 19;
	public static final int NPC_D_MPI_MON_ERROR_EXEC_ORDER_RET_FAIL = 20;
	public static final int NPC_D_MPI_MON_ERROR_INNER_OP_FAIL = 21;
	public static final int NPC_D_MPI_MON_ERROR_NO_PLAY = 22;
	public static final int NPC_D_MPI_MON_ERROR_PLAYING = 23;
	public static final int NPC_D_MPI_MON_ERROR_PLAY_FAIL = 24;

	/** One cloud account: its tree, its makers and its logged-in clients. */
	private static class Account {
		final Map<Integer, TFileListNode> nodes = new LinkedHashMap<Integer, TFileListNode>();
		final List<TVendor> vendors = new ArrayList<TVendor>();
		final List<PlayerClient> clients = new ArrayList<PlayerClient>();
		int home = -1;
		int nextId = 1;
	}

	private static final Map<String, Account> CLOUD = new HashMap<String, Account>();

	private String user, password;
	private Account account;
	private int lastError;
	private final LinkedList<Object[]> pushes = new LinkedList<Object[]>();
	private TFileListNode modifyNode;
	private final Map<Integer, List<TFileListNode>> lists = new HashMap<Integer, List<TFileListNode>>();
	private final Map<Integer, Integer> cursors = new HashMap<Integer, Integer>();
	private int nextHandle = 1;
	private int p2pState;

	public void InitParam(String server, int port, String user, String pwd, String imsi,
			TLoginParam param) {
		this.user = user;
		this.password = pwd;
	}

	public void SetSaveMode(int mode) {
	}

	public void SetVendorClientFlag(String flag, String custom) {
	}

	public void SetSaveDirName(String dir) {
	}

	/**
	 * Any non-empty user name and password log in here, and the password is never compared with
	 * anything, whereas a real cloud account login rejects a wrong password. The first login under
	 * a name creates that account in this process.
	 */
	public int LoginEx() {
		if (user == null || user.length() == 0) {
			lastError = NPC_D_MPI_MON_ERROR_USERID_ERROR;
			return -1;
		}
		if (password == null || password.length() == 0) {
			lastError = NPC_D_MPI_MON_ERROR_USERPWD_ERROR;
			return -1;
		}
		synchronized (CLOUD) {
			Account a = CLOUD.get(user);
			if (a == null) {
				a = new Account();
				CLOUD.put(user, a);
			}
			if (!a.clients.contains(this)) {
				a.clients.add(this);
			}
			account = a;
		}
		return 1;
	}

	public boolean IsLogin() {
		return account != null;
	}

	public void Logout() {
		synchronized (CLOUD) {
			if (account != null) {
				account.clients.remove(this);
			}
			account = null;
		}
	}

	public void RealseClient() {
		Logout();
		synchronized (CLOUD) {
			pushes.clear();
			lists.clear();
		}
		p2pState = 0;
	}

	public int GetLastErrorEx() {
		return lastError;
	}

	/** Snapshot of the children of a node; the handle is > 0, or 0 when not logged in. */
	public int DevListQuery(int nodeId) {
		synchronized (CLOUD) {
			if (account == null) {
				lastError = NPC_D_MPI_MON_ERROR_NO_CONNECT_CAMERA;
				return 0;
			}
			TFileListNode parent = account.nodes.get(nodeId);
			if (account.home < 0 && parent == null) {
				account.home = nodeId;
			}
			List<TFileListNode> list = new ArrayList<TFileListNode>();
			for (TFileListNode n : account.nodes.values()) {
				if (n.dwParentNodeId == nodeId) {
					list.add(copy(n));
				}
			}
			int h = nextHandle++;
			lists.put(h, list);
			cursors.put(h, 0);
			return h;
		}
	}

	public void DevListMoveFirst(int handle) {
		synchronized (CLOUD) {
			cursors.put(handle, 0);
		}
	}

	public TFileListNode DevListGetNextNode(int handle) {
		synchronized (CLOUD) {
			List<TFileListNode> list = lists.get(handle);
			int i = cursors.get(handle);
			if (list == null || i >= list.size()) {
				return null;
			}
			cursors.put(handle, i + 1);
			return list.get(i);
		}
	}

	public void DevListRelease(int handle) {
		synchronized (CLOUD) {
			lists.remove(handle);
			cursors.remove(handle);
		}
	}

	public int GetQueryMnVendor() {
		synchronized (CLOUD) {
			return account == null ? 0 : account.vendors.size();
		}
	}

	public TVendor GetMnVendor(int index) {
		synchronized (CLOUD) {
			return account.vendors.get(index);
		}
	}

	/**
	 * The user, password, channel and stream arguments of the add methods are ignored here. Only
	 * the name, the device id or address:port, and the channel count shape the stored node, so the
	 * credentials given for a camera are never kept with it.
	 */
	public int UMEye_AddDirectCamera(TFileListNode parent, String name, int vendor,
			String address, int port, String user, String pwd, int channel, int stream) {
		return addDirect(parent, name, vendor, address, port, 2, 0);
	}

	public int UMEye_AddDirectDev(TFileListNode parent, String name, int vendor, String address,
			int port, String user, String pwd, int channels, int stream) {
		return addDirect(parent, name, vendor, address, port, 1, channels);
	}

	public int UMEye_AddP2pCloudCamera(TFileListNode parent, String name, String devId,
			String user, String pwd, int channel, int stream) {
		return add(parent, name, devId, 2, 0);
	}

	public int UMEye_AddP2pCloudDev(TFileListNode parent, String name, String devId,
			String user, String pwd, int channels, int stream) {
		return add(parent, name, devId, 1, channels);
	}

	public int UMEye_ModifyP2pCloudCamera(TFileListNode node, String name, String devId,
			String user, String pwd, int channel, int modStream, int stream) {
		return UMEye_ModifyP2pCloudDev(node, name, devId, user, pwd, modStream, stream);
	}

	public int UMEye_ModifyP2pCloudDev(TFileListNode node, String name, String devId,
			String user, String pwd, int modStream, int stream) {
		synchronized (CLOUD) {
			TFileListNode n = account == null || node == null ? null : account.nodes
					.get(node.dwNodeId);
			if (n == null) {
				lastError = NPC_D_MPI_MON_ERROR_FILE_NONENTITY;
				return -1;
			}
			n.sNodeName = name;
			n.sDevId = devId;
			push(NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE, n);
			return n.dwNodeId;
		}
	}

	/** Deletes the node and everything under it. */
	public int DelDevNode(TFileListNode node) {
		synchronized (CLOUD) {
			TFileListNode n = account == null || node == null ? null : account.nodes
					.get(node.dwNodeId);
			if (n == null) {
				lastError = NPC_D_MPI_MON_ERROR_FILE_NONENTITY;
				return -1;
			}
			List<Integer> gone = new ArrayList<Integer>();
			gone.add(n.dwNodeId);
			for (int i = 0; i < gone.size(); i++) {
				for (TFileListNode c : account.nodes.values()) {
					if (c.dwParentNodeId == gone.get(i)) {
						gone.add(c.dwNodeId);
					}
				}
			}
			for (int id : gone) {
				account.nodes.remove(id);
			}
			push(NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE, n);
			return 1;
		}
	}

	/** The next push the cloud sent this client, 0 if none; its node is then GetModifyNode(). */
	public int GetPushMsg() {
		synchronized (CLOUD) {
			Object[] p = pushes.poll();
			if (p == null) {
				return 0;
			}
			modifyNode = (TFileListNode) p[1];
			return (Integer) p[0];
		}
	}

	public TFileListNode GetModifyNode() {
		synchronized (CLOUD) {
			return modifyNode;
		}
	}

	/** Connects to the P2P service: it is at once connected (state 2). */
	public int PlayerClient_RTS_CreateClient(String address, int port) {
		p2pState = 2;
		return 1;
	}

	public int QueryP2pServerConnState() {
		return p2pState;
	}

	private int addDirect(TFileListNode parent, String name, int vendor, String address,
			int port, int type, int channels) {
		synchronized (CLOUD) {
			int id = add(parent, name, address + ":" + port, type, channels);
			if (id > 0) {
				boolean known = false;
				for (TVendor v : account.vendors) {
					known |= v.dwVendorId == vendor;
				}
				if (!known) {
					TVendor v = new TVendor();
					v.dwVendorId = vendor;
					v.sVendorName = "Vendor " + vendor;
					account.vendors.add(v);
				}
			}
			return id;
		}
	}

	/** Adds a camera, or a recorder with one camera node a channel; returns the new node id. */
	private int add(TFileListNode parent, String name, String devId, int type, int channels) {
		synchronized (CLOUD) {
			if (account == null) {
				lastError = NPC_D_MPI_MON_ERROR_NO_CONNECT_CAMERA;
				return -1;
			}
			int parentId = parent != null ? parent.dwNodeId : Math.max(account.home, 0);
			TFileListNode n = node(parentId, name, devId, type);
			for (int ch = 1; ch <= channels; ch++) {
				node(n.dwNodeId, name + "-" + ch, devId, 2);
			}
			push(NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE, n);
			return n.dwNodeId;
		}
	}

	private TFileListNode node(int parentId, String name, String devId, int type) {
		TFileListNode n = new TFileListNode();
		while (account.nodes.containsKey(account.nextId) || account.nextId == account.home) {
			account.nextId++;
		}
		n.dwNodeId = account.nextId++;
		n.dwParentNodeId = parentId;
		n.iNodeType = type;
		n.sNodeName = name;
		n.sDevId = devId;
		n.ucIfPtz = 1;
		n.ucDevState = 1;
		account.nodes.put(n.dwNodeId, n);
		return n;
	}

	private void push(int type, TFileListNode n) {
		for (PlayerClient c : account.clients) {
			c.pushes.add(new Object[] { type, copy(n) });
		}
	}

	private static TFileListNode copy(TFileListNode n) {
		TFileListNode c = new TFileListNode();
		c.dwNodeId = n.dwNodeId;
		c.dwParentNodeId = n.dwParentNodeId;
		c.iNodeType = n.iNodeType;
		c.sNodeName = n.sNodeName;
		c.sDevId = n.sDevId;
		c.ucIfPtz = n.ucIfPtz;
		c.ucDevState = n.ucDevState;
		return c;
	}
}
