/*
 * Gallery adapter for the photo detail screen that shows, for each URL, the full image if cached,
 * else the thumbnail, else a placeholder, and starts a background download of the full image. Both
 * caches live on PhotoDetailActivity. A finished download is put into imagesCache on the gallery's
 * UI thread, and notifyDataSetChanged then redraws the item with it.
 */
package com.welriza.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 照片轮换适配器：先显示缩略图（或默认图），原图在后台线程下载后替换
 */
@SuppressWarnings("deprecation")
public class PhotoImageAdapter1 extends BaseAdapter {
	private PhotoDetailActivity activity;
	private List<String> urls;
	private PhotoGuideGallery gallery;
	/**
	 * URLs whose download has started; it keeps a second thread from fetching the same image.
	 */
	private Set<String> loading = new HashSet<String>();

	public PhotoImageAdapter1(PhotoDetailActivity activity, List<String> urls, PhotoGuideGallery gallery) {
		this.activity = activity;
		this.urls = urls;
		this.gallery = gallery;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled view when it is already an ImageView.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String url = urls.get(position);
		Bitmap bitmap = activity.imagesCache.get(url);
		if (bitmap == null) {
			bitmap = activity.thumbImagesCache.get(url);
			if (bitmap == null)
				bitmap = activity.imagesCache.get("background_non_load");
			load(url);
		}
		imageView.setImageBitmap(bitmap);
		return imageView;
	}

	/** 后台下载原图，完成后放入 imagesCache 并刷新 */
	private void load(final String url) {
		// add returns false for a URL already present, so this adapter fetches each URL at most
		// once.
		if (!loading.add(url))
			return;
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// A stream that does not decode leaves the cache untouched.
					if (bitmap != null) {
						gallery.post(new Runnable() {
							public void run() {
								activity.imagesCache.put(url, bitmap);
								notifyDataSetChanged();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
