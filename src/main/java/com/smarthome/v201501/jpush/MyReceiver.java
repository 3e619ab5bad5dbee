package com.smarthome.v201501.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.smarthome.v201501.entity.JPushNotifactionBean;
import com.smarthome.v201501.utils.MyLog;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 极光推送的通知接收：把收到的通知追加到推送记录（push_record_files），并标记有新记录
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		JPushNotifactionBean bean = new JPushNotifactionBean(
				String.valueOf(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID)),
				bundle.getString(JPushInterface.EXTRA_ALERT),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
				bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
		MyLog.i(TAG, "收到通知：" + bean);

		ArrayList<JPushNotifactionBean> records = new ArrayList<JPushNotifactionBean>();
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput("push_record_files"))) {
			records = (ArrayList<JPushNotifactionBean>) in.readObject();
		} catch (Exception e) {
			// 还没有推送记录
		}
		records.add(bean);
		try (ObjectOutputStream out = new ObjectOutputStream(
				context.openFileOutput("push_record_files", Context.MODE_PRIVATE))) {
			out.writeObject(records);
		} catch (Exception e) {
			e.printStackTrace();
		}
		context.getSharedPreferences("push_set", Context.MODE_PRIVATE).edit()
				.putBoolean("hasNewPushRecord", true).commit();
	}
}
