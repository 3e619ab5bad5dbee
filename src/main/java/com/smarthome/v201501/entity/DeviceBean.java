/*
 * Holds one device's record: ids for the device, its area, its group and its device type, their
 * names, a description, an enabled flag, a sort index, a state, an icon name, and IrID and
 * IrModule. Fields are declared in several places, but all are plain storage behind getters and
 * setters. The only reshaping is in the icon setter, which keeps the last path segment. It
 * implements Serializable with a fixed version id.
 */
package com.smarthome.v201501.entity;

import android.widget.LinearLayout;

import java.io.Serializable;

public class DeviceBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int DeviceID;
    private int AreaID;
    private String DeviceName;
    private int groupID;
    private String groupName;

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getAreaID() {
        return AreaID;
    }

    public void setAreaID(int areaID) {
        AreaID = areaID;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public int getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(int deviceID) {
        DeviceID = deviceID;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public int getDeviceTypeID() {
        return DeviceTypeID;
    }

    public void setDeviceTypeID(int deviceTypeID) {
        DeviceTypeID = deviceTypeID;
    }

    public String getDeviceDes() {
        return DeviceDes;
    }

    public void setDeviceDes(String deviceDes) {
        DeviceDes = deviceDes;
    }

    public int getEnabled() {
        return Enabled;
    }

    public void setEnabled(int enabled) {
        Enabled = enabled;
    }

    public int getIndex() {
        return Index;
    }

    public void setIndex(int index) {
        Index = index;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public String getDeviceTypeName() {
        return DeviceTypeName;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        DeviceTypeName = deviceTypeName;
    }

    private int DeviceTypeID;
    private String DeviceDes;
    private int Enabled;
    private int Index;
    private int State;
    private String DeviceTypeName;
    /**
     * IrID and IrModule start at 1 rather than 0, so a device that never has them set still
     * reports 1.
     */
    private int IrID = 1;
    private int IrModule = 1;

    public int getIrID() {
        return IrID;
    }

    public void setIrID(int irID) {
        IrID = irID;
    }

    public int getIrModule() {
        return IrModule;
    }

    public void setIrModule(int irModule) {
        IrModule = irModule;
    }

    public String getImgIco() {
        return imgIco;
    }

    /**
     * Same rule as the area icon setter: "dev/icons/lamp.png" splits into three parts and stores
     * "lamp.png", while "lamp.png" or "lamp/" split into one part and are stored whole; null
     * becomes an empty string first.
     */
    public void setImgIco(String imgIco) {
        if (imgIco == null) {
            imgIco = "";
        }
        String[] arrImgIco = imgIco.split("/");
        if (arrImgIco.length > 1) {
            this.imgIco = arrImgIco[arrImgIco.length - 1];
        } else {
            this.imgIco = imgIco;
        }
    }

    private String imgIco;
    /**
     * Public, with no accessors, and read here only by toString; it starts null.
     */
    public LinearLayout Itemll;
    /**
     * areaName is stored independently of AreaID; setting one does not update the other.
     */
    private String areaName;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    @Override
    public String toString() {
        return "DeviceBean [DeviceID=" + DeviceID + ", AreaID=" + AreaID
                + ", DeviceName=" + DeviceName + ", areaName=" + areaName
                + ", DeviceTypeID=" + DeviceTypeID + ", DeviceDes="
                + DeviceDes + ", Enabled=" + Enabled + ", Index=" + Index
                + ", State=" + State + ", imgIco=" + imgIco + ", Itemll="
                + Itemll + "]";
    }
}
