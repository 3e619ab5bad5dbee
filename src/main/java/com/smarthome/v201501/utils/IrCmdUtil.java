/*
 * Builds the text commands sent for an infrared controller device, and keeps the state for
 * air-conditioner commands. Every command has the form
 * "*HA*UID*IMEI*group*area*type*deviceID*action…#", with fields joined by '*'. The group is
 * IRDAUSER for user-learned keys and IRDALIB for preset-library actions. getNewCommand and
 * getIndex create a learned-key entry whose index is above every index in the current list.
 * getIrAirCmd first changes the caller's IrAirCommandBean and then writes out the whole state. One
 * instance is created lazily and shared.
 */
package com.smarthome.v201501.utils;

import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.IrAirCommandBean;
import com.smarthome.v201501.entity.IrCustomCommand;

import java.util.ArrayList;

public class IrCmdUtil {

	private static IrCmdUtil instance = null;

	/**
	 * Creates the instance on first use. The second null check inside the lock covers two threads
	 * that both passed the first check.
	 */
	public static IrCmdUtil getInstance() {
		if (instance == null) {
			synchronized (IrCmdUtil.class) {
				if (instance == null) {
					instance = new IrCmdUtil();
				}
			}
		}
		return instance;
	}

	private IrCmdUtil() {

	}

	/**
	 * 产生新的红外学习命令实体类
	 * @param list 原清单列表
	 * @param devID
	 * @param newName	
	 * @return
	 */
	public IrCustomCommand getNewCommand(ArrayList<IrCustomCommand> list, int devID, String newName) {
		// The index comes from getIndex, so it is higher than any index already in list. A null
		// list throws NullPointerException.
		return new IrCustomCommand(100, devID, getIndex(list), 0, newName);
	}

	/**
	 * 获取新命令的序号（大于列表中已有的所有序号）
	 * @param list
	 * @return
	 */
	private int getIndex(ArrayList<IrCustomCommand> list) {
		// The result is the larger of size+1 and the highest index + 1. For indexes [1,5,2], it
		// starts at 4, becomes 6 at 5, and stays 6 at 2. An empty list gives 1.
		int index = list.size() + 1;

		for (IrCustomCommand command : list) {
			if (command.getIndex() >= index) {
				index = command.getIndex() + 1;
			}
		}
		return index;
	}

	/**
	 * 封装红外学习清单查询的TCP命令
	 * @param device
	 * @return
	 */
	public String getIrUserCommand(DeviceBean device, int cmdLen) {
		// The query action is "CMD", followed by cmdLen as its only argument.
		String cmdstring = String.format("*HA*%d*%s*%s*%d*%d*%d*%s*%d#", Consts.UID, Consts.IMEI, "IRDAUSER",
				device.getAreaID(), device.getDeviceTypeID(), device.getDeviceID(), "CMD", cmdLen);
		return cmdstring;
	}

	/**
	 * 学习按键命令
	 * @param device
	 * @param command
	 * @return
	 */
	public String getIrUserAddCmd(DeviceBean device, IrCustomCommand command) {
		// ADD carries the name, then the index, then dispType. dispType is formatted with %s, so
		// its toString text is sent.
		String cmdstring = String.format("*HA*%d*%s*%s*%d*%d*%d*%s*%s*%d*%s#", Consts.UID, Consts.IMEI, "IRDAUSER",
				device.getAreaID(), device.getDeviceTypeID(), device.getDeviceID(), "ADD", command.getName(),
				command.getIndex(), command.getDispType());
		return cmdstring;
	}

	/**
	 * 修改按键名称命令
	 * @param device
	 * @param command
	 * @return
	 */
	public String getIrUserEditCmd(DeviceBean device, IrCustomCommand command) {
		// EDIT names the key by its code ID, not its index, and puts the name before dispType.
		String cmdstring = String.format("*HA*%d*%s*%s*%d*%d*%d*%s*%d*%s*%s#", Consts.UID, Consts.IMEI, "IRDAUSER",
				device.getAreaID(), device.getDeviceTypeID(), device.getDeviceID(), "EDIT", command.getCodeID(),
				command.getName(), command.getDispType());
		return cmdstring;
	}

	/**
	 * 修改按键序列命令
	 * @param device
	 * @param idList
	 * @return
	 */
	public String getIrUserSequenceCmd(DeviceBean device, String idList) {
		// idList is inserted exactly as given. Its separators and order are the caller's job.
		String cmdstring = String.format("*HA*%d*%s*%s*%d*%d*%d*%s*%s#", Consts.UID, Consts.IMEI, "IRDAUSER",
				device.getAreaID(), device.getDeviceTypeID(), device.getDeviceID(), "SORT", idList);
		return cmdstring;
	}

