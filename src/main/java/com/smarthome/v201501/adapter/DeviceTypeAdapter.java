/*
 * Feeds a list view with device-type groups. Each row shows the group's icon, its name and a fixed
 * right-arrow image, and the icon is loaded from the assets image folder using the group's icon
 * file name. The constructor stores the caller's list, or an empty list when given null, and every
 * list method reads that same object. Row views are reused through a ViewHolder kept in each
 * view's tag, so findViewById runs only when a row is first inflated.
 */
package com.smarthome.v201501.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.entity.DevicetypeGroupBean;
import com.smarthome.v201501.utils.BitmapUtil;
import com.smarthome.v201501.utils.Consts;

import java.util.ArrayList;

/**
 * Adapter 设备类型分组listview适配器
 */
public class DeviceTypeAdapter extends BaseAdapter
{

    private Context context;
    private ArrayList<DevicetypeGroupBean> deviceTypeGrps;

    public DeviceTypeAdapter(Context context, ArrayList<DevicetypeGroupBean> deviceTypeGrps)
    {
        this.context=context;
        // A null list is swapped for an empty one, so getCount and getItem never need their own
        // null checks.
        setdeviceTypeGrps(deviceTypeGrps);
    }

    private void setdeviceTypeGrps(ArrayList<DevicetypeGroupBean> deviceTypeGrps)
    {
        if (deviceTypeGrps == null)
        {
            this.deviceTypeGrps=new ArrayList<DevicetypeGroupBean>();
        }
        else
        {
            this.deviceTypeGrps=deviceTypeGrps;
        }
    }

    public int getCount()
    {
        return deviceTypeGrps.size();
    }

    public DevicetypeGroupBean getItem(int position)
    {
        // On an empty list this returns a blank group instead of calling get, which would throw.
        // On a non-empty list the position goes straight to get.
        return getCount() == 0 ? new DevicetypeGroupBean() : deviceTypeGrps.get(position);
    }

    public long getItemId(int position)
    {
        // The row id is the group's type ID rather than its position, so ids stay with groups if
        // the order changes.
        return getItem(position).getTypeID();
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh;
        // A new row is inflated and its child views are cached in a holder only when the list view
        // has no old row to recycle.
        if (convertView == null)
        {
            vh=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_type_listview , parent , false);
            vh.btDeviceRightArrows=(ImageView)convertView.findViewById(R.id.iv_item_type_arrows_right);
            vh.ivDevicetypeImg=(ImageView)convertView.findViewById(R.id.iv_item_type_devicetype_img);
            vh.tvDevicetypeName=(TextView)convertView.findViewById(R.id.tv_item_type_devicetype_name);
            convertView.setTag(vh);
        }
        else
        {
            vh=(ViewHolder) convertView.getTag();
        }
        DevicetypeGroupBean devicetypeGroup=getItem(position);
        // The arrow image is set on every bind, even on reused rows, so every row gets the same
        // arrow.
        vh.btDeviceRightArrows.setBackgroundResource(R.drawable.area_selection_page_markup_);
        // The image path is the assets image prefix joined to the group's icon name. The bitmap is
        // loaded again on every bind, because nothing here caches it.
        vh.ivDevicetypeImg.setImageBitmap(BitmapUtil.getImageFromAssetsFile(context , Consts.assetsImagePath + devicetypeGroup.getTypeGroupImgIco()));
        vh.tvDevicetypeName.setText(devicetypeGroup.getTypeGroupName());
        return convertView;
    }

    class ViewHolder
    {
        private ImageView ivDevicetypeImg;
        private TextView tvDevicetypeName;
        private ImageView btDeviceRightArrows;

    }

}
