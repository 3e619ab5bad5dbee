/*
 * Reads and writes the smart-home configuration kept in one SQLite file at a fixed path on the
 * device, turning rows of tables and views into entity beans such as areas, devices, scenes,
 * tasks, commands and custom infrared commands. Each data method follows the same cycle: it calls
 * openDatabase to put a fresh read-write handle in the shared sqlDatabase field, runs its queries
 * or updates, copies cursor columns into beans, and calls closeDatabase. Area queries join grpauth
 * and filter by Consts.userGroupId, so they return only what the current user group may see; most
 * device, scene and task queries apply no group filter. Exceptions inside the bodies are printed
 * and swallowed, so callers get an empty list, a bean with default fields or null, not an error.
 */
package com.smarthome.v201501.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.entity.AreaBean;
import com.smarthome.v201501.entity.CombineCommandBean;
import com.smarthome.v201501.entity.CommandBean;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.DevicetypeGroupBean;
import com.smarthome.v201501.entity.IrCustomCommand;
import com.smarthome.v201501.entity.MonitorBean;
import com.smarthome.v201501.entity.SceneBean;
import com.smarthome.v201501.entity.TaskBean;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelper {

	/**
	 * Holds the handle from the latest openDatabase call and is shared by every method on this
	 * instance; each method reopens it at the start and closeDatabase closes whatever it refers
	 * to, so two calls overlapping on one instance would use and close the same handle.
	 */
	private SQLiteDatabase sqlDatabase = null;

	/**
	 * 打开数据库
	 * 
	 * @return 0 打开成功
	 * */
	public int openDatabase() {
		// Starts at -1 so any exception while opening leaves the failure code; only the two
		// transaction methods check it and return early, and the other methods ignore it.
		int m_ret = -1;
		// 用户创建的或者下载的数据库默认保存在/data/data/包名/databases
		try {
			// The file must already exist at this path, because OPEN_READWRITE without the create
			// flag makes SQLiteDatabase.openDatabase throw instead of creating a file; if it
			// throws, the assignment never happens and sqlDatabase keeps its earlier value, so the
			// caller's next query fails and lands in that caller's own catch block.
			String m_dbPath = "/data/data/com.smarthome.v201501/databases/zjdata.db";
			sqlDatabase = SQLiteDatabase.openDatabase(m_dbPath, null,
					SQLiteDatabase.OPEN_READWRITE);
			if (null != sqlDatabase) {
				m_ret = 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return m_ret;
	}
	
	

	/**
	 * Looks up one value by key in the Parameters table; returns null when no row has that
	 * ParaName or when anything fails, and returns the first row the cursor yields if several rows
	 * share the name.
	 */
	public String getParaValue(String paraName) {
		// / Parameters ParaName ParaValue
		String paraValue = null;
		try {
			this.openDatabase();
			Cursor cur = sqlDatabase.query("Parameters", new String[] { "*" },
					"ParaName = ?", new String[] { paraName }, null, null, null);
			// An empty cursor skips the read, which is how a missing key becomes the null result
			// rather than an exception.
			if (cur.getCount() > 0) {
				cur.moveToPosition(0);
				paraValue = cur.getString(cur.getColumnIndex("ParaValue"));
			}
			this.closeDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return paraValue;
	}

	/**
	 * Only updates an existing Parameters row; a ParaName with no row matches nothing, so the
	 * value is not stored and no error is raised, since update just reports zero rows changed.
	 */
	public void setParaValue(String ParaName, String ParaValue) {
		try {
			this.openDatabase();
			ContentValues conValue = new ContentValues();
			conValue.put("ParaValue", ParaValue);
			sqlDatabase.update("Parameters", conValue, "ParaName=?",
					new String[] { ParaName });
			this.closeDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// ------------------------------------
	// 查询区域信息
	// -------------------------------------------

	/** 查找所有父区域 */
	public ArrayList<AreaBean> getParentArea() {
		// Returns top-level areas (ParentAreaID 0) granted to the current group, keeping each one
		// only if it also has at least one granted child. For example, with area 1 (parent 0) that
		// has a granted child area 5, and area 3 (parent 0) with none, the result is just area 1.
		// It runs one child query per top-level row.
		this.openDatabase();
		ArrayList<AreaBean> list = new ArrayList<AreaBean>();
		try {
			Cursor cur = sqlDatabase.query(
					" area inner join grpauth on area.[AreaID] = grpauth.[AreaID]",
					new String[] { "*" },
					"ParentAreaID=? and GRP = ? ",
					new String[] { "0", Consts.userGroupId + "" },
					null, null, "[Index]");
			// Index is wrapped in brackets in the ORDER BY because INDEX is an SQL keyword; the
			// same quoting appears throughout the class.
			if (null != cur && cur.getCount() > 0) {
				for (int i = 0; i < cur.getCount(); i++) {
					cur.moveToPosition(i);
					AreaBean area = new AreaBean();
					area.setAreaID(cur.getInt(cur.getColumnIndex("AreaID")));
					// Counts the children of this top-level area with the same group filter; only
					// the row count is used, to decide whether the area is kept.
					Cursor c = sqlDatabase
							.query(" area inner join grpauth on area.[AreaID] = grpauth.[AreaID]",
									new String[] { "*" },
									"ParentAreaID=?  and GRP = ?",
									new String[] {
											area.getAreaID() + "",
											Consts.userGroupId + "" },
									null, null, "[Index]");
					if (null != c && c.getCount() != 0) {
						// Name, index and icon come from the outer cursor cur, which still points
						// at the parent row, not from the child cursor c.
						area.setIndex(cur.getInt(cur.getColumnIndex("Index")));
						area.setAreaName(cur
								.getString(cur.getColumnIndex("AreaName")));
						area.setImgIco(cur.getString(cur
								.getColumnIndex("ImgIco")));
						list.add(area);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return list;
	}

	/** 查找所有父区域 */
	public ArrayList<AreaBean> getParentArea_() {
		// Finds parents of granted child areas by a subquery: it collects the distinct
		// parentareaid of every area granted to the group with a non-zero parent, then returns
		// those parent rows from area. The parent rows themselves are not checked against grpauth,
		// so a parent is listed whenever any one of its children is granted.
		this.openDatabase();
		ArrayList<AreaBean> list = new ArrayList<AreaBean>();
		try {
			// query() takes no bind arguments for its table parameter, so the group id is
			// concatenated straight into the table string, and the whole subquery rides in that
			// argument with selection left null.
			Cursor cur = sqlDatabase
					.query("area where areaid in ( select distinct(parentareaid) from area inner join grpauth on area.areaid = grpauth.areaid where grp = "
							+ Consts.userGroupId
							+ " and parentareaid<>0 )",
							new String[] { "*" }, null, null, null, null,
							"[Index]");
			if (null != cur && cur.getCount() > 0) {
				for (int i = 0; i < cur.getCount(); i++) {
					cur.moveToPosition(i);
					AreaBean area = new AreaBean();
					area.setAreaID(cur.getInt(cur.getColumnIndex("AreaID")));
					area.setIndex(cur.getInt(cur.getColumnIndex("Index")));
					area.setAreaName(cur
							.getString(cur.getColumnIndex("AreaName")));
					area.setImgIco(cur.getString(cur.getColumnIndex("ImgIco")));
					list.add(area);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return list;
	}

	/** 查找所有无子区域的区域 */
	public ArrayList<AreaBean> getNoParentArea() {
		// The complement of getParentArea: top-level areas granted to the group that have no
		// granted children. With the same example, area 1 has a child and is dropped, and area 3
		// is returned.
		this.openDatabase();
		ArrayList<AreaBean> list = new ArrayList<AreaBean>();
		try {
			Cursor cur = sqlDatabase.query(
					" area inner join grpauth on area.[AreaID] = grpauth.[AreaID]",
					new String[] { "*" },
					"ParentAreaID=? and GRP = ? ",
					new String[] { "0", Consts.userGroupId + "" },
					null, null, "[Index]");
			if (null != cur && cur.getCount() > 0) {
				for (int i = 0; i < cur.getCount(); i++) {
					cur.moveToPosition(i);
					AreaBean area = new AreaBean();
					area.setAreaID(cur.getInt(cur.getColumnIndex("AreaID")));
					Cursor c = sqlDatabase
							.query(" area inner join grpauth on area.[AreaID] = grpauth.[AreaID]",
									new String[] { "*" },
									"ParentAreaID=? and GRP = ?",
									new String[] {
											area.getAreaID() + "",
											Consts.userGroupId + "" },
									null, null, "[Index]");
					// A null child cursor is treated the same as zero rows, so in that case the
					// area counts as childless and is kept.
					if (null == c || c.getCount() == 0) {
						area.setIndex(cur.getInt(cur.getColumnIndex("Index")));
						area.setAreaName(cur
								.getString(cur.getColumnIndex("AreaName")));
						area.setImgIco(cur.getString(cur
								.getColumnIndex("ImgIco")));
						list.add(area);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return list;
	}

	/** 查找所有有子区域的区域 */
	public HashMap<String, ArrayList<AreaBean>> getArea(
			ArrayList<AreaBean> aList) {
		// For each area in the argument list, fetches its granted child areas and files them under
		// the parent's AreaName. An area with no children still gets an entry with an empty list;
		// two parents with the same name share one key, and the later one overwrites the earlier.
		// A null list throws inside the try and yields an empty map.
		this.openDatabase();
		HashMap<String, ArrayList<AreaBean>> map = new HashMap<String, ArrayList<AreaBean>>();
		try {
			for (int i = 0; i < aList.size(); i++) {
				int AreaID = aList.get(i).getAreaID();
				String AreaName = aList.get(i).getAreaName();
				// AreaID and group id are concatenated into the selection instead of being bound;
				// both are ints here, so the text is always plain numbers.
				Cursor cur = sqlDatabase
						.query(" area inner join grpauth on area.[AreaID] = grpauth.[AreaID]",
								new String[] { "*" },
								"ParentAreaID = "
										+ AreaID
										+ " and GRP = "
										+ Consts.userGroupId,
								null, null, null, "[Index]");
				ArrayList<AreaBean> list = new ArrayList<AreaBean>();
				if (null != cur && cur.getCount() > 0) {
					for (int j = 0; j < cur.getCount(); j++) {
						cur.moveToPosition(j);
						AreaBean area = new AreaBean();
						area.setAreaID(cur.getInt(cur.getColumnIndex("AreaID")));
						area.setAreaName(cur.getString(cur
								.getColumnIndex("AreaName")));
						area.setParentAreaID(cur.getInt(cur
								.getColumnIndex("ParentAreaID")));
						area.setIndex(cur.getInt(cur.getColumnIndex("Index")));
						area.setImgIco(cur.getString(cur
								.getColumnIndex("ImgIco")));
						list.add(area);
					}
				}
				// The key is the display name, not the id, so callers look up children by the name
				// they show.
				map.put(AreaName, list);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return map;
	}

	/** 查找所有有子区域 */
	public ArrayList<AreaBean> getAllChildAreaBean() {
		// Returns every granted area whose ParentAreaID is non-zero, at any depth, ordered by
		// [Index], and includes the alarmState column, which the top-level queries do not read.
		ArrayList<AreaBean> list = new ArrayList<AreaBean>();
		this.openDatabase();
		try {
			String table = " area inner join grpauth on area.[AreaID] = grpauth.[AreaID]";
			Cursor cursor = sqlDatabase.query(table, new String[] { "*" },
					"ParentAreaID<>0 and GRP =  " + Consts.userGroupId, null,
					null, null, "[Index]");
			if (null != cursor && cursor.getCount() > 0) {
				for (int j = 0; j < cursor.getCount(); j++) {
					cursor.moveToPosition(j);
					AreaBean area = new AreaBean();
					area.setAreaID(cursor.getInt(cursor.getColumnIndex("AreaID")));
					area.setAreaName(cursor.getString(cursor.getColumnIndex("AreaName")));
					area.setParentAreaID(cursor.getInt(cursor.getColumnIndex("ParentAreaID")));
					area.setIndex(cursor.getInt(cursor.getColumnIndex("Index")));
					area.setImgIco(cursor.getString(cursor.getColumnIndex("ImgIco")));
					area.setAlarmState(cursor.getInt(cursor
							.getColumnIndex("alarmState")));
					list.add(area);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return list;
	}

	
	
	/** 查找所有区域 */
	public ArrayList<AreaBean> getAllAreaBean() {
		// Returns every area granted to the current group at any level, top-level and child alike,
		// with parent id and alarm state filled in.
		ArrayList<AreaBean> list = new ArrayList<AreaBean>();
		this.openDatabase();
		try {
			String table = " area inner join grpauth on area.[AreaID] = grpauth.[AreaID]";
			Cursor cursor = sqlDatabase.query(table, new String[] { "*" },
					" GRP =  " + Consts.userGroupId, null, null, null, "[Index]");
			if (null != cursor && cursor.getCount() > 0) {
				for (int j = 0; j < cursor.getCount(); j++) {
					cursor.moveToPosition(j);
					AreaBean area = new AreaBean();
					area.setAreaID(cursor.getInt(cursor.getColumnIndex("AreaID")));
					area.setAreaName(cursor.getString(cursor.getColumnIndex("AreaName")));
					area.setParentAreaID(cursor.getInt(cursor.getColumnIndex("ParentAreaID")));
					area.setIndex(cursor.getInt(cursor.getColumnIndex("Index")));
					area.setImgIco(cursor.getString(cursor.getColumnIndex("ImgIco")));
					area.setAlarmState(cursor.getInt(cursor
							.getColumnIndex("alarmState")));
					list.add(area);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return list;
	}

	// ------------------------------------
		// 查询遥控器信息
		// -------------------------------------------


		/**
		 * 修改遥控器模块信息
		 * 
		 * @param deviceBean
		 * */
		public void updateDevIrModule(DeviceBean deviceBean) {
			// Writes only the IrdaModule column of the Devices row whose ID equals the bean's
			// device id; all other columns stay as they are, and an unknown id updates nothing.
			this.openDatabase();
			try {
				ContentValues conValue = new ContentValues();
				conValue.put("IrdaModule", deviceBean.getIrModule());
				sqlDatabase.update("Devices", conValue,
						"ID=?",
						new String[] { String.valueOf(deviceBean.getDeviceID()) });
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				this.closeDatabase();
			}
		}

		/**
		 * 获取此device的所有自定义指令
		 * 
		 * @param devID
		 * @return
		 * */
		public ArrayList<IrCustomCommand> getIrCustomCmdList(int devID) {
			// Loads the user-defined infrared commands stored in IrdaUser for one device, in their
			// saved [index] order; a device with none gives an empty list.
			ArrayList<IrCustomCommand> list = new ArrayList<IrCustomCommand>();
			this.openDatabase();
			try {
				Cursor cursor = sqlDatabase.query("IrdaUser", new String[] { "*" },
						"DevID=?", new String[] { devID + "" }, null, null, "[index]");

				if (null != cursor && cursor.getCount() > 0) {
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						IrCustomCommand command = new IrCustomCommand();

						command.setCodeID(cursor.getInt(cursor.getColumnIndex("ID")));
						command.setDevID(cursor.getInt(cursor.getColumnIndex("DevID")));
						command.setIndex(cursor.getInt(cursor.getColumnIndex("Index")));
						command.setName(cursor.getString(cursor
								.getColumnIndex("CmdName")));
						command.setDispType(cursor.getString(cursor
								.getColumnIndex("DispType")));
						// State is not a column in IrdaUser, so every loaded command starts at 0
						// and any state set before the last load is lost.
						command.setState(0);

						list.add(command);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				this.closeDatabase();
			}

			// Logs the row count at error level under tag zzz on every call, including when the
			// list is empty.
			Log.e("zzz", "db cmdList : " + list.size());

			return list;
		}

		/**
		 * 添加一个自定义指令到数据库
		 * 
		 * @param command
		 * */
		public void insertDevIrCommand(IrCustomCommand command) {
			// The ID comes from the command object rather than being generated, so the caller
			// chooses it; if SQLite rejects the row, the exception is printed and nothing is
			// inserted.
			this.openDatabase();

			try {
				// Index is bracketed in the column list because it is an SQL keyword; the five
				// bind values must stay in the same order as the column names.
				String sql = "insert into IrdaUser(ID,DevID,CmdName,[Index],DispType) values(?,?,?,?,?)";

				sqlDatabase.execSQL(
						sql,
						new Object[] { command.getCodeID(), command.getDevID(),
								command.getName(), command.getIndex(),
								command.getDispType() });

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				this.closeDatabase();
			}
		}

		/**
		 * 更新自定义指令顺序
		 * 
		 * @param list
		 * */
		public void updateDevIrCommandIndex(ArrayList<IrCustomCommand> list) {
			// Returns before beginTransaction when opening fails, because beginTransaction sits
			// outside the try and would otherwise throw straight to the caller.
			if (this.openDatabase() != 0) {
				return;
			}
			// One transaction wraps all the updates, so either every command's new position is
			// saved or none is; without it a failure halfway would leave a mixed order.
			sqlDatabase.beginTransaction();
			try {

				for (IrCustomCommand command : list) {
					ContentValues values = new ContentValues();
					// The key is a column name that ContentValues places directly into the
					// generated UPDATE, so it needs the same bracket quoting as in raw SQL.
					values.put("[Index]", command.getIndex());

					sqlDatabase.update("IrdaUser", values, "ID=?",
							new String[] { String.valueOf(command.getCodeID()) });
				}

				// Marks the transaction for commit only after every row has been updated; if an
				// exception skips this line, endTransaction rolls all of them back.
				sqlDatabase.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// The transaction must end before the handle is closed, so this order in the
				// finally block matters.
				sqlDatabase.endTransaction();
				this.closeDatabase();
			}
		}

		/**
		 * 修改自定义指令的名称
		 * 
		 * @param command
		 * */
		public void updateDevIrCommand(IrCustomCommand command) {
			// Changes only the name and display type of one custom command, matched by its ID; its
			// index and device stay unchanged.
			this.openDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("CmdName", command.getName());
				values.put("DispType", command.getDispType());

				sqlDatabase.update("IrdaUser", values, "ID=?",
						new String[] { String.valueOf(command.getCodeID()) });
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				this.closeDatabase();
			}
		}

		/**
		 * 删除自定义指令
		 * 
		 * @param list
		 * */
		public void delIrCommand(ArrayList<Integer> list) {
			// Same early return and transaction pattern as updateDevIrCommandIndex: a list such as
			// [5, 7] runs two deletes that commit together or not at all, and ids with no row
			// delete nothing.
			if (this.openDatabase() != 0) {
				return;
			}
			sqlDatabase.beginTransaction();
			try {
				for (Integer id : list) {
					Log.e("zzz", "del id = " + id);
					sqlDatabase.delete("IrdaUser", "ID=?", new String[] { String.valueOf(id) });
				}
				sqlDatabase.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				sqlDatabase.endTransaction();
				this.closeDatabase();
			}
		}


	// ------------------------------------
	// 查询设备信息
	// -------------------------------------------

	/** 根据设备ID查询设备 */
	public DeviceBean getDeviceBeanByDeviceID(int deviceId) {
		// The bean is created before the query, so a missing device or a failed query returns a
		// bean with default fields instead of null; callers must check a field such as the device
		// id to tell.
		DeviceBean deviceBean = new DeviceBean();
		this.openDatabase();
		try {
			// A view that joins device type groups, type configuration, devices and areas, so one
			// row carries the device together with its area and group names.
			String table = "DeviceTypeGrp_DeviceTypeCfg_Device_Area_View";
			Cursor cursor = sqlDatabase.query(table, new String[] { "*" },
					"DeviceID= ?", new String[] { deviceId + "" }, null, null,
					"DeviceIndex");
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToPosition(0);
				deviceBean
						.setDeviceID(cursor.getInt(cursor.getColumnIndex("DeviceID")));
				deviceBean.setDeviceName(cursor.getString(cursor
						.getColumnIndex("DeviceName")));
				deviceBean.setDeviceTypeID(cursor.getInt(cursor
						.getColumnIndex("DeviceTypeID")));
				deviceBean.setAreaID(cursor.getInt(cursor.getColumnIndex("AreaID")));
				deviceBean.setAreaName(cursor.getString(cursor
						.getColumnIndex("AreaName")));
				deviceBean.setEnabled(cursor.getInt(cursor.getColumnIndex("Enable")));
				deviceBean
						.setState(cursor.getInt(cursor.getColumnIndex("DeviceState")));
				deviceBean.setImgIco(cursor.getString(cursor
						.getColumnIndex("DeviceImg")));
				// The bean's index comes from DcfgIndex, the type-configuration order, even though
				// the rows are sorted by DeviceIndex.
				deviceBean.setIndex(cursor.getInt(cursor.getColumnIndex("DcfgIndex")));
				deviceBean.setGroupID(cursor.getInt(cursor.getColumnIndex("DgrpID")));
				deviceBean.setGroupName(cursor.getString(cursor
						.getColumnIndex("GRPName")));
				deviceBean.setDeviceTypeName(cursor.getString(cursor
						.getColumnIndex("DeviceTypeName")));

				int type = deviceBean.getDeviceTypeID();
				// Only device types 88 through 94 inclusive read IrdaID and IrdaModule; for any
				// other type those two bean fields keep their defaults.
				if (type >= 88 && type <= 94) {
					deviceBean.setIrID(cursor.getInt(cursor.getColumnIndex("IrdaID")));
					deviceBean.setIrModule(cursor.getInt(cursor
							.getColumnIndex("IrdaModule")));
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return deviceBean;
	}
	
	/** 查找所有设备 */
	public ArrayList<DeviceBean> getAllDeviceBean() {
		// Returns every device in the view with no area or group filter, sorted first by
		// type-configuration index and then by device index.
		ArrayList<DeviceBean> list = new ArrayList<DeviceBean>();
		this.openDatabase();
		try {
			String table = "DeviceTypeGrp_DeviceTypeCfg_Device_Area_View";
			Cursor cursor = sqlDatabase.query(table, new String[] { "*" }, null,
					null, null, null, "DcfgIndex,DeviceIndex");
			if (null != cursor && cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					DeviceBean deviceBean = new DeviceBean();
					deviceBean.setDeviceID(cursor.getInt(cursor.getColumnIndex("DeviceID")));
					deviceBean.setDeviceName(cursor.getString(cursor
							.getColumnIndex("DeviceName")));
					deviceBean.setDeviceTypeID(cursor.getInt(cursor
							.getColumnIndex("DeviceTypeID")));
					deviceBean.setAreaID(cursor.getInt(cursor.getColumnIndex("AreaID")));
					deviceBean.setAreaName(cursor.getString(cursor
							.getColumnIndex("AreaName")));
					deviceBean
							.setEnabled(cursor.getInt(cursor.getColumnIndex("Enable")));
					deviceBean.setState(cursor
							.getInt(cursor.getColumnIndex("DeviceState")));
					deviceBean.setImgIco(cursor.getString(cursor
							.getColumnIndex("DeviceImg")));
					deviceBean.setIndex(cursor.getInt(cursor
							.getColumnIndex("DcfgIndex")));
					deviceBean.setGroupID(cursor
							.getInt(cursor.getColumnIndex("DgrpID")));
					deviceBean.setGroupName(cursor.getString(cursor
							.getColumnIndex("GRPName")));
					deviceBean.setDeviceTypeName(cursor.getString(cursor
							.getColumnIndex("DeviceTypeName")));

					int type = deviceBean.getDeviceTypeID();
					if (type >= 88 && type <= 94) {
						deviceBean.setIrID(cursor.getInt(cursor
								.getColumnIndex("IrdaID")));
						deviceBean.setIrModule(cursor.getInt(cursor
								.getColumnIndex("IrdaModule")));
					}

					list.add(deviceBean);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return list;
	}

	/** 修改数据库中的设备状态 */
	public void updateDeviceList(ArrayList<DeviceBean> list) {
		// A null or empty list returns before the database is opened at all.
		if (list == null || list.size() == 0)
			return;
		this.openDatabase();
		try {

			// Each device's State is written in its own update with no transaction, so if one
			// update throws, the devices before it stay changed and the rest of the list is
			// skipped.
			for (DeviceBean deviceBean : list) {
				ContentValues values = new ContentValues();
				values.put("State", deviceBean.getState());

				sqlDatabase.update("Devices", values, "ID=?",
						new String[] { String.valueOf(deviceBean.getDeviceID()) });
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
	}

	/** 根据区域查找设备 */
	public ArrayList<DeviceBean> getDeviceBeanByArea(AreaBean areaBean) {
		// Lists the devices of one area, sorted by group, then type-configuration index, then
		// device index; DeviceTypeName is not read here.
		ArrayList<DeviceBean> list = new ArrayList<DeviceBean>();
		this.openDatabase();
		try {
			String table = "DeviceTypeGrp_DeviceTypeCfg_Device_Area_View";
			Cursor cursor = sqlDatabase.query(table, new String[] { "*" },
					"AreaID=?", new String[] { areaBean.getAreaID() + "" }, null,
					null, "DgrpID,DcfgIndex,DeviceIndex");
			if (null != cursor && cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					DeviceBean deviceBean = new DeviceBean();
					deviceBean.setDeviceID(cursor.getInt(cursor
							.getColumnIndex("DeviceID")));
					deviceBean.setDeviceName(cursor.getString(cursor
							.getColumnIndex("DeviceName")));
					deviceBean.setDeviceTypeID(cursor.getInt(cursor
							.getColumnIndex("DeviceTypeID")));
					// Area id and name are copied from the argument instead of the view row, which
					// is equivalent because the selection already fixes AreaID.
					deviceBean.setAreaID(areaBean.getAreaID());
					deviceBean.setAreaName(areaBean.getAreaName());
					deviceBean
							.setEnabled(cursor.getInt(cursor.getColumnIndex("Enable")));
					deviceBean.setState(cursor
							.getInt(cursor.getColumnIndex("DeviceState")));
					deviceBean.setImgIco(cursor.getString(cursor
							.getColumnIndex("DeviceImg")));
					deviceBean.setIndex(cursor.getInt(cursor
							.getColumnIndex("DcfgIndex")));
					deviceBean.setGroupID(cursor.getInt(cursor
							.getColumnIndex("DgrpID")));
					deviceBean.setGroupName(cursor.getString(cursor
							.getColumnIndex("GRPName")));

					int type = deviceBean.getDeviceTypeID();
					if (type >= 88 && type <= 94) {
						deviceBean.setIrID(cursor.getInt(cursor
								.getColumnIndex("IrdaID")));
						deviceBean.setIrModule(cursor.getInt(cursor
								.getColumnIndex("IrdaModule")));
					}

					list.add(deviceBean);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return list;
	}

	// ------------------------------------
	// 查询场景信息
	// -------------------------------------------

	/** 根据区域查找场景 */
	public ArrayList<SceneBean> getSceneByArea(AreaBean area) {
		// Lists the scenes of one area from Scene_Area_View, in SceneIndex order; the bean's area
		// id and name are not filled in here.
		ArrayList<SceneBean> list = new ArrayList<SceneBean>();
		this.openDatabase();
		try {
			String table = "Scene_Area_View";
			Cursor cursor = sqlDatabase.query(table, new String[] { "*" },
					"AreaID=?", new String[] { area.getAreaID() + "" }, null,
					null, "SceneIndex");
			if (null != cursor && cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					SceneBean sceneBean = new SceneBean();
					sceneBean.setEnabled(cursor.getInt(cursor.getColumnIndex("Enabled")));
					sceneBean.setImgIco(cursor.getString(cursor
							.getColumnIndex("SceneImgIco")));
					// The bean's index is taken from AreaIndex, not SceneIndex, so every scene in
					// the result carries its area's position.
					sceneBean.setIndex(cursor.getInt(cursor.getColumnIndex("AreaIndex")));
					sceneBean.setScenedelay(cursor
							.getInt(cursor.getColumnIndex("SceneDelay")));
					sceneBean.setScenedisplayname(cursor.getString(cursor
							.getColumnIndex("SceneDisplayName")));
					sceneBean.setSceneID(cursor.getInt(cursor.getColumnIndex("SceneID")));
					// Both the name and the display name come from SceneDisplayName.
					sceneBean.setScenename(cursor.getString(cursor
							.getColumnIndex("SceneDisplayName")));
					list.add(sceneBean);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return list;
	}
	
	// ------------------------------------
	// 查询任务信息
	// -------------------------------------------

	/** 根据区域查找任务 */
	public ArrayList<TaskBean> getTaskByArea(AreaBean area) {
		// Lists the tasks of one area from Task_Area_view in TaskIndex order, mapping the view's
		// Task-prefixed columns to bean fields; TastState is the column name exactly as the view
		// exposes it.
		ArrayList<TaskBean> list = new ArrayList<TaskBean>();
		this.openDatabase();
		try {
			String table = "Task_Area_view";
			Cursor cursor = sqlDatabase.query(table, new String[] { "*" },
					"AreaID=?", new String[] { area.getAreaID() + "" }, null,
					null, "TaskIndex");
			if (null != cursor && cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					TaskBean taskBean = new TaskBean();
					taskBean.setAreaID(cursor.getInt(cursor.getColumnIndex("AreaID")));
					taskBean.setAreaName(cursor.getString(cursor
							.getColumnIndex("AreaName")));
					taskBean
							.setEnabled(cursor.getInt(cursor.getColumnIndex("TaskEnable")));
					taskBean.setExecStyle(cursor.getInt(cursor
							.getColumnIndex("TaskExecuStyle")));
					taskBean.setFunctionID(cursor.getInt(cursor
							.getColumnIndex("TaskFunctionID")));
					taskBean.setId(cursor.getInt(cursor.getColumnIndex("TaskID")));
					taskBean.setImgIco(cursor.getString(cursor
							.getColumnIndex("TaskImgIco")));
					taskBean.setIndex(cursor.getInt(cursor.getColumnIndex("TaskIndex")));
					taskBean.setName(cursor.getString(cursor.getColumnIndex("TaskName")));
					taskBean.setState(cursor.getInt(cursor.getColumnIndex("TastState")));
					taskBean.setType(cursor.getInt(cursor.getColumnIndex("TaskType")));
					list.add(taskBean);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return list;
	}

	// ------------------------------------
	// 查询设备类别组信息
	// -------------------------------------------

	/** 查询所有设备类型组 */
	public ArrayList<DevicetypeGroupBean> getAllDeviceTypeGroup() {
		// Reads every device type group in [index] order; TypeID holds the group row's ID, which
		// getDevicesByGrp then matches against DgrpID.
		ArrayList<DevicetypeGroupBean> typeGroups = new ArrayList<DevicetypeGroupBean>();
		this.openDatabase();
		try {
			String table = "DeviceTypeGrp";
			// id GRPName Index ImgIcon
			Cursor cursor = sqlDatabase.query(table, new String[] { "*" }, null,
					null, null, null, "[index]");
			if (null != cursor && cursor.getCount() > 0) {

				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					DevicetypeGroupBean typeGroup = new DevicetypeGroupBean();
					//id
					typeGroup.setTypeID(cursor.getInt(cursor.getColumnIndex("ID")));
					typeGroup.setTypeGroupName(cursor.getString(cursor
							.getColumnIndex("GRPName")));
					typeGroup.setIndex(cursor.getInt(cursor.getColumnIndex("Index")));
					typeGroup.setTypeGroupImgIco(cursor.getString(cursor
							.getColumnIndex("ImgIcon")));
					typeGroups.add(typeGroup);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return typeGroups;
	}

	
	// ------------------------------------
	// 查询设备信息
	// -------------------------------------------

	/** 根据设备组查找设备 */
	public ArrayList<DeviceBean> getDevicesByGrp(DevicetypeGroupBean grp) {
		// Lists the devices of one type group, sorted by type-configuration index, then area
		// index, then device index, so devices of one type stay together and follow area order.
		ArrayList<DeviceBean> list = new ArrayList<DeviceBean>();
		this.openDatabase();
		try {
			String table = "DeviceTypeGrp_DeviceTypeCfg_Device_Area_View";
			Cursor cursor = sqlDatabase.query(table, new String[] { "*" },
					"DgrpID=?", new String[] { grp.getTypeID() + "" }, null,
					null, "DcfgIndex,AreaIndex,DeviceIndex");
			if (null != cursor && cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					DeviceBean deviceBean = new DeviceBean();
					deviceBean.setAreaID(cursor.getInt(cursor.getColumnIndex("AreaID")));
					deviceBean.setAreaName(cursor.getString(cursor
							.getColumnIndex("AreaName")));
					deviceBean.setDeviceID(cursor.getInt(cursor
							.getColumnIndex("DeviceID")));
					deviceBean.setDeviceName(cursor.getString(cursor
							.getColumnIndex("DeviceName")));
					deviceBean.setDeviceTypeName(cursor.getString(cursor
							.getColumnIndex("DeviceTypeName")));
					deviceBean.setDeviceTypeID(cursor.getInt(cursor
							.getColumnIndex("DeviceTypeID")));
					deviceBean.setDeviceTypeName(cursor.getString(cursor
							.getColumnIndex("DeviceTypeName")));
					deviceBean.setImgIco(cursor.getString(cursor
							.getColumnIndex("DeviceImg")));
					// Unlike the other device queries, the index here comes from DeviceIndex
					// rather than DcfgIndex.
					deviceBean.setIndex(cursor.getInt(cursor
							.getColumnIndex("DeviceIndex")));
					deviceBean.setState(cursor.getInt(cursor
							.getColumnIndex("DeviceState")));
					deviceBean.setGroupID(cursor.getInt(cursor
							.getColumnIndex("DgrpID")));
					deviceBean.setGroupName(cursor.getString(cursor
							.getColumnIndex("GRPName")));

					int type = deviceBean.getDeviceTypeID();
					if (type >= 88 && type <= 94) {
						deviceBean.setIrID(cursor.getInt(cursor
								.getColumnIndex("IrdaID")));
						deviceBean.setIrModule(cursor.getInt(cursor
								.getColumnIndex("IrdaModule")));
					}

					list.add(deviceBean);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return list;
	}
	
	// ------------------------------------
	// 查询场景信息
	// -------------------------------------------

		/** 查找所有场景 */
	public ArrayList<SceneBean> getAllScene() {
		// Returns every scene across all areas. Sorting by AreaIndex, then AreaID, then SceneIndex
		// keeps each area's scenes together even when two areas share an AreaIndex, and orders
		// scenes within an area.
		ArrayList<SceneBean> list = new ArrayList<SceneBean>();
		this.openDatabase();
		try {
			String table = "Scene_Area_View";
			Cursor cursor = sqlDatabase.query(table, new String[] { "*,AreaID,SceneIndex" },
					null, null, null, null, "AreaIndex,AreaID,SceneIndex");
			if (null != cursor && cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					SceneBean sceneBean = new SceneBean();
					sceneBean.setEnabled(cursor.getInt(cursor.getColumnIndex("Enabled")));
					sceneBean.setImgIco(cursor.getString(cursor
							.getColumnIndex("SceneImgIco")));
					sceneBean.setIndex(cursor.getInt(cursor.getColumnIndex("SceneIndex")));
					sceneBean.setScenedelay(cursor
							.getInt(cursor.getColumnIndex("SceneDelay")));
					sceneBean.setScenedisplayname(cursor.getString(cursor
							.getColumnIndex("SceneDisplayName")));
					sceneBean.setSceneID(cursor.getInt(cursor.getColumnIndex("SceneID")));
					sceneBean.setScenename(cursor.getString(cursor
							.getColumnIndex("SceneDisplayName")));
					sceneBean.setAreaID(cursor.getInt(cursor.getColumnIndex("AreaID")));
					sceneBean.setAreaName(cursor.getString(cursor
							.getColumnIndex("AreaName")));
					list.add(sceneBean);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return list;
	}

	/** 查找全局场景 */
	public ArrayList<SceneBean> getGlobalScene() {
		// Reads global scenes, stored with AreaID 0, from the plain Scene table instead of the
		// view, which is why the column names here are ImgIco and Index rather than the view's
		// prefixed names.
		ArrayList<SceneBean> list = new ArrayList<SceneBean>();
		this.openDatabase();
		try {
			String table = "Scene";
			Cursor cursor = sqlDatabase.query(table, new String[] { "*" },
					"AreaID=?", new String[] { "0" }, null, null, "[Index]");
			if (null != cursor && cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					SceneBean sceneBean = new SceneBean();
					sceneBean.setEnabled(cursor.getInt(cursor.getColumnIndex("Enabled")));
					sceneBean.setImgIco(cursor.getString(cursor
							.getColumnIndex("ImgIco")));
					sceneBean.setIndex(cursor.getInt(cursor.getColumnIndex("Index")));
					sceneBean.setScenedelay(cursor
							.getInt(cursor.getColumnIndex("SceneDelay")));
					sceneBean.setScenedisplayname(cursor.getString(cursor
							.getColumnIndex("SceneDisplayName")));
					sceneBean.setSceneID(cursor.getInt(cursor.getColumnIndex("SceneID")));
					sceneBean.setScenename(cursor.getString(cursor
							.getColumnIndex("SceneDisplayName")));
					sceneBean.setAreaID(cursor.getInt(cursor.getColumnIndex("AreaID")));
					// Debug log of the same resource string for each global scene row.
					MyLog.d("zzz.DB", SelrelioApplication.getInstance().getApplicationContext().getResources().getString(R.string.top_level));
					// Global scenes have no area row to name them, so the label comes from the
					// top_level string resource. This needs SelrelioApplication to be initialised.
					sceneBean.setAreaName(SelrelioApplication.getInstance().getApplicationContext().getResources().getString(R.string.top_level));
					list.add(sceneBean);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return list;
	}

	// ------------------------------------
	// 查询任务信息
	// -------------------------------------------

	/** 查找所有任务 */
	public ArrayList<TaskBean> getAllTask() {
		// Same ordering rule as getAllScene, applied to tasks: area position, then area id to keep
		// ties grouped, then task position.
		ArrayList<TaskBean> list = new ArrayList<TaskBean>();
		this.openDatabase();
		try {
			String table = "Task_Area_view";
			Cursor cursor = sqlDatabase.query(table, new String[] { "*,AreaID,TaskIndex" },
					null, null, null, null, "AreaIndex,AreaID,TaskIndex");
			if (null != cursor && cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					TaskBean taskBean = new TaskBean();
					
					taskBean.setEnabled(cursor
							.getInt(cursor.getColumnIndex("TaskEnable")));
					taskBean.setExecStyle(cursor.getInt(cursor
							.getColumnIndex("TaskExecuStyle")));
					taskBean.setFunctionID(cursor.getInt(cursor
							.getColumnIndex("TaskFunctionID")));
					taskBean.setId(cursor.getInt(cursor.getColumnIndex("TaskID")));
					taskBean.setImgIco(cursor.getString(cursor
							.getColumnIndex("TaskImgIco")));
					taskBean.setIndex(cursor.getInt(cursor.getColumnIndex("TaskIndex")));
					taskBean.setName(cursor.getString(cursor.getColumnIndex("TaskName")));
					taskBean.setState(cursor.getInt(cursor.getColumnIndex("TastState")));
					taskBean.setType(cursor.getInt(cursor.getColumnIndex("TaskType")));
					taskBean.setAreaID(cursor.getInt(cursor.getColumnIndex("AreaID")));
					taskBean.setAreaName(cursor.getString(cursor
							.getColumnIndex("AreaName")));
					list.add(taskBean);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return list;
	}

	/** 查找全局任务 */
	public ArrayList<TaskBean> getGlobalTask() {
		// Reads global tasks from the plain Task table, where AreaID is 0, so the unprefixed
		// column names apply; the area name comes from the top_level string resource and needs
		// SelrelioApplication to be initialised.
		ArrayList<TaskBean> list = new ArrayList<TaskBean>();
		this.openDatabase();
		try {
			String table = "Task";
			Cursor cursor = sqlDatabase.query(table, new String[] { "*" },
					"AreaID = ?", new String[] { "0" }, null, null, "[Index]");

			if (null != cursor && cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					TaskBean taskBean = new TaskBean();

					taskBean.setEnabled(cursor.getInt(cursor
							.getColumnIndex("Enabled")));
					taskBean.setExecStyle(cursor.getInt(cursor
							.getColumnIndex("ExecStyle")));
					taskBean.setFunctionID(cursor.getInt(cursor
							.getColumnIndex("FunctionID")));
					taskBean.setId(cursor.getInt(cursor.getColumnIndex("ID")));
					taskBean.setImgIco(cursor.getString(cursor
							.getColumnIndex("ImgIco")));
					taskBean.setIndex(cursor.getInt(cursor.getColumnIndex("Index")));
					taskBean.setName(cursor.getString(cursor.getColumnIndex("Name")));
					taskBean.setState(cursor.getInt(cursor.getColumnIndex("State")));
					taskBean.setType(cursor.getInt(cursor.getColumnIndex("Type")));
					taskBean.setAreaID(cursor.getInt(cursor.getColumnIndex("AreaID")));
					taskBean.setAreaName(SelrelioApplication.getInstance().getApplicationContext().getString(R.string.top_level));
					list.add(taskBean);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return list;
	}

	// ------------------------------------
	// 查询命令信息
	// -------------------------------------------

	/** 根据设备类型ID查找指令 */
	public ArrayList<CommandBean> getCommandsByDeviceType(int deviceTypeID) {

		// Loads the command definitions for one device type from CommandCfg in [index] order; an
		// unknown type id gives an empty list.
		ArrayList<CommandBean> list = new ArrayList<CommandBean>();
		this.openDatabase();
		try {
			String table = "CommandCfg";
			Cursor cursor = sqlDatabase.query(table, new String[] { "*" },
					"DeviceTypeID = ?",
					new String[] { String.valueOf(deviceTypeID) }, null, null,
					"[index]");

			if (null != cursor && cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					CommandBean commandBean = new CommandBean();
					commandBean.setAliasName(cursor.getString(cursor
							.getColumnIndex("aliasName")));
					// CommandTypeID fills the bean's command id, and the display and type names
					// fill the Cn and En name fields respectively.
					commandBean.setCommandID(cursor.getInt(cursor
							.getColumnIndex("CommandTypeID")));
					commandBean.setCommandNameCn(cursor.getString(cursor
							.getColumnIndex("CommandTypeDisplayName")));
					commandBean.setCommandNameEn(cursor.getString(cursor
							.getColumnIndex("CommandTypeName")));
					commandBean.setCommandValue(cursor.getInt(cursor.getColumnIndex("CommandTypeValue")));
					commandBean.setDeviceTypeID(cursor.getInt(cursor
							.getColumnIndex("DeviceTypeID")));
					commandBean.setDisplayType(cursor.getInt(cursor
							.getColumnIndex("DisplayType")));

					commandBean.setEnabled(cursor.getInt(cursor
							.getColumnIndex("Enabled")));
					commandBean.setImgico(cursor.getString(cursor
							.getColumnIndex("ImgIco")));
					commandBean.setIndex(cursor.getInt(cursor.getColumnIndex("Index")));

					list.add(commandBean);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return list;
	}

	// ------------------------------------
		// 查询组合命令信息
		// -------------------------------------------

		/**
		 * 根据设备ID查询组合命令
		 * 
		 * @return
		 * */
		public ArrayList<CombineCommandBean> getCombineCommandByDeviceID(int deviceId) {
			// Loads the combined commands stored for one device in ComCmd, in index order; the
			// local named sql holds the table name, not a statement.
			ArrayList<CombineCommandBean> ccbs = new ArrayList<CombineCommandBean>();
			this.openDatabase();
			try {
				String sql = "ComCmd";
				Cursor cursor = sqlDatabase.query(sql, new String[] { "*" },
						"DevID= ?", new String[] { deviceId + "" }, null, null,
						"[index]");
				if (null != cursor && cursor.getCount() > 0) {
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						CombineCommandBean ccb = new CombineCommandBean();
						ccb.setId(cursor.getInt(cursor.getColumnIndex("ID")));
						
						ccb.setDeviceID(cursor.getInt(cursor.getColumnIndex("DevID")));
						ccb.setDisplayName(cursor.getString(cursor
								.getColumnIndex("DispName")));
						ccb.setAliasName(cursor.getString(cursor
								.getColumnIndex("aliasName")));
						ccb.setIndex(cursor.getInt(cursor.getColumnIndex("index")));
						ccb.setDescription(cursor.getString(cursor
								.getColumnIndex("Description")));
						ccb.setIcon(cursor.getString(cursor.getColumnIndex("Icon")));
						ccbs.add(ccb);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				this.closeDatabase();
			}
			return ccbs;
		}

	// ------------------------------------
	// 查询用户组权限
	// -------------------------------------------

	/** 根据用户组ID查询用户组的权限 */
	public ArrayList<AreaBean> getUserGroupArea(int userGrpId) {
		// Unlike the area queries above, this takes the group id as an argument instead of reading
		// Consts.userGroupId, so it can list the areas of any group. Because every row matches the
		// same GRP, ordering by GRP leaves rows in whatever order SQLite returns them.
		ArrayList<AreaBean> areaBeans = new ArrayList<AreaBean>();
		this.openDatabase();
		try {
			String sql = "GrpAuth inner join Area on GrpAuth.AreaID = Area.AreaID";
			Cursor cursor = sqlDatabase.query(sql, new String[] { "*" },
					"GRP=?", new String[] { "" + userGrpId }, null, null, "GRP");
			if (null != cursor && cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					AreaBean areaBean = new AreaBean();
					areaBean.setAreaID(cursor.getInt(cursor.getColumnIndex("AreaID")));
					areaBean.setAreaName(cursor.getString(cursor
							.getColumnIndex("AreaName")));
					areaBean.setImgIco(cursor.getString(cursor.getColumnIndex("ImgIco")));
					areaBean.setIndex(cursor.getInt(cursor.getColumnIndex("Index")));
					areaBean.setAlarmState(cursor.getInt(cursor
							.getColumnIndex("alarmState")));
					areaBean.setParentAreaID(cursor.getInt(cursor
							.getColumnIndex("ParentAreaID")));
					areaBeans.add(areaBean);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return areaBeans;
	}

	// ------------------------------------
	// 查询监控信息
	// -------------------------------------------

	/** 根据设备ID查询监控 */
	public MonitorBean getMonitorByDeviceId(int deviceId) {
		// Returns the first Video row for a device, by lowest ID; when none exists the bean is
		// returned with default fields, not null.
		MonitorBean mb = new MonitorBean();
		this.openDatabase();
		try {
			String sql = "Video";
			Cursor cursor = sqlDatabase.query(sql, new String[] { "*" }, "DevID=?",
					new String[] { "" + deviceId }, null, null, "ID");
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int id = cursor.getInt(cursor.getColumnIndex("ID"));
				String uid = cursor.getString(cursor.getColumnIndex("UID"));
				String username = cursor
						.getString(cursor.getColumnIndex("UserName"));
				// UID, user name and password are copied into the bean exactly as stored in the
				// Video table.
				String password = cursor
						.getString(cursor.getColumnIndex("Password"));

				mb.setId(id);
				mb.setUid(uid);
				mb.setUsername(username);
				mb.setPassword(password);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeDatabase();
		}
		return mb;
	}

	// 关闭数据库
	public void closeDatabase() {
		// The null check covers a call made before any successful open; the field is not reset
		// afterwards, so it keeps pointing at the closed handle until the next openDatabase
		// replaces it.
		try {
			if (null != sqlDatabase) {
				sqlDatabase.close();
			}

		} catch (Exception ex) {
			// A failing close is only logged through MyLog, with a fixed message and not the
			// exception itself, so callers never see it.
			MyLog.e("closeDatabase", "db.close();");
		}
	}

	

}
