/*
 * Shows the home's areas in two lists: an expandable list of parent areas with their child areas,
 * and a flat list of areas that have no parent. All three collections come from DBHelper once, in
 * onCreate. onCreate then finds the views, sets the title, builds both adapters, sizes the lists
 * and attaches listeners, in that order. Tapping a child area or a parentless area opens
 * DeviceActivity with the tapped AreaBean under "extra_currentAreaBean".
 */
package com.smarthome.v201501.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.adapter.AreaELVAdapter;
import com.smarthome.v201501.adapter.AreaLVAdapter;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.entity.AreaBean;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.MyLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @ClassName: AreaActivity
 * @Description: TODO(区域界面)
 * 
 */
public class AreaActivity extends BaseActivity {
	private DBHelper db;
	private ArrayList<AreaBean> parentAreas;
	/**
	 * Child areas grouped per parent under String keys, built from parentAreas and passed to the
	 * expandable adapter together with it.
	 */
	private HashMap<String, ArrayList<AreaBean>> childAreas;

	private AreaELVAdapter elvAdapter;

	private TextView tvTitle;
	private ExpandableListView elv;

	private ArrayList<AreaBean> noParentAreas;
	private ListView lvNoParentArea;
	private LinearLayout llDivider;

	private AreaLVAdapter lvNoParentAreaAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.area_layout);
		// Data must load before setAdapter, and views must be found before setData, setAdapter and
		// setListener, because each of those uses fields filled by the earlier steps.
		getData();
		setupView();
		setData();
		setAdapter();
		setListener();
	}

	/**
	 * @Description: TODO(数据)
	 */
	private void setData() {
		tvTitle.setText(R.string.area);
	}

	/**
	 * @Description: TODO(适配器)
	 */
	private void setAdapter() {
		// Removes the default expand arrow drawn beside each group row.
		elv.setGroupIndicator(null);
		elvAdapter = new AreaELVAdapter(this, parentAreas, childAreas);
		elv.setAdapter(elvAdapter);
		float height_item_parent = getResources().getDimension(
				R.dimen.height_item_parent);
		float height_item_divider = getResources().getDimension(
				R.dimen.height_item_divider);
		// Fixed height that covers the collapsed group rows. For example, 3 groups with 60px rows
		// and 1px dividers give (int)(3*61+0.5)=183px; the +0.5 rounds to the nearest pixel.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				(int) (elvAdapter.getGroupCount()
						* (height_item_parent + height_item_divider) + 0.5f));
		elv.setLayoutParams(lp);

		lvNoParentAreaAdapter = new AreaLVAdapter(this, noParentAreas);
		lvNoParentArea.setAdapter(lvNoParentAreaAdapter);

		float height_item_device = getResources().getDimension(
				R.dimen.height_item_device);

		// Same fixed-height rule for the flat list, using the device row height: each parentless
		// area gets one row plus one divider.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				(int) (noParentAreas.size()
						* (height_item_device + height_item_divider) + 0.5f));

		lvNoParentArea.setLayoutParams(lp1);

		// The separator between the two lists shows only when both lists have entries; otherwise
		// GONE also removes its space.
		if (elvAdapter.getGroupCount() != 0
				&& lvNoParentAreaAdapter.getCount() != 0) {
			llDivider.setVisibility(View.VISIBLE);
		} else {
			llDivider.setVisibility(View.GONE);
		}

	}

	/**
	 * @Description: TODO(数据)
	 */
	private void getData() {
		db = new DBHelper();
		parentAreas = db.getParentArea_();
		MyLog.i(tag, "parentAreas = " + parentAreas.toString());

		childAreas = db.getArea(parentAreas);
		MyLog.i(tag, "childAreas = " + childAreas);

		noParentAreas = new ArrayList<AreaBean>();
		noParentAreas = db.getNoParentArea();
		MyLog.i(tag, "noParentAreas = " + noParentAreas);
	}

	/**
	 * @Description: TODO(监听)
	 */
	private void setListener() {
		// A child click hands the tapped AreaBean to DeviceActivity.
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				AreaBean bean = elvAdapter.getChild(groupPosition, childPosition);

				MyLog.i("info", "区域="+bean.getAreaName());
				
				Intent i = new Intent(AreaActivity.this, DeviceActivity.class);
				i.putExtra("extra_currentAreaBean", bean);
				startActivity(i);

				return false;
			}
		});

		// Expanding or collapsing a group calls the application helper with the group position to
		// resize the list, since the height set in setAdapter counts group rows only.
		elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				SelrelioApplication.getInstance()
						.setExpandedListViewHeightBasedOnChildren(elv,
								groupPosition);

			}
		});
		elv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				SelrelioApplication.getInstance()
						.setCollapseListViewHeightBasedOnChildren(elv,
								groupPosition);
			}
		});

		// A flat-list click sends the adapter's item at that position to DeviceActivity under the
		// same extra key as a child click.
		lvNoParentArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(AreaActivity.this, DeviceActivity.class);
				i.putExtra("extra_currentAreaBean",
						lvNoParentAreaAdapter.getItem(position));
				startActivity(i);
			}
		});
	}

	/**
	 * @Description: TODO(UI)
	 */
	private void setupView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		elv = (ExpandableListView) findViewById(R.id.elv_area);

		lvNoParentArea = (ListView) findViewById(R.id.lv_area);

		llDivider = (LinearLayout) findViewById(R.id.ll_area_divider);

	}

}
