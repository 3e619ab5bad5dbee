/*
 * Adds pull-to-refresh to a ListView. A header row starts hidden by a negative top padding equal
 * to its height, and dragging down from the first item reveals it at a third of the finger
 * distance. The header moves through DONE, PULL, RELEASE and REFRESHING, and onScroll decides
 * whether touches may drive it at all. Releasing past three header heights calls refresh(), which
 * notifies the listener. The caller must later call refreshCompete() to hide the header and store
 * the refresh time in preferences.
 */
package com.smarthome.v201501.selfview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.utils.MyLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义的刷新界面
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class MyListView extends ListView implements AbsListView.OnScrollListener {
	private View headView;
	private ImageView ivArrow;
	private ProgressBar progress;
	private TextView tvState;
	private TextView tvRefreshTime;
	/**
	 * Measured once in the constructor. It is used both to hide the header and as the unit of the
	 * release threshold.
	 */
	private int headViewHeight;
	private float downY;
	/**
	 * True only while the first visible item is position 0, so pulling works only at the top of
	 * the list.
	 */
	private boolean isRefreshable;

	private static final int DONE = 1;
	private int currentState = DONE;// 初始状态完成
	private int PULL = 2;// 下拉
	private int RELEASE = 3;// 松开
	private int REFRESHING = 4;// 刷新中

	public OnRefreshListener onrefreshListener;
	private SharedPreferences sp;
	private String lastRefreshTime;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.listview_header, null);
		ivArrow = (ImageView) headView.findViewById(R.id.iv_arrow);
		progress = (ProgressBar) headView.findViewById(R.id.progressBar);
		tvState = (TextView) headView.findViewById(R.id.tv_state);
		tvRefreshTime = (TextView) headView.findViewById(R.id.tv_updateTime);
		addHeaderView(headView);

		// measure(0, 0) leaves both directions unspecified, which gives the header's natural
		// height before layout.
		headView.measure(0, 0);
		headViewHeight = headView.getMeasuredHeight();

		headView.setPadding(0, -1 * headViewHeight, 0, 0);

		setOnScrollListener(this);
		isRefreshable = true;
	}

	/**
	 * 为刷新控件设置监听器
	 * 
	 * @param onrefreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener onrefreshListener) {
		// A null listener is ignored, so a listener cannot be cleared once set. refresh() calls it
		// without a check, so one must be set before any pull.
		if (onrefreshListener != null) {
			this.onrefreshListener = onrefreshListener;
		}
	}

	/**
	 * 刷新数据时的回调结果
	 * 
	 */
	public interface OnRefreshListener {
		public void refresh();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0) {// 滚动到第一条了
			isRefreshable = true;
		} else {
			isRefreshable = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isRefreshable) {
			if (currentState != REFRESHING) {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downY = ev.getY();
						ivArrow.setBackgroundResource(R.drawable.arrow_down);
						break;
					case MotionEvent.ACTION_UP:
						if(currentState != DONE){
							float upY = ev.getY();
							// Distances are raw finger travel. Three header heights of travel
							// shows the whole header, because the padding below divides the travel
							// by three.
							if (upY - downY > headViewHeight * 3) {
								refresh();
							}
							if (upY - downY < headViewHeight * 3) {
								headView.setPadding(0, -1 * headViewHeight, 0, 0);
								ivArrow.setBackgroundResource(R.drawable.arrow_down);
								tvState.setText(getResources().getString(R.string.pull_to_refresh));
								currentState = DONE;
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						float moveY = ev.getY();
						// Only downward travel starts a pull.
						if (moveY - downY > 0 && currentState == DONE) {
							currentState = PULL;
						}

						if (currentState != DONE) {
							// Padding is travel/3 minus the header height, rounded by adding 0.5
							// and truncating. With a 60 px header, 180 px of travel gives (int)(60
							// - 60 + 0.5) = 0, fully shown, and 90 px gives (int)(-29.5) = -29.
							headView.setPadding(0, (int) ((moveY - downY) * 1.0 / 3 - headViewHeight + 0.5), 0, 0);
							// The state checks make each arrow flip run once per threshold
							// crossing instead of on every move.
							if (moveY - downY > headViewHeight*3 && currentState != RELEASE) {
								MyLog.i("myListView","Move 全部移出来");
								currentState = RELEASE;
								ivArrow.startAnimation(getRotateAnimation(0.0f, -180.0f, 300));
								tvState.setText(getResources().getString(R.string.release_to_refresh));
							} else if (moveY - downY < headViewHeight*3 && currentState != PULL) {
								MyLog.i("myListView","Move 移出来一部分");
								currentState = PULL;
								ivArrow.startAnimation(getRotateAnimation(-180.0f, 0.0f, 300));
								tvState.setText(getResources().getString(R.string.pull_to_refresh));
							}
						}

						setPressed(false);
						setFocusable(false);
						setFocusableInTouchMode(false);// 解决滑动中出现item高亮现象

						// Consuming the move while pulling keeps the list from scrolling under the
						// header.
						if (currentState != DONE) {
							return true;
						}
						break;
				}
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 开始刷新数据，显示当前进度
	 */
	public void refresh() {
		// Zero padding holds the whole header open during the load.
		headView.setPadding(0, 0, 0, 0);
		ivArrow.setBackgroundResource(0);
		// A 1 ms rotation back to 0 degrees undoes the flipped angle that fillAfter kept.
		ivArrow.startAnimation(getRotateAnimation(-180.0f, 0.0f, 1));
		progress.setVisibility(View.VISIBLE);
		tvState.setText(getResources().getString(R.string.refreshing));
		// sp is stored here and reused by refreshCompete(), so refreshCompete() must follow a
		// refresh() call.
		sp = getContext().getSharedPreferences("push_set", Context.MODE_PRIVATE);
		lastRefreshTime = sp.getString("lastRefreshTime", getResources().getString(R.string.never_refresh));
		tvRefreshTime.setText(getResources().getString(R.string.last_refresh_time) + ":" + lastRefreshTime);
		currentState = REFRESHING;
		onrefreshListener.refresh();
	}

	/**
	 * 刷新完成，恢复界面显示
	 */
	public void refreshCompete() {
		progress.setVisibility(View.GONE);
		ivArrow.setVisibility(View.VISIBLE);
		ivArrow.setBackgroundResource(R.drawable.arrow_down);
		currentState = DONE;
		headView.setPadding(0, -1 * headViewHeight, 0, 0);
		tvState.setText(getResources().getString(R.string.pull_to_refresh));
		
		MyLog.d("zzz",getResources().getString(R.string.formate_style));
		// The pattern comes from the formate_style string resource. The formatted text is what
		// refresh() shows next time.
		String currentRefreshTime = new SimpleDateFormat(getResources().getString(R.string.formate_style)).format(new Date());
		SharedPreferences.Editor ed= sp.edit();
		ed.putString("lastRefreshTime", currentRefreshTime);
		MyLog.i("保存当前更新时间", "currentRefreshTime = " + currentRefreshTime);
		tvRefreshTime.setText(getResources().getString(R.string.last_refresh_time) + ":" + currentRefreshTime);
		ed.commit();
	}

	/**
	 * 显示箭头翻转动画
	 */
	public Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		// fillAfter keeps the arrow at its end angle once the animation finishes.
		rotate.setFillAfter(true);
		return rotate;
	}
}
