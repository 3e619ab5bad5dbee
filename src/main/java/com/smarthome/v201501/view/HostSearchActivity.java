/*
 * Finds hosts on the local network and returns the one the user picks. onCreate registers
 * messageEvent with EventCenter and starts a search; each reply delivered to it is parsed into
 * hosts, which HostAdapter reads directly, so notifyDataSetChanged is enough to refresh the list.
 * Every search opens the UDP socket and schedules runCloseUdp six seconds later on mHandler, and
 * the search icon restarts that cycle. Tapping a row hands the IMEI back to the caller and
 * finishes, and onDestroy undoes the timer, the socket and the listener in turn.
 */
package com.smarthome.v201501.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.HostParameterBean;
import com.smarthome.v201501.smart.common.IMessageEvent;
import com.smarthome.v201501.smart.common.connection.UdpSocket;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.utils.HostParameterUtil;
import com.smarthome.v201501.utils.MyLog;

import java.util.ArrayList;

/**
 * 局域网搜索主机：UDP广播查询，列出应答的主机，选中后回传IMEI
 */
public class HostSearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Shared by the reply handler, which adds to it, and by HostAdapter and onItemClick, which
	 * read it by position; HostParameterUtil decides how each reply is added.
	 */
	private ArrayList<HostParameterBean> hosts = new ArrayList<HostParameterBean>();
	private HostAdapter adapter;
	private Handler mHandler = new Handler();

	/** 主机应答 *HA*V1*REPLY*MASTER*IMEI*IP*-*-*-*端口# 与LoginActivity同样解析 */
	private IMessageEvent messageEvent = new IMessageEvent() {

		@Override
		public void onReceiveMessage(String content) {
			// Any other message is ignored. Splitting on a literal asterisk gives an empty first
			// element because the reply starts with one, so
			// "*HA*V1*REPLY*MASTER*IMEI*IP*-*-*-*PORT#" yields IMEI at index 5, IP at 6 and
			// "PORT#" at 10, whose trailing # is stripped.
			if (content.contains("*REPLY*MASTER*")) {
				String strTemp[] = content.split("\\*");
				HostParameterUtil.addHostParameter(hosts, strTemp[5],
						strTemp[6], strTemp[10].replace("#", ""));
				// The adapter holds no copy of the list, so it only needs to be told that hosts
				// changed.
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Posted by search with a six-second delay, so the socket listens for replies only during that
	 * window.
	 */
	private Runnable runCloseUdp = new Runnable() {
		@Override
		public void run() {
			UdpSocket.getInstance().closeUdp();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_host_search);
		ListView lvHost = (ListView) findViewById(R.id.lv_host);
		adapter = new HostAdapter();
		lvHost.setAdapter(adapter);
		lvHost.setOnItemClickListener(this);
		ImageView ivSearch = (ImageView) findViewById(R.id.iv_search);
		ivSearch.setOnClickListener(this);
		// Registered with this activity as its source, which is what lets onDestroy drop it with
		// removeSource.
		EventCenter.addListenerWithSource(this, messageEvent);
		search();
	}

	// 广播查询，6秒后关闭，同LoginActivity.startUdpBroadcast
	private void search() {
		// Cancels the close still pending from an earlier search; without this, searching at 0 s
		// and again at 4 s would close the socket at 6 s, two seconds into the new search, instead
		// of at 10 s.
		mHandler.removeCallbacks(runCloseUdp);
		UdpSocket.getInstance().startUdp();
		mHandler.postDelayed(runCloseUdp, 6000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			// The socket is closed before search opens it again, so each tap begins a fresh
			// broadcast window.
			UdpSocket.getInstance().closeUdp();
			search();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position indexes hosts directly, which matches the adapter's getItemId returning
		// the position.
		String imei = hosts.get(position).getImei();
		MyLog.i(tag, "选中主机 " + imei);
		// 内网地址和端口写入Consts，同LoginActivity收到应答时
		HostParameterUtil.getHostParameter(hosts, imei);
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		// The chosen IMEI goes back under the "result" extra with RESULT_OK; backing out leaves
		// the default result.
		bundle.putString("result", imei);
		resultIntent.putExtras(bundle);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending close is removed first so it cannot run after the socket is already closed
		// here.
		mHandler.removeCallbacks(runCloseUdp);
		UdpSocket.getInstance().closeUdp();
		EventCenter.removeSource(this);
	}

	/**
	 * Reads hosts live at each call, so its rows always reflect the list as it stands when the
	 * ListView asks.
	 */
	private class HostAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hosts.size();
		}

		@Override
		public HostParameterBean getItem(int position) {
			return hosts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is and only its three texts are overwritten; a new one
			// is inflated against the parent without being attached.
			if (convertView == null) {
				convertView = LayoutInflater.from(HostSearchActivity.this)
						.inflate(R.layout.item_host_of_search, parent, false);
			}
			HostParameterBean bean = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_host_imei))
					.setText(bean.getImei());
			((TextView) convertView.findViewById(R.id.tv_host_ip))
					.setText(bean.getIp());
			((TextView) convertView.findViewById(R.id.tv_host_port))
					.setText(bean.getPort());
			return convertView;
		}
	}
}
