/*
 * Lets the user bypass the pattern by typing the account password, which is compared with
 * Consts.userpwd. init records fragment index 4 for type 2 and index 3 for type 3 on the host
 * activity. On confirm, an empty field shows a toast. A wrong password clears the field and shows
 * an error toast. A match either reports success directly (type 1) or moves to
 * FirstPatternFragment to record a new pattern (types 2 to 4).
 */
package com.smarthome.v201501.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.view.GestureVerificationActivity;

public class ForgetPatternFragment extends Fragment {
	private GestureVerificationActivity activity;
	private FragmentManager manager;
	private FragmentTransaction frt;
	private TextView tvTitle;
	private EditText editPassword;
	private Button btnConfirm;
	private Handler mHandler;
	private int type;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forget_pattern, container, false);
		
		init();
		initActivityTitle();
		initView(view);
		
		return view;
	}
	
	private void init() {
		activity = (GestureVerificationActivity) getActivity();
		manager = getFragmentManager();
		// This is the transaction that setFirstFragment commits when the password matches.
		frt = manager.beginTransaction();
		mHandler = new Handler();
		type = activity.getType();
		if (type == 2) {
			activity.setThisFragment(4);
		} else if (type == 3) {
			activity.setThisFragment(3);
		}
	}

	/**
	 * Sets nothing, so the host activity keeps whatever title it last showed.
	 */
	private void initActivityTitle() {
		
	}
	
	private void initView(View view) {
		tvTitle = (TextView) view.findViewById(R.id.tv_title_of_forget_fragment);
		tvTitle.setText(getString(R.string.enter_user_password));
		
		editPassword = (EditText) view.findViewById(R.id.edit_password);
		
		btnConfirm = (Button) view.findViewById(R.id.btn_confirm_of_forget_fragment);
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty treats both null and zero-length text as empty, so the
				// comparison below never runs on a blank field.
				if (!TextUtils.isEmpty(editPassword.getText())) {
					// This is a plain string comparison with Consts.userpwd, with none of the
					// hashing that the pattern checks use.
					if (editPassword.getText().toString().equals(Consts.userpwd)) {
						// Type 1 finishes with no new pattern. Types 2, 3 and 4 go on to record a new
						// pattern.
						if (type == 1) {
							activity.setPatternResult(false, "");
						} else if (type == 2 || type == 3) {
							setFirstFragment();
						} else if (type == 4) {
							setFirstFragment();
						}
					} else {
						passwordIsError();
					}
				}else {
				      MyLog.d("zzz",getString(R.string.password_no_empty));
					  activity.showToast(getString(R.string.password_no_empty));
				}
				
			}
		});
	}
	
	private void setFirstFragment() {
		FirstPatternFragment fragment = new FirstPatternFragment();
		frt.replace(R.id.pattern_frame_layout, fragment);
		frt.commit();
	}
	
	private void passwordIsError() {
		// Clearing the field makes each new attempt start from empty text.
		editPassword.setText("");
		MyLog.d("zzz",getString(R.string.password_no_empty));
		 activity.showToast(getString(R.string.error_pattern_password));

	}

}
