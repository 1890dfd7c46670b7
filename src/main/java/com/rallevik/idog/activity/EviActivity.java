/*
 * Runs a photo-capture screen. A SurfaceView callback opens the camera when the surface appears
 * and releases it when the surface goes away. The capture button saves the JPEG bytes to a
 * time-stamped file and swaps from the capture layout to a preview of the rotated photo. The
 * camera field is shared by the surface callback, the click handler and the picture callback. From
 * the preview the user can return to shooting, which restarts the camera preview, or open
 * PhotoSetActivity with the saved file's path.
 */
package com.rallevik.idog.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.idog.config.MyApp;
import com.rallevik.idog.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照取证界面
 */
public class EviActivity extends Activity implements View.OnClickListener {

	private Button titleBack,titleFinish;
	private TextView titleText;
	private ImageButton takePhoto_btn,photoback_btn,img_ms;
	private ImageView image_show;//展示图片
	private LinearLayout takelay,showlay;//拍照布局和展示布局
	private SurfaceView surfaceView;
	// 声明一个Camera类对象
	private Camera camera;
	private Camera.Parameters parameters = null;
	private String filename;//文件名称
	/**
	 * Built once when the class loads, from the external-storage root. Photos go into the image
	 * subfolder, which saveToSDCard does not create, so it must already exist for a save to
	 * succeed.
	 */
	private static final String ALBUM_PATH =Environment.getExternalStorageDirectory() + File.separator + "rallevik" + File.separator;// 照片路径
	static final String Second_PATH = ALBUM_PATH+"image" + File.separator;
	/**
	 * Stays null until the first successful save, so the description button passes a null filePath
	 * before any photo is taken.
	 */
	private String imgPath;//根据图片名称获取完整绝对路径
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evidence);
		MyApp.getmInstance().addActivity(this);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground resets to the capture layout, so a shown photo is not kept
		// across pause and resume.
		initTitle();
		takelay.setVisibility(View.VISIBLE);
		showlay.setVisibility(View.INVISIBLE);
	}

	public void initView() {
		//初始化摄像头
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		// 设置Surface类型为推送缓冲，不然camera无法使用
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setFixedSize(480, 800); // 设置Surface大小
		surfaceView.getHolder().setKeepScreenOn(true);// 屏幕常亮
		surfaceView.getHolder().addCallback(new SurfaceCallback());// 为SurfaceView的句柄添加一个回调函数,重写监听接口
		//初始化布局
		takelay = (LinearLayout) findViewById(R.id.takephoto_lay);
		showlay = (LinearLayout) findViewById(R.id.showPic_lay);
		image_show = (ImageView) findViewById(R.id.pic_show);
		takePhoto_btn = (ImageButton) findViewById(R.id.takePhoto_btn);
		photoback_btn = (ImageButton) findViewById(R.id.photoBack_btn);
		takePhoto_btn.setOnClickListener(this);
		photoback_btn.setOnClickListener(this);

	}

	public void initTitle() {
		// 查找控件
		titleText = (TextView) findViewById(R.id.title_view);
		titleBack = (Button) findViewById(R.id.title_back_btn);
		titleFinish = (Button) findViewById(R.id.title_finish_btn);
		// The finish button and title text stay hidden on this screen; only back and the
		// description button get listeners here.
		titleFinish.setVisibility(View.INVISIBLE);
		titleText.setVisibility(View.INVISIBLE);
		img_ms = (ImageButton) findViewById(R.id.pic_ms_btn);
		// 事件监听
		titleBack.setOnClickListener(this);
		img_ms.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takePhoto_btn:// 点击拍照
			// camera is set in surfaceCreated and cleared in surfaceDestroyed, so a photo can only
			// be taken while the surface exists and the camera could be opened.
			if (camera != null)
				camera.takePicture(null, null, new MyPictureCallback());
			break;
		case R.id.photoBack_btn://返回上一个界面
			finish();
			break;
		case R.id.pic_ms_btn://跳转到修改描述界面
			Intent intent = new Intent(this,PhotoSetActivity.class);
			intent.putExtra("filePath", imgPath);
			startActivity(intent);
			finish();
			break;
		case R.id.title_back_btn://如果不保存还回去
			takelay.setVisibility(View.VISIBLE);
			showlay.setVisibility(View.INVISIBLE);
			// takePicture stops the preview, so leaving the photo view restarts it when a camera
			// is open.
			if (camera != null)
				camera.startPreview();
			break;
		default:
			break;
		}
	}
	@SuppressLint("SimpleDateFormat")
	public static String saveToSDCard(byte[] data)
            throws IOException {

        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String imgname = format.format(date) + ".jpg";// 订的照片名字类似20150122102110.jpg
        // Two shots in the same second get the same name, and the later write replaces the earlier
        // file; a missing folder makes the FileOutputStream constructor throw before anything is
        // written.
        File jpgFile = new File(Second_PATH, imgname);// 创建到制定的文件夹里
        
        FileOutputStream outputStream = new FileOutputStream(jpgFile); // 文件输出流
        try {
            outputStream.write(data); // 写入sd卡中
        } finally {
            outputStream.close(); // 关闭输出流
        }
        return imgname;// 返回照片名称
    }
	/**
	 * 获取系统相机显示的方向
	 */
	public static int getPreviewDegree(Activity activity) {
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		// Upright portrait (ROTATION_0) gives 90 and ROTATION_90 gives 0; any value outside the
		// four cases leaves 0.
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		return degree;
	}
	private final class SurfaceCallback implements SurfaceHolder.Callback {
		@SuppressWarnings("deprecation")
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (camera == null) // no camera could be opened in surfaceCreated
				return;
			parameters = camera.getParameters(); // 获取各项参数
			parameters.setPictureFormat(ImageFormat.JPEG); // 设置图片格式
			parameters.setPreviewSize(width, height); // 设置预览大小
			parameters.setPreviewFrameRate(5); // 设置每秒显示5帧
			parameters.setPictureSize(width, height); // 设置保存的图片尺寸
			parameters.setJpegQuality(80); // 设置照片质量
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// If open fails, camera stays null, which the click handler and surfaceChanged
				// check; every failure here is only logged.
				camera = Camera.open();
				camera.setPreviewDisplay(holder);// 这里指的是，将预览影像显示在surfaceView
				
				//设置预览影像在系统相机中显示的方向
				camera.setDisplayOrientation(getPreviewDegree(EviActivity.this));
							
				Log.e("方向", "getPreviewDegree(EviActivity.this)= " + getPreviewDegree(EviActivity.this));
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				// Releasing and nulling the field lets surfaceCreated reopen the camera when the
				// surface is created again.
				camera.release(); // 释放照相机
				camera = null;
			}
		}

	}

	private final class MyPictureCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				// saveToSDCard returns only the file name, so the full path is rebuilt from
				// Second_PATH, the folder it wrote into.
				filename = saveToSDCard(data);// 保存照片
				imgPath = Second_PATH+filename;//根据图片名称获取完整绝对路径
				System.out.println(imgPath);
				Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
				if (data != null) {
					initTitle();
					takelay.setVisibility(View.INVISIBLE);
					showlay.setVisibility(View.VISIBLE);
					//判断图片大小是否为合适尺寸
		            Bitmap bitmap = BitmapUtils.fitSizeImg(imgPath);
					 
					//旋转图片90度
		            Matrix matrix = new Matrix();
		            // A 90-degree rotation swaps the sides, e.g. a 480x800 bitmap becomes 800x480;
		            // the final true turns on filtering.
		            matrix.setRotate(90);
		            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		            //显示图片
		            image_show.setImageBitmap(bitmap);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				// nothing to show: back to taking photos, with the preview that takePicture stopped
				Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
				takelay.setVisibility(View.VISIBLE);
				showlay.setVisibility(View.INVISIBLE);
				// Here camera is the callback's parameter, which hides the field of the same name.
				camera.startPreview();
			}

		}

	}


}
