/*
 * Gallery subclass whose selection listener, installed by setImageActivity, passes the detail
 * screen a 1-based counter and the position; for example, the third of five photos gives "3/5" and
 * 2.
 */
package com.welriza.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * 照片轮换控件：选中一张照片时更新详情界面的标题与说明
 */
@SuppressWarnings("deprecation")
public class PhotoGuideGallery extends Gallery {

	public PhotoGuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageActivity(final PhotoDetailActivity activity) {
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Nothing is reported until setImageActivity has been called.
				activity.changeUI((position + 1) + "/" + activity.urls.size(), position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
