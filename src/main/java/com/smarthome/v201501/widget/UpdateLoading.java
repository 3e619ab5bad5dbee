/*
 * A non-cancellable dialog that runs the frame animations of two images only while it is visible.
 * show starts both animations after the dialog is shown, and dismiss stops them before the dialog
 * goes away; animate is the shared helper and ignores images whose background is not an
 * AnimationDrawable.
 */
package com.smarthome.v201501.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.smarthome.v201501.R;

/**
 * Shown while the host updates its firmware. Layout updateloading: two images (update_iv,
 * update_iv2) whose frame animations run while the dialog shows. It cannot be cancelled; the
 * caller dismisses it when the host reports the end.
 */
public class UpdateLoading extends Dialog {

	private ImageView ivProgress, ivText;

	public UpdateLoading(Context context) {
		super(context, R.style.dialog_msg);
		setContentView(R.layout.updateloading);
		setCancelable(false);
		// Either may be null if the layout lacks the id; animate checks for that.
		ivProgress = (ImageView) findViewById(R.id.update_iv);
		ivText = (ImageView) findViewById(R.id.update_iv2);
	}

	@Override
	public void show() {
		super.show();
		animate(ivProgress, true);
		animate(ivText, true);
	}

	@Override
	public void dismiss() {
		// The animations are stopped before dismissing so they do not keep running on a hidden
		// window.
		animate(ivProgress, false);
		animate(ivText, false);
		super.dismiss();
	}

	private void animate(ImageView iv, boolean start) {
		if (iv == null) {
			return;
		}
		// Only the background drawable is animated, not the image source.
		Drawable d = iv.getBackground();
		if (d instanceof AnimationDrawable) {
			if (start) {
				((AnimationDrawable) d).start();
			} else {
				((AnimationDrawable) d).stop();
			}
		}
	}
}
