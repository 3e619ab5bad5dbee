/*
 * Asks for the stored gesture pattern to unlock, using the same layout and checks as the change
 * flow. If the Md5Util hash of a drawn pattern equals Consts.PATTERN_PASSWORD, success goes to the
 * host GestureVerificationActivity through setPatternResult(false, ""). A mismatch or a drawing
 * error turns the title red for one second. The message line leads to ForgetPatternFragment
 * through the transaction begun in init. Unlike the change flow, this fragment reports no fragment
 * index to the activity.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.selfview.LocusPasswordView;
import com.smarthome.v201501.selfview.LocusPasswordView.OnCompleteListener;
import com.selrelio.v4.crypto.Md5Util;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.view.GestureVerificationActivity;

public class EnterPatternFragment extends Fragment {
	private GestureVerificationActivity activity;
	private FragmentManager manager;
	private FragmentTransaction frt;
	private LocusPasswordView mLocusView;
	private TextView tvFragmentTitle;
	private TextView tvMsg;
	private Handler mHandler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pattern, container, false);
		init();
		initActivityTitle();
		initView(view);		
		return view;
	}
	
	private void init() {
		activity = (GestureVerificationActivity) getActivity();
		manager = getFragmentManager();
		frt = manager.beginTransaction();
		mHandler = new Handler();
	}

	private void initActivityTitle() {
		activity.setActivityTitle(getString(R.string.pattern_password));
	}

	private void initView(View view) {
		tvFragmentTitle = (TextView) view.findViewById(R.id.tv_fragment_title);
		tvFragmentTitle.setText(getString(R.string.enter_old_pattern_password));
		
		tvMsg = (TextView) view.findViewById(R.id.tv_fragment_msg);
		tvMsg.setText(getString(R.string.forget_pattern_password));
		tvMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setForgetFragment();
			}
		});
		
		mLocusView = (LocusPasswordView) view.findViewById(R.id.locus_pwd_view);
		mLocusView.setOnCompleteListener(new OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {
				// The check compares hashes, so the stored constant must hold the Md5Util.hash of
				// the pattern string the view delivers.
				if (Md5Util.hash(mPassword).equals(Consts.PATTERN_PASSWORD)) {
					// false with an empty string reports success with no new pattern to save, the
					// same call the forget flow makes for type 1.
					activity.setPatternResult(false, "");
				} else {
					// markError is called only on a mismatch; onError skips it and only changes
					// the title.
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
	
	private void setForgetFragment() {
		ForgetPatternFragment fragment = new ForgetPatternFragment();
		frt.replace(R.id.pattern_frame_layout, fragment);
		frt.commit();
	}
	
	/**
	 * The red error text stays for 1000 ms, then the Runnable posted on the Handler from init
	 * restores the prompt in black.
	 */
	private void isDisparity() {
		tvFragmentTitle.setText(getString(R.string.error_pattern_password));
		tvFragmentTitle.setTextColor(Color.RED);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tvFragmentTitle.setText(R.string.enter_old_pattern_password);
				tvFragmentTitle.setTextColor(Color.BLACK);
			}
		}, 1000);
	}

}
