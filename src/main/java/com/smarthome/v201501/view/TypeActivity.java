/*
 * Shows the device type groups read from the local database and opens TypeDeviceActivity for the
 * group that is tapped. onCreate loads the data, finds the views, sets the title and installs the
 * click listener. It then builds the adapter, which also fixes the list height so that every row
 * fits.
 */
package com.smarthome.v201501.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.adapter.DeviceTypeAdapter;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DevicetypeGroupBean;
import com.smarthome.v201501.sqlite.DBHelper;

import java.util.ArrayList;

public class TypeActivity extends BaseActivity {

	private TextView tvTitle;
	private ListView lvDeviceType;

	private ArrayList<DevicetypeGroupBean> deviceTypeGrps;

	private DBHelper db;
	private DeviceTypeAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.type_layout);
		getData();
		setupView();
		setData();
		setListener();
		setAdapter();
	}

	private void setData() {
		tvTitle.setText(R.string.type);
	}

	private void setListener() {
		lvDeviceType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 类型设备布局点击监听事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a non-null group is passed on. The extra key must match the one
				// TypeDeviceActivity reads in its getData.
				DevicetypeGroupBean devicetypeGroupBean = adapter.getItem(position);
				Intent intent = new Intent(TypeActivity.this,
						TypeDeviceActivity.class);
				if (devicetypeGroupBean != null) {
					intent.putExtra("extra_currentDeviceTypeBean",
							devicetypeGroupBean);
					startActivity(intent);
				}
			}
		});
	}

	private void setAdapter() {
		adapter = new DeviceTypeAdapter(this, deviceTypeGrps);
		lvDeviceType.setAdapter(adapter);

		float height = getResources().getDimension(R.dimen.height_item_device);
		// 分隔线高度
		float dp_1 = getResources().getDimension(R.dimen.height_item_divider);
		// The height is rows times (row height plus divider), rounded by adding 0.5 before
		// truncating. For example, 3 rows of 48.5px with 1px dividers give 148.5 + 0.5 = 149px, so
		// every row shows without the list scrolling on its own.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (deviceTypeGrps.size() * (height + dp_1) + 0.5f));
		lvDeviceType.setLayoutParams(lp);
	}

	private void getData() {
		// 获取设备类型数据
		deviceTypeGrps = new ArrayList<DevicetypeGroupBean>();
		db = new DBHelper();
		deviceTypeGrps = db.getAllDeviceTypeGroup();
	}

	private void setupView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		lvDeviceType = (ListView) findViewById(R.id.lv_type_devicetype);
	}
}
