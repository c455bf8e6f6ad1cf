package cn.mirero.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.BeeFramework.activity.BaseActivity;
import com.android.yizitont.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Barcode scanner: decodes camera preview frames with zxing and returns RESULT_OK with the text in
 * the "result" extra (read by GenerateOrderActivity).
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView surfaceView;
	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mipca_capture);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupView() {
		surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
	}

	@Override
	public void initValue() {
		openActivityBack();
		setActivityTitleValue("扫描条码");
		// From API 23 on, the permission is asked for at runtime; until it is granted, Camera.open
		// fails in surfaceCreated.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {Manifest.permission.CAMERA}, 0);
		}
	}

	@Override
	public void setListener() {
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The preview surface already exists, so the screen is rebuilt to open the camera on it.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			recreate();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			// Continuous focus is set only where supported; otherwise the default focus mode
			// stays.
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			// One frame per request: onPreviewFrame asks for the next frame only after a failed
			// decode, so frames don't pile up while decoding.
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// No back camera (open returns null) or no permission: the screen stays empty and the
			// back button leaves it.
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// The preview is shown turned by 90 degrees, so the frame is turned the same way: a barcode
		// held across the portrait screen then runs along the rows the 1D readers scan.
		byte[] rotated = new byte[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				rotated[x * h + h - 1 - y] = data[y * w + x];
			}
		}
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(rotated, h, w, 0, 0, h, w, false))));
			releaseCamera();
			setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
			finish();
		} catch (NotFoundException e) {
			// No code in this frame: ask for the next one.
			cam.setOneShotPreviewCallback(this);
		} finally {
			// Clears the reader's state before the next frame's decode.
			reader.reset();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// Drops any pending frame callback before the preview stops and the camera is
			// released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
