/*
 * Holds one area's data: numeric id, name, parent area id, sort index, alarm state and an icon
 * name, plus a layout and a device list that only toString reads. Setters store values unchanged,
 * except the icon setter, which keeps only the last path segment.
 */
package com.smarthome.v201501.entity;

import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.List;

public class AreaBean implements Serializable {
    private int alarmState;

    public int getAlarmState() {
        return alarmState;
    }

    public void setAlarmState(int alarmState) {
        this.alarmState = alarmState;
    }

    private static final long serialVersionUID = 1L;
    private int AreaID = 0;
    private String AreaName = null;
    private int ParentAreaID = 0;
    private int Index = 0;
    private String imgIco;
    /**
     * mll and devicebeans have no accessors, so they stay null unless set some other way.
     */
    private LinearLayout mll;
    private List<DeviceBean> devicebeans;


    public int getAreaID() {
        return AreaID;
    }

    public void setAreaID(int areaID) {
        AreaID = areaID;
    }

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String areaName) {
        AreaName = areaName;
    }

    public int getParentAreaID() {
        return ParentAreaID;
    }

    public void setParentAreaID(int parentAreaID) {
        ParentAreaID = parentAreaID;
    }

    public int getIndex() {
        return Index;
    }

    public void setIndex(int index) {
        Index = index;
    }

    public String getImgIco() {
        return imgIco;
    }

    public void setImgIco(String imgIco) {
        if (imgIco == null) {
            imgIco = "";
        }
        // split drops trailing empty parts: "img/area/room.png" gives three parts and stores
        // "room.png", while "room.png", "room/" or null (now "") give one part and are stored
        // whole.
        String[] arrImgIco = imgIco.split("/");
        if (arrImgIco.length > 1) {
            this.imgIco = arrImgIco[arrImgIco.length - 1];
        } else {
            this.imgIco = imgIco;
        }
    }

    @Override
    public String toString() {
        return "AreaBean [AreaID=" + AreaID + ", AreaName=" + AreaName
                + ", ParentAreaID=" + ParentAreaID + ", Index=" + Index
                + ", imgIco=" + imgIco + ", mll=" + mll + ", devicebeans="
                + devicebeans + ", alarmState=" + alarmState + "]";
    }

}
