/*
 * Shows a centered dialog from dialog_custom_layout_ir_add_cmd that asks for a name and hands it
 * back through AddCommandCallback. initView runs from both constructors; it sizes the window from
 * the display and wires the cancel and ensure buttons to one private listener. Cancel just
 * dismisses. Ensure passes the typed text to the callback and then dismisses, but only when the
 * field is non-empty. The title, subtitle and prefilled text can be set at any time after
 * construction.
 */
package com.smarthome.v201501.widget;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;

public class CustomEditDialog {

	private BaseActivity activity;
	private Dialog dialog;
	private TextView title;
	private TextView subTitle;
	private EditText editName;
	private TextView cancel;
	private TextView ensure;
	private ImageView ivLink;
	public double width = 0.75;//屏幕宽度的百分比
	public boolean isCanceled;
	/**
	 * The default height fraction is smaller than CustomDialog's 0.4; the two-argument constructor
	 * keeps it along with the 0.75 width.
	 */
	public double height = 0.34;
	
	private AddCommandCallback callback;
	/**
	 * Receives the entered text when ensure is pressed with a non-empty field; the callback given
	 * to a constructor must be non-null by then.
	 */
	public interface AddCommandCallback{
		public void getNewCommandName(String mName);
	}
	/**
	 * Fields are assigned before initView because it reads width and height while sizing the
	 * window.
	 */
	public CustomEditDialog(BaseActivity activity, double width, double height, boolean isCanceled,AddCommandCallback mCallBack) {
		super();
		this.activity = activity;
		this.width = width;
		this.height = height;
		this.callback = mCallBack;
		setIsCanceled(isCanceled);
		initView();
	}
	
	public CustomEditDialog(BaseActivity activity, AddCommandCallback mCallBack){
		super();
		this.activity = activity;
		this.callback = mCallBack;
		setIsCanceled(isCanceled);
		initView();
		
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		View rootView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_custom_layout_ir_add_cmd, null);
		dialog = new Dialog(activity, R.style.MyDialogTheme);
		dialog.setContentView(rootView);
		Window window = dialog.getWindow();
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// With the defaults, a 1080 by 1920 display gives 810 by 652 pixels, since 1920 times 0.34
		// is 652.8 and the cast truncates.
		lp.width = (int) (display.getWidth() * width);
		lp.height = (int) (display.getHeight() * height);
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);

		title = (TextView) rootView.findViewById(R.id.tv_dialog_add_cmd_title_1);
		subTitle = (TextView) rootView.findViewById(R.id.tv_dialog_add_cmd_title_2);
		editName = (EditText) rootView.findViewById(R.id.edit_add_cmd_name);
		cancel = (TextView) rootView.findViewById(R.id.tv_custom_dialog_cancel);
		cancel.setOnClickListener(listener);
		ensure = (TextView) rootView.findViewById(R.id.tv_custom_dialog_ensure);
		// Unlike in CustomDialog, ensure also goes through the internal listener, so callers never
		// attach their own handler.
		ensure.setOnClickListener(listener);
		//隐形线条
		ivLink = (ImageView) rootView.findViewById(R.id.iv_link);
		
		editName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setSubTitle(String subTitle) {
		this.subTitle.setText(subTitle);
	}
	/**
	 * Prefills the input; a prefilled name passes the empty check, so the user can accept it
	 * unchanged.
	 */
	public void setEditName(String string) {
		this.editName.setText(string);
	}
	public void setOneButton() {
		cancel.setVisibility(View.GONE);
		ivLink.setVisibility(View.GONE);
	}

	public void setTwoButton() {
		cancel.setVisibility(View.VISIBLE);
		ivLink.setVisibility(View.VISIBLE);
	}
	public void setIsCanceled(boolean isCanceled){
		this.isCanceled = isCanceled;
	}

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_custom_dialog_cancel:
				dismiss();
				break;
			case R.id.tv_custom_dialog_ensure:
				// TextUtils.isEmpty treats null and zero length as empty, so an empty field keeps
				// the dialog open and skips the callback; a lone space counts as text and is
				// passed on.
				if(!TextUtils.isEmpty(editName.getText())){
					callback.getNewCommandName(editName.getText().toString());
					dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

}
