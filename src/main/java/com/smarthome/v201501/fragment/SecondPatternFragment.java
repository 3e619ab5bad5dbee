/*
 * Confirms a new gesture pattern by asking for it a second time. For types 2 and 3, init sets the
 * same index and title as FirstPatternFragment, and it prepares a fresh FirstPatternFragment to
 * fall back to. If the drawing's Md5Util hash equals Consts.TEMP_PATTERN_PASSWORD, the hash goes
 * to the host activity through setPatternResult(true, hash). Otherwise a red mismatch message
 * appears, and one second later the temporary hash is cleared and the user returns to draw the
 * first pattern again.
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

public class SecondPatternFragment extends Fragment {
	private GestureVerificationActivity activity;
	private FragmentManager manager;
	private FragmentTransaction frt;
	private LocusPasswordView mLocusView;
	private TextView tvFragmentTitle;
	private TextView tvMsg;
	private FirstPatternFragment fragment;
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
		// Created once in init and used as the replacement when confirmation fails.
		fragment = new FirstPatternFragment();
		mHandler = new Handler();
		type = activity.getType();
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
		tvFragmentTitle.setText(getString(R.string.enter_again_for_confirmation));
		tvFragmentTitle.setTextColor(Color.BLACK);

		tvMsg = (TextView) view.findViewById(R.id.tv_fragment_msg);
		tvMsg.setText("");

		mLocusView = (LocusPasswordView) view.findViewById(R.id.locus_pwd_view);

		mLocusView.setOnCompleteListener(new OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {
				if (Md5Util.hash(mPassword).equals(Consts.TEMP_PATTERN_PASSWORD)) {
					// true with the hash passes this value to the activity as the new pattern; the
					// raw drawing string is never passed out.
					activity.setPatternResult(true, Md5Util.hash(mPassword));
				} else {
					mLocusView.markError();
					isDisparity();
				}
			}

			@Override
			public void onError(String error) {
				isDisparity();
			}

		});
	}

	private void isDisparity() {
		tvFragmentTitle.setText(getString(R.string.pattern_password_no_match));
		tvFragmentTitle.setTextColor(Color.RED);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Clearing the temporary hash means the repeated first step starts from nothing,
				// and FirstPatternFragment then writes a new one.
				Consts.TEMP_PATTERN_PASSWORD = null;
				// A new transaction is begun here for this replace, instead of using the one from
				// init.
				frt = manager.beginTransaction();
				frt.replace(R.id.pattern_frame_layout, fragment);
				frt.commit();
			}
		}, 1000);
	}

}
