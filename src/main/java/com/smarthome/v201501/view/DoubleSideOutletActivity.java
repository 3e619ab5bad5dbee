/*
 * Shows a smart-outlet screen whose month chart is filled with random values, while a toast marks
 * the screen as in development. setData puts the current year and month on the date button, and
 * tapping the button opens a month picker seeded by parsing that text back. A chosen month no
 * later than the current one is written back to the button. The chart's series and labels are then
 * cleared, days is set to that month's length, and refreshChart draws one random point per day.
 * The device from the Intent is used only for the title.
 */
package com.smarthome.v201501.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.chart.LineChart03View;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.selfview.CustomerDatePickerDialog;
import com.smarthome.v201501.utils.MyLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import org.xclcharts.chart.LineData;
import org.xclcharts.renderer.XEnum;

/**
 * @ClassName: DoubleSideOutletActivity
 * @Description: (智能插座)
 */
@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class DoubleSideOutletActivity extends BaseActivity {

	HorizontalScrollView horiView;

	private EditText etYestodayPowerUser;
	private Button btDate;
	private LineChart03View lineChart03View;
	private CustomerDatePickerDialog mDialog;
	private int currentYear;
	private int currentMonth;
	private TextView tvTitle;
	private DeviceBean currentDevice;

	// Day count of the last chosen month; it is 0 until a month is picked, and refreshChart draws
	// one point per day.
	protected int days;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.double_sided_outlet);
		getData();
		findView();
		setData();
		setListener();
		showToast("开发中...");
	}

	private void setData() {
		// showDatePickerDialog later parses this text by replacing the year and month strings, so
		// the resource pattern must give digits, the year string, digits, then the month string.
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat sd = new SimpleDateFormat(getResources().getString(
				R.string.year_month_formate_string));
		String strCurrentDate = sd.format(d);
		btDate.setText(strCurrentDate);
		if (currentDevice != null) {
			tvTitle.setText(currentDevice.getAreaName() + "-"
					+ currentDevice.getDeviceName());
		}
	}

	// A missing extra leaves currentDevice null, and setData then skips the title.
	private void getData() {
		currentDevice = (DeviceBean) getIntent().getSerializableExtra(
				"extra_currentDevice");
	}

	private void findView() {
		horiView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		horiView.setPadding(20, 0, 20, 0);
		horiView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);

		btDate = (Button) findViewById(R.id.bt_hlnscroll_date);
		etYestodayPowerUser = (EditText) findViewById(R.id.et_hlnscroll_yestoday_power_user);
		// The field is display-only; disabling it blocks user edits.
		etYestodayPowerUser.setEnabled(false);

		lineChart03View = (LineChart03View) findViewById(R.id.lineChartView_right);
		tvTitle = (TextView) findViewById(R.id.tv_title);
	}

	private void showDatePickerDialog() {
		// Example: a button text of the year, the year string, 7 and the month string becomes
		// year-7-, which splits into the year and 7 because String.split drops the trailing empty
		// piece; any other shape makes parseInt throw.
		String date = btDate.getText().toString();
		date = date.replace(getString(R.string.year), "-").replace(
				getString(R.string.month), "-");
		String arrDate[] = date.split("-");
		int etYear = Integer.parseInt(arrDate[0]);
		int etMonth = Integer.parseInt(arrDate[1]);

		mDialog = new CustomerDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Refreshed on every selection, so the check uses the clock at that moment
						// rather than when the screen opened.
						getCurrentYearAndMonth();
						if (year > currentYear) {
							showToast("只能选择今天以前的日期");
						} else {
							// DatePicker months are zero-based, hence the +1: with the current
							// month at 3, picking monthOfYear 3 gives 4, which is rejected.
							if (year == currentYear && monthOfYear + 1 > currentMonth) {
								showToast("只能选择今天以前的日期");
							} else {
								btDate.setText(year
										+ getResources().getString(R.string.year)
										+ (monthOfYear + 1)
										+ getResources()
												.getString(R.string.month));
								// Cleared first because refreshChart only appends; without this,
								// each pick would add another series and repeat the labels.
								lineChart03View.getChartData().clear();
								lineChart03View.getLabels().clear();
								days = getMonthLastDay(year, monthOfYear + 1);
								Log.i("info", (monthOfYear + 1) + "月有" + days
										+ "天");
								refreshChart();
							}
						}
					}
				}, etYear, etMonth, 0);
		mDialog.setCancelable(true);
		mDialog.show();
		DatePicker dp = mDialog.findDatePicker((ViewGroup) mDialog.getWindow()
				.getDecorView());
		// The picker is looked up only after show(); if it is found, the view at index 2 two
		// levels into its layout is hidden, and if it is not found the picker stays whole.
		if (dp != null) {
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(2).setVisibility(View.GONE);
		}
		mDialog.setTitle(etYear
				+ getResources().getString(R.string.year) + etMonth
				+ getResources().getString(R.string.month));
	}

	/**
	 * @Title: getCurrentYearAndMonth
	 * @Description: (获取当前的年份和月份)
	 */
	protected void getCurrentYearAndMonth() {
		Date currentData = new Date(System.currentTimeMillis());
		String currentDate = new SimpleDateFormat("yyyy-MM")
				.format(currentData);
		currentYear = Integer.parseInt(currentDate.split("-")[0]);
		currentMonth = Integer.parseInt(currentDate.split("-")[1]);
		MyLog.i("getCurrentYearAndMonth", "现在的时间 year = " + currentYear
				+ " month = " + currentMonth);
	}

	/**
	 * @Title: getMonthLastDay
	 * @Description: (得到某年某月多少天)
	 * @param year
	 * @param month
	 * @return
	 */
	public int getMonthLastDay(int year, int month) {
		// Month is 1-based here; 0 short-circuits to 0 days.
		if (month == 0) {
			return 0;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		// 设置月份
		calendar.set(Calendar.MONTH, month - 1);
		// 设置为当月第一天
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// 最后一天
		calendar.roll(Calendar.DAY_OF_MONTH, -1);
		// Rolling DAY_OF_MONTH wraps within the month without changing the month or year, so
		// stepping back from day 1 lands on the last day: February of a leap year gives 29 and
		// April gives 30. Setting day 1 first keeps today's day of the month from pushing the date
		// into the next month.
		int maxDate = calendar.get(Calendar.DAY_OF_MONTH);
		return maxDate;
	}

	// 用随机数据填充图表
	protected void refreshChart() {

		LinkedList<Double> dataSeries3 = new LinkedList<Double>();
		for (int i = 1; i <= days; i++) {
			// (int)(random*250) runs from 0 to 249, so each value lies between 0.0 and 24.9 in
			// steps of 0.1.
			dataSeries3.add((int) (Math.random() * 25 * 10) * 1.0 / 10);
		}

		LineData lineData3 = new LineData("圆点", dataSeries3,
				getResources().getColor(R.color.color_main_color));
		lineData3.setDotStyle(XEnum.DotStyle.DOT);
		lineData3.setDotRadius(8);
		lineData3.setLabelVisible(true);
		lineData3.getLinePaint()
				.setColor(getResources().getColor(R.color.color_main_color));
		lineData3.getDotLabelPaint().setColor(
				getResources().getColor(R.color.color_main_color));
		lineData3.getDotLabelPaint().setTextSize(22);
		lineData3.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);

		// Labels 1 to days line up with the points added above, one label per day.
		for (int i = 1; i <= days; i++) {
			lineChart03View.getLabels().add("" + i);
		}
		lineChart03View.getChartData().add(lineData3);
		lineChart03View.invalidate();
	}

	private void setListener() {
		btDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});
	}
}
