/*
 * Shows a swipeable gallery of uploaded photos, passed in as map graphics, along with each photo's
 * title and description. init runs on every onStart: it reads the "graphics" extra and builds one
 * full image URL per graphic from its picId. For each graphic it also starts a thread that
 * downloads its thumbUrl into thumbImagesCache, keyed by that full URL, and then refreshes the
 * adapter on the UI thread. The gallery is given this activity, and the adapter is given the URL
 * list and the gallery. Leaving by the back key or the header button returns result 54.
 */
package com.welriza.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.esri.core.map.Graphic;
import com.jallelin.MainActivity;
import com.jallelin.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoDetailActivity extends Activity {
	private TextView tv_photo_detail_title;
	private TextView tv_photo_desc;

	/** 存放图片集合 */
	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	/** 存放缩略图集合 */
	public HashMap<String, Bitmap> thumbImagesCache = new HashMap<String, Bitmap>();
	/** 图片User URL 集合 */
	public List<String> urls;

	/** 图片轮换 Gallery */
	public PhotoGuideGallery images_ga;

	/** 当前位置 */
	private int position = 0;

	/**
	 * Kept in the same order as urls, so changeUI can look up a description by gallery position.
	 */
	private ArrayList<Graphic> graphics;
	/**
	 * Starts true and is cleared in onResume; nothing here sets it back to true.
	 */
	public boolean timeFlag = true;

	private boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_detail_activity);

		tv_photo_detail_title = (TextView) findViewById(R.id.tv_photo_detail_title);
		tv_photo_desc = (TextView) findViewById(R.id.tv_photo_desc);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Because init runs on every onStart, returning to this screen downloads the thumbnails
		// again and rebuilds the URL list and the adapter.
		init();
	}

	/****
	 * initialization view and photos
	 */
	private void init() {
		
		Bitmap image = BitmapFactory.decodeResource(getResources(),R.drawable.icon);
		// Placeholder bitmap stored under the key "background_non_load", put in the cache again on
		// each init.
		imagesCache.put("background_non_load", image);

		// 轮换照片集合
		images_ga = (PhotoGuideGallery) this.findViewById(R.id.image_wall_gallery);
		images_ga.setImageActivity(this);

		urls = new ArrayList<String>();

		// 获取轮换量URL集合
		Intent intent = getIntent();
		graphics = (ArrayList<Graphic>) intent.getExtras().getSerializable("graphics");
		int size = graphics.size();

		for (int i = 0; i < size; i++) 
		{
			// picurl is both the gallery's image URL and the key under which its thumbnail is
			// cached.
			final String picurl = "http://203.0.113.10:8090/uploadImageService/picItem/"+
						graphics.get(i).getAttributeValue("picId").toString();
			final String thumbUrl = graphics.get(i).getAttributeValue("thumbUrl").toString();
			 
			// 缩略图在后台线程下载，完成后放入 thumbImagesCache 并刷新
			new Thread() {
				@Override
				public void run() {
					URL thumb_u = null;
					try 
					{
						thumb_u = new URL(thumbUrl);
				
						InputStream in = thumb_u.openStream();
						// createFromStream returns null for data it cannot decode, which the null
						// check below skips.
						Drawable drawable = Drawable.createFromStream(in,"image.jpg");
						in.close();
						final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
						if (bitmapDrawable != null)
							images_ga.post(new Runnable() {
								public void run() {
									// Both the cache write and the adapter refresh run on the UI
									// thread through post, so the map only changes on the thread
									// that reads it.
									thumbImagesCache.put(picurl,bitmapDrawable.getBitmap());
									((BaseAdapter) images_ga.getAdapter()).notifyDataSetChanged();
								}
							});
				
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();


			// URLs are added synchronously in graphics order, while the thumbnails arrive later
			// and in any order.
			urls.add(picurl);
		}
		PhotoImageAdapter1 imageAdapter = new PhotoImageAdapter1(this,urls, images_ga);
		images_ga.setAdapter(imageAdapter);
		
		// Closes the static progress dialog held by MainActivity once the adapter is in place.
		MainActivity.progress.dismiss();
	}// end method init

	public void changeUI(String textString,int index) {
		// Any exception, such as an index outside graphics, is swallowed and leaves the text as it
		// was.
		try {
		tv_photo_detail_title.setText(textString);
		// String.valueOf turns a null attribute into the text "null", which is why the check
		// compares against that string.
		String picDesc = String.valueOf(graphics.get(index).getAttributeValue("picDesc"));
		
		if(picDesc != null && !(picDesc.equals("null"))){
			tv_photo_desc.setVisibility(View.VISIBLE);
			tv_photo_desc.setText(picDesc);
		} else{
			tv_photo_desc.setVisibility(View.INVISIBLE);
		}
		} catch (Exception e) {
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here: it finishes with result 54, the same as the header
		// button, and other keys fall through to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		setResult(54, null);
		finish();
		return true;
	}
	
	public void onPhotoDetailBackClick(View v)
	{
		setResult(54, null);
		finish();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		timeFlag = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

}// end class
