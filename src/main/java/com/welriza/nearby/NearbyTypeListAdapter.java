/*
 * Adapter that shows each big category from NearByStatics as a row with a title, two images and up
 * to six sub class labels. It turns taps on these views into searches on the owning
 * NearbyActivity. Each clickable view carries its class item as its tag, and the listeners read
 * that tag, set it as the activity's sClassCode, clear sKeyWord and call doSearch.
 */
package com.welriza.nearby;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelin.R;

/**
 * 分类列表适配器
 * 
 * */
public class NearbyTypeListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Typed as NearbyActivity so the click listeners can set its search fields and call doSearch.
	 */
	private NearbyActivity context;
	private NearByStatics.BigClassItem[] mData;

	public NearbyTypeListAdapter(NearbyActivity context,
			NearByStatics.BigClassItem[] bigClassItems) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		mData = bigClassItems;
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];// 返回指向这个位置的列表的行数据
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 更新列表
	@SuppressLint("InflateParams") public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled row is reused as it is, so every label, tag and listener below must be set
		// again each time.
		if (v == null) {
			v = mInflater.inflate(R.layout.nearby_type_item, null);
		}
		ViewItem viewItem = new ViewItem();
		NearByStatics.BigClassItem bigClass = mData[position];
		// A row has six sub class slots, so a big class can hold at most six sub classes.
		viewItem.tv_nearby_types = new TextView[] {
				(TextView) v.findViewById(R.id.tv_nearby_type_1),
				(TextView) v.findViewById(R.id.tv_nearby_type_2),
				(TextView) v.findViewById(R.id.tv_nearby_type_3),
				(TextView) v.findViewById(R.id.tv_nearby_type_4),
				(TextView) v.findViewById(R.id.tv_nearby_type_5),
				(TextView) v.findViewById(R.id.tv_nearby_type_6) };

		//填充小类
		int ic;
		for (ic = 0; ic < bigClass._subClassItems.length; ic++) {
			viewItem.tv_nearby_types[ic].setText(bigClass._subClassItems[ic].SubClass);
			viewItem.tv_nearby_types[ic].setTag(bigClass._subClassItems[ic]);
			viewItem.tv_nearby_types[ic].setOnClickListener(OnSubClassClick);
		}
		//填充空的小类
		for (; ic < viewItem.tv_nearby_types.length; ic++) {
			viewItem.tv_nearby_types[ic].setText("");
			viewItem.tv_nearby_types[ic].setTag(null);
			// Empty slots keep the listener, but OnSubClassClick ignores them because their text
			// is blank.
			viewItem.tv_nearby_types[ic].setOnClickListener(OnSubClassClick);
		}

		viewItem.tv_nearby_type_title = (TextView) v.findViewById(R.id.tv_nearby_type_title);
		viewItem.iv_nearby_type_go = (ImageView) v.findViewById(R.id.iv_nearby_type_go);
		viewItem.iv_nearby_type_image = (ImageView) v.findViewById(R.id.iv_nearby_type_image);
		// The title, arrow and image all start the same big class search.
		viewItem.tv_nearby_type_title.setOnClickListener(OnBigClassClick);
		viewItem.iv_nearby_type_go.setOnClickListener(OnBigClassClick);
		viewItem.iv_nearby_type_image.setOnClickListener(OnBigClassClick);
		viewItem.tv_nearby_type_title.setTag(bigClass);
		viewItem.iv_nearby_type_go.setTag(bigClass);
		viewItem.iv_nearby_type_image.setTag(bigClass);

		viewItem.tv_nearby_type_title.setText(bigClass.BigTitle);
		viewItem.iv_nearby_type_go.setImageResource(bigClass.image_go);
		viewItem.iv_nearby_type_image.setImageResource(bigClass.image_image);
		return v;
	}

	/**
	 * 大类点击事件(标题和图片共用)
	 * */
	private View.OnClickListener OnBigClassClick = new View.OnClickListener() {
		@Override public void onClick(View v) {
			NearByStatics.BigClassItem bigClassItem = (NearByStatics.BigClassItem) v.getTag();
			if (bigClassItem != null) {
				context.sKeyWord = null;
				context.sClassCode = bigClassItem;
				context.doSearch();
			}
		}
	};

	
	/**
	 * 小类点击事件
	 * */
	View.OnClickListener OnSubClassClick = new View.OnClickListener() {
		@Override public void onClick(View v) {
			String s= ((TextView) v).getText().toString().trim();
			// A blank label or a missing tag means an empty slot, so no search starts.
			if (!s.equals("")) {
				NearByStatics.SubClassItem subClassItem = (NearByStatics.SubClassItem) ((TextView) v).getTag();
				if (subClassItem != null) {
					context.sKeyWord = null;
					context.sClassCode = subClassItem;
					context.doSearch();
				}
			}
		}
	};

	/**
	 * 分类ViewItem
	 * */
	public final class ViewItem {
		public ImageView iv_nearby_type_go;
		public TextView tv_nearby_type_title;
		public TextView[] tv_nearby_types;
		public ImageView iv_nearby_type_image;
	}
}
