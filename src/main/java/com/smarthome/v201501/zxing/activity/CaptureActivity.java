/*
 * Scans a QR code from the camera or from a picture in the album and returns its text. The camera
 * asks for one preview frame at a time; onPreviewFrame sends it to a background decode thread,
 * which reports success or failure to captureHandler on the main thread, and each failure asks for
 * the next frame, so at most one frame is decoded at a time. hasSurface ties opening the camera to
 * the preview surface across resume and pause. The album path decodes the chosen picture on the
 * main thread, and both paths end in returnResult.
 */
package com.smarthome.v201501.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.utils.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码：相机预览帧或相册图片，结果以"result"回传
 */
public class CaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {

	/**
	 * Request code used to recognise the album's answer in onActivityResult.
	 */
	private static final int REQUEST_ALBUM = 2;
	/**
	 * Shared by every decode call: only QR codes are looked for, with the slower, more thorough
	 * search switched on.
	 */
	private static final Map<DecodeHintType, Object> HINTS = new EnumMap<DecodeHintType, Object>(
			DecodeHintType.class);
	static {
		HINTS.put(DecodeHintType.POSSIBLE_FORMATS,
				Collections.singletonList(BarcodeFormat.QR_CODE));
		HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
	}

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; the camera can only be opened while it is.
	 */
	private boolean hasSurface;
	private HandlerThread decodeThread;
	private Handler decodeHandler;

	// 主线程：解码结果
	private Handler captureHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Success finishes the activity with the text; failure asks for the next frame, which
			// keeps the scan loop going.
			case R.id.decode_succeeded:
				returnResult((String) msg.obj);
				break;
			case R.id.decode_failed:
				requestPreviewFrame();
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view))
				.getHolder();
		findViewById(R.id.btn_cancel_scan).setOnClickListener(this);
		findViewById(R.id.btn_cancel_open_album).setOnClickListener(this);

		// 解码线程：预览帧为YUV(NV21)，取亮度平面解码
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper(),
				new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						// Width and height come from onPreviewFrame's arg1 and arg2; the whole
						// frame from its top-left corner is decoded, unmirrored.
						int width = msg.arg1, height = msg.arg2;
						String text = decode(new PlanarYUVLuminanceSource(
								(byte[]) msg.obj, width, height, 0, 0, width,
								height, false));
						// A null text means no code was found in this frame.
						Message.obtain(captureHandler,
								text != null ? R.id.decode_succeeded
										: R.id.decode_failed, text)
								.sendToTarget();
						return true;
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On a resume whose surface still exists, the camera opens at once; otherwise it waits for
		// surfaceCreated.
		if (hasSurface) {
			openCamera();
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		if (!hasSurface) {
			// The callback was added in onResume only when the surface was missing; removing it
			// keeps the next onResume from adding it twice.
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the decode thread's looper; a frame still queued there is not decoded.
		decodeThread.quit();
		super.onDestroy();
	}

	private void openCamera() {
		// surfaceCreated and onResume can both reach here, so a second call keeps the open camera.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Camera.open returns null on a device with no back-facing camera.
			if (camera == null) {
				return;
			}
			camera.setPreviewDisplay(surfaceHolder);
			// Rotates only what the preview shows; the frames passed to onPreviewFrame keep the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			// Continuous focus is set only where the camera lists it; otherwise the default focus
			// mode stays.
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(
							Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.startPreview();
			// Asks for the first frame, which starts the decode loop.
			requestPreviewFrame();
		} catch (Exception e) {
			// 无相机或相机被占用，仍可从相册选图
			MyLog.e(tag, "open camera failed: " + e);
			closeCamera();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The one-shot callback is cleared before stopping so no frame arrives for a released
			// camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void requestPreviewFrame() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The preview size travels with the frame because the decode thread needs it to read the
		// bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data)
				.sendToTarget();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the first creation after the surface was missing.
		if (!hasSurface) {
			hasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Makes the next onResume wait for a new surface before opening the camera.
		hasSurface = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel_scan:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_cancel_open_album:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_ALBUM);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			String text = decodePicture(data.getData());
			if (text != null) {
				returnResult(text);
			} else {
				showToast(getString(R.string.scan_qrcode_failed));
			}
		}
	}

	// 相册图片缩到边长约1024以内再解码
	private String decodePicture(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the picture's size without loading its pixels; the stream
			// is then opened again because the first one has been read.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// The sample size is the longer side divided by 1024, at least 1: a 4000×3000 picture
			// gives 3, a 900-pixel one gives 0, raised to 1.
			options.inSampleSize = Math.max(1,
					Math.max(options.outWidth, options.outHeight) / 1024);
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// decodeStream returns null when the data is not a picture it can read.
			if (bitmap == null) {
				return null;
			}
			int width = bitmap.getWidth(), height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			bitmap.recycle();
			// The ARGB pixels are turned into a luminance source so the same decode serves both
			// paths; the bitmap was already recycled because only the pixel array is needed.
			return decode(new RGBLuminanceSource(width, height, pixels));
		} catch (IOException e) {
			MyLog.e(tag, "read picture failed: " + e);
			return null;
		}
	}

	private static String decode(LuminanceSource source) {
		// A new reader per call, so the decode thread and the album path never share one.
		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(HINTS);
		try {
			return reader.decodeWithState(
					new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	/**
	 * Finishes with the text under the "result" extra and RESULT_OK.
	 */
	private void returnResult(String text) {
		MyLog.i(tag, "scan result: " + text);
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", text);
		resultIntent.putExtras(bundle);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
}
