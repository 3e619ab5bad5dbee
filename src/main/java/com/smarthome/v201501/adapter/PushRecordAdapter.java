/*
 * Lists received push notifications, showing each one's title, content and time text. setPushList
 * reverses the given list in place before storing it, so the last element is shown first, and the
 * caller's own list is reordered as well. Each row is bound from the bean at its position through
 * a cached ViewHolder.
 */
package com.smarthome.v201501.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.entity.JPushNotifactionBean;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter 推送记录
 *
 */
public class PushRecordAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<JPushNotifactionBean> pushList;

    public PushRecordAdapter(Context context,
                             ArrayList<JPushNotifactionBean> pushList) {
        this.context = context;
        // The constructor goes through setPushList, so the first list is reversed too.
        setPushList(pushList);
    }

    public void setPushList(ArrayList<JPushNotifactionBean> pushList) {
        if (pushList == null) {
            // A null list becomes an empty one, so getCount returns 0 instead of failing.
            this.pushList = new ArrayList<JPushNotifactionBean>();
        } else {
            this.pushList = pushList;
            // Example: [a, b, c] becomes [c, b, a] in the caller's object. Passing the same list
            // again would reverse it back to [a, b, c].
            Collections.reverse(this.pushList);
        }
    }

    public int getCount() {
        return pushList.size();
    }

    public JPushNotifactionBean getItem(int position) {
        // On an empty list this returns a blank notification instead of calling get, which would
        // throw.
        return getCount() == 0 ? new JPushNotifactionBean() : pushList
                .get(position);
    }

    public long getItemId(int position) {
        // The row id is the position, so ids follow the reversed order.
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_push_record, parent, false);
            vh.pushContent = (TextView) convertView
                    .findViewById(R.id.tv_item_push_record_content);
            vh.pushTime = (TextView) convertView
                    .findViewById(R.id.tv_item_push_rocord_time);
            vh.pushTitle = (TextView) convertView
                    .findViewById(R.id.tv_item_push_record_title);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        JPushNotifactionBean JPushBean = getItem(position);
        vh.pushContent.setText(JPushBean.getJPushContent());
        vh.pushTitle.setText(JPushBean.getJPushTitle());
        // The time is shown exactly as the bean stores it, with no formatting here.
        vh.pushTime.setText(JPushBean.getJpushTime());
        return convertView;
    }

    class ViewHolder {
        private TextView pushContent;
        private TextView pushTime;
        private TextView pushTitle;
    }

}
