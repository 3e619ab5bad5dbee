/*
 * Checks the user's current gesture pattern before a new one may be set. onCreateView inflates the
 * shared pattern layout, and init caches the host GestureVerificationActivity, one
 * FragmentTransaction and a Handler, and reports fragment index 0 to the activity. If the Md5Util
 * hash of a drawn pattern equals Consts.PATTERN_PASSWORD, this fragment is replaced by
 * FirstPatternFragment to record the new pattern. A wrong or failed drawing turns the title into a
 * red error for one second. Tapping the message line replaces this fragment with
 * ForgetPatternFragment instead.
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

public class ChangePatternFragment extends Fragment {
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
		// init must run first, because initActivityTitle and the listeners set up in initView use
		// the activity reference it assigns.
		init();
		initActivityTitle();
		initView(view);
		
		return view;
	}

	private void init() {
		activity = (GestureVerificationActivity) getActivity();
		manager = getFragmentManager();
		// This single transaction is used by both setFirstFragment and setForgetFragment, and the
		// path the user takes is the one that commits it.
		frt = manager.beginTransaction();
		mHandler = new Handler();
		type = activity.getType();
		activity.setThisFragment(0);
	}

	private void initActivityTitle() {
		activity.setActivityTitle(getString(R.string.change_pattern_password));
	}

	private void initView(View view) {
		tvFragmentTitle = (TextView) view.findViewById(R.id.tv_fragment_title);
		tvFragmentTitle.setText(getString(R.string.enter_old_pattern_password));
		
		tvMsg = (TextView) view.findViewById(R.id.tv_fragment_msg);
		tvMsg.setText(getString(R.string.forget_pattern_password));
		tvMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gives a user who cannot draw the old pattern a way to verify with the account
				// password instead.
				setForgetFragment();
			}
		});
		
		mLocusView = (LocusPasswordView) view.findViewById(R.id.locus_pwd_view);
		mLocusView.setOnCompleteListener(new OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {
				// Consts.PATTERN_PASSWORD holds the MD5 of the stored pattern, so the drawn
				// pattern is hashed with the same Md5Util call before the comparison.
				if (Md5Util.hash(mPassword).equals(Consts.PATTERN_PASSWORD)) {
					setFirstFragment();
				} else {
					// On a mismatch the view is marked as in error before the title changes;
					// onError below skips markError and only changes the title.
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

	private void setFirstFragment() {
		FirstPatternFragment fragment = new FirstPatternFragment();
		frt.replace(R.id.pattern_frame_layout, fragment);
		frt.commit();	
	}
	
	private void setForgetFragment() {
		ForgetPatternFragment fragment = new ForgetPatternFragment();
		frt.replace(R.id.pattern_frame_layout, fragment);
		frt.commit();
	}
	
	/**
	 * Shows the error title in red, then restores the prompt in black 1000 ms later on the Handler
	 * made in init; the pattern view itself is not reset here.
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
