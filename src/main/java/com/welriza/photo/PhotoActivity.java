/*
 * Lets the user take a photo with the camera or pick one from the gallery, shows it, and uploads
 * it as a multipart POST with a description and the current location. onCreate reads the "flag"
 * extra and starts either the camera request (code 1) or the gallery pick (code 2).
 * onActivityResult then sets strImagePath from whichever source answered, using _pathImg to tell
 * them apart. onUploadClick starts a background thread running runnable, which posts the file and
 * text fields, reports the outcome, and on success finishes with result 50.
 */
package com.welriza.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.welriza.util.HttpPostUtil;
import com.welriza.util.StaticVar;
import com.jallelin.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhotoActivity extends Activity {

	private ImageView iv_photo;

	/**
	 * Set to the camera's target file before a capture and cleared before a gallery pick, so
	 * onActivityResult treats null as a gallery result.
	 */
	private String _pathImg; // 图片所在路径

	private EditText et_photo_input;
	private Bitmap bmp;
	/**
	 * Path of the image shown and later uploaded; it stays null until a result arrives, and
	 * onUploadClick refuses to upload while it is null.
	 */
	private String strImagePath;

	private ProgressDialog progress;
	private boolean progressBusy; // 是否在上传中
	private Context context;

	/**
	 * Upload thread, kept so the interrupt dialog can stop it; null until the first upload starts.
	 */
	private Thread thread;

	private String capturePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity);
		iv_photo = (ImageView) findViewById(R.id.iv_photo_image);
		et_photo_input = (EditText) findViewById(R.id.et_photo_input);
		// A flag of 1 opens the camera and 2 opens the gallery; any other value, including the -1
		// default, starts neither and only shows the layout.
		int flag = getIntent().getIntExtra("flag", -1);
		if (flag==1) {
			getImageFromCamera(); // 从摄像头
		} else if (flag==2) {
			getImageFromAlbum(); // 从相册
		}
		// context is only read later, by the toasts posted from the upload thread.
		context=this;
	}

	/**
	 * 从相册获取图片
	 */
	protected void getImageFromAlbum() {
		_pathImg = null;
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");//相片类型

		startActivityForResult(intent, 2);

	}

	/**
	 * 通过照相获取图片
	 */
	protected void getImageFromCamera() {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			// The file name is the current time in milliseconds, so a clock value of 123456 gives
			// <storage root>/smart_ld/pics/123456.jpg.
			_pathImg = Environment.getExternalStorageDirectory().getPath()
					+ "/"
					+ "smart_ld/pics/"
					+ System.currentTimeMillis() + ".jpg";// 照片保存路径
			File picFile = new File(_pathImg);// PicFile指向SD卡中的“照片文件夹”
			// mkdirs runs only when the folder is missing; if it cannot be created the activity
			// cancels and closes instead of opening the camera.
			if (!picFile.getParentFile().exists() && !picFile.getParentFile().mkdirs()) {
				Toast.makeText(getApplicationContext(), "无法在存储卡上创建照片文件夹，无法继续", Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED, null);
				finish();
			} else {
				Uri uri = Uri.fromFile(picFile);
				Intent getImageByCamera = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				// EXTRA_OUTPUT makes the camera write the picture into that file, so the result is
				// read back from the file by path rather than from the returned intent.
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 保存到指定文件夹，文件名为照相的时间
				startActivityForResult(getImageByCamera, 1);
			}
		} else {
			// With no mounted storage only a toast appears; the activity stays open with no image.
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 保存照片
	 * 
	 * @param photo
	 *            位图
	 * @param spath
	 *            保存路径
	 */
	public void saveImage2(Bitmap photo, String spath) {
		try {
			// The false argument overwrites any existing file at spath, and quality 100 is the
			// highest JPEG setting; failures are only printed.
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(spath, false));
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than OK, such as backing out of the camera or gallery, cancels and
		// closes this activity.
		if (resultCode == RESULT_OK) {
			if (_pathImg != null) {
				try {
					File newImg = new File(_pathImg);
					// The camera can report OK without having written the file; in that case the
					// activity cancels and closes.
					if (newImg.exists()) {

						strImagePath = _pathImg;
						iv_photo.setImageURI(Uri.fromFile(newImg));
						iv_photo.getDrawable();
					}

					else {
						Toast.makeText(getApplicationContext(),
								"未能获取照片，请重新尝试", Toast.LENGTH_LONG).show();
						setResult(RESULT_CANCELED, null);
						finish();
					}
				} catch (Exception e) {

					Toast.makeText(getApplicationContext(), "未能获取照片，请重试",
							Toast.LENGTH_LONG).show();

				}

			} else {
				try {
					// Gallery branch: turns the content URI into a file path through the
					// MediaStore DATA column of the first row returned.
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					// The decoded bitmap is only displayed; the upload reads the file at path, not
					// this bitmap.
					bmp = BitmapFactory.decodeFile(path);
					// 显示在屏幕

					iv_photo.setImageBitmap(bmp);

					strImagePath = path;

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "未能获取照片，请重试",
							Toast.LENGTH_LONG).show();
				}
			}

		} else {

			setResult(RESULT_CANCELED, null);
			finish();
		}
	}

	public void onUploadClick(View v) {
		
		// An upload needs both a located point in StaticVar and a chosen image; each missing one
		// gets its own toast.
		if (StaticVar.pointLocated != null) 
		{
			if (strImagePath != null) {
				
				// Hides the keyboard opened by the description field before the blocking progress
				// dialog appears.
				InputMethodManager imm = ((InputMethodManager) et_photo_input
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(et_photo_input.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				progress = ProgressDialog.show(PhotoActivity.this, null,
						"上传中，请稍后。。。");
				progressBusy = true;

				
				thread = new Thread(runnable); 
				thread.start(); 
				
			} else {
				Toast.makeText(this, "请先选择图片!", Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(this, "没有获取到当前位置，请先定位！!", Toast.LENGTH_LONG).show();
		}
	}
	

	/**
	 * Re-encodes the bitmap as PNG into a memory buffer and returns a stream over a copy of those
	 * bytes.
	 */
	public InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		InputStream is = new ByteArrayInputStream(baos.toByteArray());

		return is;
	}

	/**
	 * Runs on the upload thread and reads the image path, location and description as they are at
	 * send time.
	 */
	Runnable runnable = new Runnable() { 

		@Override 
		public void run() { 
	        //1.建立连接 
	        //2.发送请求，发送给服务器. 
	        //3.读取返回的数据 
			try { 
				// Strips the directory and the extension, so "/x/pics/123.jpg" becomes "123"; a
				// name without a dot makes substring throw, which ends in the failure toast.
				String fileName = strImagePath.substring(strImagePath.lastIndexOf("/")+1);
				fileName = fileName.substring(0,fileName.lastIndexOf("."));

				//上传图片地址
				String urlPath = "http://203.0.113.10:8090/uploadImageService/picItemUpload/upload";

				// The request carries the file as "file", the located point's X and Y as lon and
				// lat, and picName and picDesc as text fields.
				HttpPostUtil u=new HttpPostUtil(urlPath);//new的时候要通过构造器指定本次请求提交的目标URL地址
				u.addFileParameter("file", new File(strImagePath));
				u.addTextParameter("lon", ""+StaticVar.pointLocated.getX());
				u.addTextParameter("lat", ""+ StaticVar.pointLocated.getY());
				u.addTextParameter("picName", fileName);
				u.addTextParameter("picDesc", et_photo_input.getText().toString());
	
				
				
				// send blocks until the server answers; the reply is decoded with the default
				// charset and only printed.
				byte[] b=u.send();//这里执行提交过程
				
				String result = new String(b);
				System.out.println(result);
				progress.dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, "上传成功!",Toast.LENGTH_LONG).show();
					}
				});
				// Result code 50 with the extra flag "do" tells the caller that the upload
				// succeeded.
				Intent intentResult = new Intent();
				intentResult.putExtra("flag", "do");
				setResult(50, intentResult);
				finish();
			}catch (Exception e) { 
				// Any exception from building or sending the request closes the dialog and shows a
				// failure toast; the activity stays open so the user can try again.
				progress.dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, "上传失败!", Toast.LENGTH_LONG).show();
					}
				});
			}
    	} 

	}; 

	/**
	 * Builds a confirmation dialog whose OK button closes the progress dialog and stops the upload
	 * thread if one was started; Cancel only closes the dialog.
	 */
	private void exitApplication() {
		String title = "中断上传";
		String str = "确定中断上传吗?";
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(title);
		dialog.setMessage(str);
		dialog.setIcon(R.drawable.qq_dialog_alert_icon);
		dialog.setButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (thread != null) {
					progress.dismiss();
					thread.stop();
				}
			}
		});
		
		dialog.setButton2("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Passes every key to the default handling unchanged.
		return super.onKeyDown(keyCode, event);
	}
	
	public void onPhotoBackClick(View v)
	{
		// The header back button closes the screen with RESULT_CANCELED, as backing out of the
		// picker does.
		setResult(RESULT_CANCELED, null);
		finish();
	}
}
