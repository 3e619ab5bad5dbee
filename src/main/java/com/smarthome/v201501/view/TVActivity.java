/*
 * Hosts a two-page remote control for one device, which arrives in the intent as
 * extra_currentDevice. Page 0 is TVCommandFragment and page 1 is TVControlFragment. onCreate reads
 * the device, finds the views, wires the listeners, sets the title and then attaches the pager
 * adapter, opening on page 1. The title follows the page: the group_command string on page 0 and
 * "area-device" on page 1, and tapping the title's more area flips between the two pages. The
 * activity also keeps itself in SelrelioApplication.listActivity for as long as it lives.
 */
package com.smarthome.v201501.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.v201501.R;
import com.smarthome.v201501.adapter.TVFragmentPagerAdapter;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.selfview.MyOntouchListener;
import com.smarthome.v201501.utils.MyLog;

import java.util.ArrayList;

public class TVActivity extends BaseActivity{
	private ViewPager vPagerTV;
	private TVControlFragment tvControlFragment;
	private TVCommandFragment tvCommandFragment;
	private ArrayList<Fragment> listFragment;
	private TVFragmentPagerAdapter adapter;
	/**
	 * Index of the page shown. It starts at 1 so the control page opens first, because
	 * listFragment holds the command page at 0 and the control page at 1; onPageSelected and the
	 * title button keep it current.
	 */
	private int currentIndex = 1;
	private Toast mToast;
	private TextView tvTitle;
	private LinearLayout llTitleMore;
	public DeviceBean currentDeviceBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remote_control_tv_layout);
		// Added here and removed in onDestroy, so listActivity holds the live activities in
		// creation order.
		SelrelioApplication.listActivity.add(this);
		// Runs before setData and before the fragments build their views, since the title and
		// TVCommandFragment read currentDeviceBean.
		getData();
		setupView();
		setListener();
		setData();
		setAdapter();
	}
	
	private void getData() {
		Intent intent = getIntent();
		if(intent != null){
			currentDeviceBean = (DeviceBean) intent.getSerializableExtra("extra_currentDevice");
		}
	}
	
	/**
	 * 创建ViewPager适配器
	 */
	private void setAdapter() {
		adapter = new TVFragmentPagerAdapter(getSupportFragmentManager(), listFragment);
		vPagerTV.setAdapter(adapter);
		vPagerTV.setCurrentItem(currentIndex);
	}

	/**
	 * 监听器
	 */
	private void setListener() {
		vPagerTV.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				currentIndex = index;
				switch (index) {
				case 0:
					tvTitle.setText(R.string.group_command);
					break;
				case 1:
					tvTitle.setText(currentDeviceBean.getAreaName() + "-" + currentDeviceBean.getDeviceName());
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		llTitleMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips between the two pages: 0 becomes 1 and anything else becomes 0. The page
				// change then reaches onPageSelected, which retitles.
				if (currentIndex == 0) {
					currentIndex = 1;
				} else {
					currentIndex = 0;
				}
				vPagerTV.setCurrentItem(currentIndex);
			}
		});
		
		llTitleMore.setOnTouchListener(new MyOntouchListener(llTitleMore));
	}

	/**
	 * 对TextView设置名称
	 */
	private void setData() {
		if(currentDeviceBean !=null){
			tvTitle.setText(currentDeviceBean.getAreaName() + "-" + currentDeviceBean.getDeviceName());
		}
	}

	private void setupView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		llTitleMore = (LinearLayout) findViewById(R.id.ll_more);
		llTitleMore.setVisibility(View.VISIBLE);
		vPagerTV = (ViewPager) findViewById(R.id.vPagerTV);
		
		tvControlFragment = new TVControlFragment();
		tvCommandFragment = new TVCommandFragment();
		
		listFragment = new ArrayList<Fragment>();
		listFragment.add(tvCommandFragment);
		listFragment.add(tvControlFragment);
	}
	
	@Override
	public void showToast(String text) {
		// Reuses a single Toast, so quick successive calls replace the text instead of queuing one
		// toast per call.
		if(mToast != null){
			mToast.setText(text);
		}else{
			mToast= Toast.makeText(this, text, Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SelrelioApplication.listActivity.remove(this);
		MyLog.i("TVActivity", toString() + " -- 销毁");
		// After removal, the last entry, the most recently created live activity, becomes
		// currentActivity. An empty list leaves currentActivity as it was.
		if(SelrelioApplication.listActivity.size() != 0){
			SelrelioApplication.currentActivity = SelrelioApplication.listActivity.get(SelrelioApplication.listActivity.size() - 1);
			MyLog.i("TVActivity", "当前  activity -- " + SelrelioApplication.currentActivity.toString());
		}
	}
}
