/*
 * Records the first drawing of a new gesture pattern. init reads the flow type from the host
 * activity; for types 2 and 3 it sets the fragment index and title, and any other type leaves both
 * unchanged. A completed drawing is hashed into the static Consts.TEMP_PATTERN_PASSWORD, and this
 * fragment is replaced by SecondPatternFragment, which compares the confirmation drawing against
 * that value. A drawing error shows a red message for one second and stores nothing.
 */
package com.smarthome.v201501.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.selfview.LocusPasswordView;
import com.smarthome.v201501.selfview.LocusPasswordView.OnCompleteListener;
import com.selrelio.v4.crypto.Md5Util;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.view.GestureVerificationActivity;

public class FirstPatternFragment extends Fragment {
	private GestureVerificationActivity activity;
	private FragmentManager manager;
	private FragmentTransaction frt;
	private LocusPasswordView mLocusView;
	private TextView tvFragmentTitle;
	private TextView tvMsg;
	private Handler mHandler;
	private int type;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pattern, container, false);
		init();
		initView(view);
		
		return view;
	}
	
	private void init() {
		activity = (GestureVerificationActivity) getActivity();
		manager = getFragmentManager();
		frt = manager.beginTransaction();
		mHandler = new Handler();
		type = activity.getType();
		// Type 2 maps to index 1 with the open title, and type 3 to index 2 with the change title;
		// SecondPatternFragment repeats this mapping, so both steps report the same index.
		if (type == 2) {
			activity.setThisFragment(1);
			activity.setActivityTitle(getString(R.string.open_patter_password));
		} else if (type == 3) {
			activity.setThisFragment(2);
			activity.setActivityTitle(getString(R.string.change_pattern_password));
		}
	}

	private void initView(View view) {
		tvFragmentTitle = (TextView) view.findViewById(R.id.tv_fragment_title);
		tvFragmentTitle.setText(getString(R.string.setting_pattern_password));
		tvFragmentTitle.setTextColor(Color.BLACK);
		
		tvMsg = (TextView) view.findViewById(R.id.tv_fragment_msg);
		// The message line is emptied because this step offers no forget link, unlike the
		// verification fragments that share this layout.
		tvMsg.setText("");
		
		mLocusView = (LocusPasswordView) view.findViewById(R.id.locus_pwd_view);

		mLocusView.setOnCompleteListener(new OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {
				// Only the hash is kept, in a static field, so it outlives this fragment after it
				// is replaced and SecondPatternFragment can read it.
				Consts.TEMP_PATTERN_PASSWORD = Md5Util.hash(mPassword);
				SecondPatternFragment fragment = new SecondPatternFragment();
				frt.replace(R.id.pattern_frame_layout, fragment);
				frt.commit();
			}

			@Override
			public void onError(String error) {
				// On an error this fragment stays in place and TEMP_PATTERN_PASSWORD keeps
				// whatever value it had.
				tvFragmentTitle.setText(getString(R.string.setting_pattern_error));
				tvFragmentTitle.setTextColor(Color.RED);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						tvFragmentTitle.setText(R.string.setting_pattern_password);
						tvFragmentTitle.setTextColor(Color.BLACK);
					}
				}, 1000);
			}
			
		});
	}

}
