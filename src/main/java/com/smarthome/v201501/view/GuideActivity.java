/*
 * Shows a four-page swipeable introduction with a row of page-indicator dots, then opens the login
 * screen. When the system language is "en", the pages use English background images. Each page
 * change marks the matching dot as focused and the others as unfocused. A button on the last page
 * starts LoginActivity with a zoom transition and finishes the guide.
 */
package com.smarthome.v201501.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smarthome.v201501.R;
import com.smarthome.v201501.adapter.GuideViewPagerAdapter;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SysUtil;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
	private ViewPager viewPager;
	private GuideViewPagerAdapter vpAdapter;// 页卡内容
	/**
	 * Pages in display order; the adapter is built from this list, and its positions must line up
	 * with imgPoints because onPageSelected uses the page position to pick a dot.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private ArrayList<ImageView> imgPoints = new ArrayList<ImageView>();
	private View view1, view2, view3, view4;
	private ImageView pointImage0, pointImage1, pointImage2, pointImage3, pointImage4,
			pointImage5;
	private RelativeLayout rlGuide;
	private int currIndex = 0;// 当前页卡编号
	private SysUtil sysUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		// initView must run first, because initData attaches the adapter to viewPager and a click
		// listener to startLogin, and both are looked up in initView.
		initView();
		initData();
	}

	private void initView() {
		LayoutInflater mLi = LayoutInflater.from(this);
		// The pages are inflated with no parent and live only in the views list, so the activity's
		// findViewById cannot reach their children; that is why startLogin is looked up on view4.
		view1 = mLi.inflate(R.layout.guide_view01, null);
		view2 = mLi.inflate(R.layout.guide_view02, null);
		view3 = mLi.inflate(R.layout.guide_view03, null);
		view4 = mLi.inflate(R.layout.guide_view04, null);
		// Only the exact value "en" selects the English images; any other language falls back to
		// the default set.
		if(Consts.SYSTEM_LANGUAGE.equals("en")){
		    view1.setBackgroundResource(R.drawable.w01_en);
            view2.setBackgroundResource(R.drawable.w02_en);
            view3.setBackgroundResource(R.drawable.w03_en);
            view4.setBackgroundResource(R.drawable.w04_en);
		}else{
		    view1.setBackgroundResource(R.drawable.w01);
            view2.setBackgroundResource(R.drawable.w02);
            view3.setBackgroundResource(R.drawable.w03);
            view4.setBackgroundResource(R.drawable.w04);
		}
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);

		pointImage0 = (ImageView) findViewById(R.id.page0);
		pointImage1 = (ImageView) findViewById(R.id.page1);
		pointImage2 = (ImageView) findViewById(R.id.page2);
		pointImage3 = (ImageView) findViewById(R.id.page3);
		imgPoints.add(pointImage0);
		imgPoints.add(pointImage1);
		imgPoints.add(pointImage2);
		imgPoints.add(pointImage3);
		// The login button exists only on the fourth page, so the user reaches login by swiping to
		// the end.
		startLogin = (Button) view4.findViewById(R.id.to_login);
		viewPager = (ViewPager) findViewById(R.id.viewpager_guide);
		rlGuide = (RelativeLayout) findViewById(R.id.rl_guide_parent_layout);

	}

	private void initData() {
		vpAdapter = new GuideViewPagerAdapter(views);
		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		startLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLogin();
			}
		});
	}

	private void startLogin() {
		Intent intent = new Intent();
		intent.setClass(GuideActivity.this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		// Finishing removes the guide from the task, so pressing back on the login screen does not
		// return here.
		finish();
	}
	private void startMain() {
		Intent intent = new Intent();
		intent.setClass(GuideActivity.this, SelrelioActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		//把database拷贝一下
		sysUtil = new SysUtil();
		sysUtil.copydbfile();
		finish();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Every dot is first reset to unfocused, and then only the selected one is set to
			// focused; for example, moving to position 2 leaves dot 2 focused and dots 0, 1 and 3
			// unfocused, with currIndex set to 2.
			for (int i = 0; i < imgPoints.size(); i++) {
				currIndex = position;
				imgPoints.get(i).setImageDrawable(
						getResources().getDrawable(R.drawable.page_indicator_unfocused));
			}
			imgPoints.get(position).setImageDrawable(
					getResources().getDrawable(R.drawable.page_indicator_focused));
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

	private Button startLogin;

}