	/**
	 * 删除按键命令
	 * @param device
	 * @param idList
	 * @return
	 */
	public String getIrUserDeleteCmd(DeviceBean device, String idList) {
		// Like SORT, idList is sent unchanged after the "DEL" action.
		String cmdstring = String.format("*HA*%d*%s*%s*%d*%d*%d*%s*%s#", Consts.UID, Consts.IMEI, "IRDAUSER",
				device.getAreaID(), device.getDeviceTypeID(), device.getDeviceID(), "DEL", idList);
		return cmdstring;
	}

	/**
	 * 添加按键时通知设备进行学习的命令
	 * @param device
	 * @param codeID
	 * @return
	 */
	public String getIrUserStudy(DeviceBean device, int codeID) {
		// Asks the device to learn the key whose code ID is codeID.
		String cmdstring = String.format("*HA*%d*%s*%s*%d*%d*%d*%s*%d#", Consts.UID, Consts.IMEI, "IRDAUSER",
				device.getAreaID(), device.getDeviceTypeID(), device.getDeviceID(), "STUDY", codeID);
		return cmdstring;
	}

	/**
	 * 红外预设 一键配对
	 * @param device
	 * @return
	 */
	public String getOneKeyMatchCmd(DeviceBean device) {
		// Uses the same framing as the IRDAUSER commands, but the action "MATCH" takes no
		// arguments.
		StringBuffer sb = new StringBuffer("*HA*");
		sb.append(Consts.UID);
		sb.append('*');
		sb.append(Consts.IMEI);
		sb.append("*IRDALIB*");
		sb.append(device.getAreaID());
		sb.append('*');
		sb.append(device.getDeviceTypeID());
		sb.append('*');
		sb.append(device.getDeviceID());
		sb.append("*MATCH#");
		return sb.toString();
	}

	/**
	 * 空调命令
	 * 
	 * @param device
	 * @param bean 空调当前状态，按命令更新
	 * @param cmdCode
	 * @return
	 */
	public String getIrAirCmd(DeviceBean device, IrAirCommandBean bean, int cmdCode) {
		// Codes at or below 2, including 0 and negatives, set KEY 1. Only code 1 powers on. Codes
		// 16–18 and codes above 30 match no branch: the bean is left unchanged, and its current
		// state is still sent.
		if (cmdCode <= 2) {// 开关命令
			bean.setKey(1);
			if (cmdCode == 1) {// 开
				bean.setPower(1);
			} else {// 关
				bean.setPower(0);
			}
		} else if (cmdCode >= 3 && cmdCode <= 7) // 模式命令
		{
			bean.setKey(2);
			bean.setMode(cmdCode - 2);// 3->1 ..... 7->5
		} else if (cmdCode >= 8 && cmdCode <= 11)// 风速命令
		{
			bean.setKey(3);
			bean.setLevel(cmdCode - 7);// 8->1 ..... 11->4
		} else if (cmdCode >= 12 && cmdCode <= 15)// 手动与自动风向命令
		{
			if (cmdCode == 12)// 自动风向
			{
				bean.setKey(5);
				bean.setAutoDirection(1);
			} else// 手动风向
			{
				bean.setKey(4);
				bean.setAutoDirection(0);
				bean.setManDirection(cmdCode - 12); // 13->1 ..... 15->3
			}
		} else if (cmdCode >= 19 && cmdCode <= 30)// 温度命令
		{
			// If the current temperature is 26 and cmdCode is 24, KEY becomes 7. Codes equal to or
			// above the current value give KEY 6. The new temperature is stored after the
			// comparison.
			if (cmdCode < bean.getTemp())
				bean.setKey(7);
			else
				bean.setKey(6);
			bean.setTemp(cmdCode);
		}
		// Every field of the bean is sent on each call. KEY tells which group of settings the
		// command changed.
		StringBuffer sb = new StringBuffer("*HA*");
		sb.append(Consts.UID);
		sb.append('*');
		sb.append(Consts.IMEI);
		sb.append("*IRDALIB*");
		sb.append(device.getAreaID());
		sb.append('*');
		sb.append(device.getDeviceTypeID());
		sb.append('*');
		sb.append(device.getDeviceID());
		sb.append("*AIRCMD*TEMP:");
		sb.append(bean.getTemp());
		sb.append(";LEVEL:");
		sb.append(bean.getLevel());
		sb.append(";MANDIR:");
		sb.append(bean.getManDirection());
		sb.append(";AUTODIR:");
		sb.append(bean.getAutoDirection());
		sb.append(";POWER:");
		sb.append(bean.getPower());
		sb.append(";KEY:");
		sb.append(bean.getKey());
		sb.append(";MODE:");
		sb.append(bean.getMode());
		sb.append(";#");
		return sb.toString();
	}
}
