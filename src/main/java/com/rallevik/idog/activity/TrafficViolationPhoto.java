/*
 * Takes a photo for the claim center through the legacy Camera API and then returns there. The
 * preview surface's callback owns the camera: it opens and starts the preview when the surface is
 * created and releases it when the surface is destroyed. So camera is only non-null in between,
 * and the shutter button relies on that. After a shot, the saved file's path and an AddPic flag go
 * into the shared config, which is how the claim center receives the picture.
 */
package com.rallevik.idog.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.welcome.SharedConfig;

/**
 * 理赔中心的违章点拍照，照片路径存入VPicture后回到理赔中心
 */
public class TrafficViolationPhoto extends Activity implements
		View.OnClickListener {

	private SurfaceView surfaceView;
	private TextView trafficText;
	private ImageButton takePhoto_btn, photoBack_btn;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed. It stays null if Camera.open fails,
	 * because the exception is only printed.
	 */
	private Camera camera;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voilation);
		MyApp.getmInstance().addActivity(this);
		sp = new SharedConfig(this).GetConfig();
		surfaceView = (SurfaceView) findViewById(R.id.Traffic_surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		trafficText = (TextView) findViewById(R.id.traffic_text);
		// The hint text comes from the "MSG" extra of the launching intent.
		trafficText.setText(getIntent().getStringExtra("MSG"));
		takePhoto_btn = (ImageButton) findViewById(R.id.traffic_takePhoto_btn);
		photoBack_btn = (ImageButton) findViewById(R.id.traffic_photoBack_btn);
		takePhoto_btn.setOnClickListener(this);
		photoBack_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.traffic_takePhoto_btn:// 拍照
			camera.takePicture(null, null, new MyPictureCallback());
			break;
		case R.id.traffic_photoBack_btn:// 不拍照返回理赔中心
			backToClaim();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts a new ClaimCenterActivity and finishes this one, rather than just finishing.
	 */
	private void backToClaim() {
		startActivity(new Intent(this, ClaimCenterActivity.class));
		finish();
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
				// Uses EviActivity's rotation helper so this preview is turned the same way as
				// that screen's preview.
				camera.setDisplayOrientation(EviActivity
						.getPreviewDegree(TrafficViolationPhoto.this));
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				camera.release(); // 释放照相机
				camera = null;
			}
		}
	}

	private final class MyPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				// The stored path is EviActivity.Second_PATH joined with the returned file name.
				// commit writes synchronously, so the values are in the config before the claim
				// center starts.
				String filename = EviActivity.saveToSDCard(data);
				sp.edit().putString("VPicture", EviActivity.Second_PATH + filename)
						.putBoolean("AddPic", true).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even if saving failed. In that case VPicture and AddPic are left as they were.
			backToClaim();
		}
	}

}
