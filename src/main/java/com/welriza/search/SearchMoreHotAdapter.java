/*
 * Binds each map from SearchMoreActivity to one list row of eight hot-word TextViews, setting
 * their text and color and attaching one click listener. Tapping a word puts its trimmed text
 * under "keyword" and finishes the host activity with result code 1, and SearchActivity then
 * searches that keyword. Blank entries and the bracketed 热词 label do nothing.
 */
package com.welriza.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallelin.R;

import java.util.List;
import java.util.Map;

public class SearchMoreHotAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Kept as the concrete activity because the click listener sets its result and finishes it.
	 */
	private SearchMoreActivity context;
	private List<Map<String, Object>> mData;

	/**
	 * 点击热词事件
	 */
	View.OnClickListener HotkeyOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 获取点击的字符串。[热词]标签不响应
			String keyword = (String) ((TextView) v).getText();

			// Blank words are ignored. Brackets are stripped before comparing, so both [热词] and 热词
			// count as the row label and never start a search.
			if (!keyword.trim().equals("")) {

				if (!keyword.replace("[", "").replace("]", "").equals("热词")) {
					// 返回搜索界面去搜索
					Intent intent = new Intent();

					Bundle bundle = new Bundle();
					// The returned keyword is trimmed, while the checks above run on the raw text.
					bundle.putString("keyword", ((TextView) v).getText()
							.toString().trim());

					intent.putExtras(bundle);

					context.setResult(1, intent);
					context.finish();
				}
			}
		}
	};

	public SearchMoreHotAdapter(SearchMoreActivity context, List<Map<String, Object>> list) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		mData = list;
	}

	@Override
	public int getCount() {
		// One row per map, and each map supplies eight words.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// 每个item获取布局
		if (convertView == null) {
			// A recycled row keeps its inflated layout; only text, colors and listeners are set
			// again below.
			convertView = mInflater.inflate(R.layout.search_more_hot_tiem,
					null);
		}

		// ViewItem对象
		ViewItem viewItem = new ViewItem();

		// 搜索热词1
		viewItem.tv_search_1 = (TextView) convertView
				.findViewById(R.id.tv_search_morehot_text1);

		// 搜索热词2
		viewItem.tv_search_2 = (TextView) convertView // 获取组件视图
				.findViewById(R.id.tv_search_morehot_text2);

		// 搜索热词3
		viewItem.tv_search_3 = (TextView) convertView
				.findViewById(R.id.tv_search_morehot_text3);

		// 搜索热词4
		viewItem.tv_search_4 = (TextView) convertView // 获取组件视图
				.findViewById(R.id.tv_search_morehot_text4);

		// 搜索热词5
		viewItem.tv_search_5 = (TextView) convertView
				.findViewById(R.id.tv_search_morehot_text5);

		// 搜索热词6
		viewItem.tv_search_6 = (TextView) convertView // 获取组件视图
				.findViewById(R.id.tv_search_morehot_text6);

		// 搜索热词7
		viewItem.tv_search_7 = (TextView) convertView
				.findViewById(R.id.tv_search_morehot_text7);

		// 搜索热词8
		viewItem.tv_search_8 = (TextView) convertView // 获取组件视图
				.findViewById(R.id.tv_search_morehot_text8);

		// 热词设置字段
		viewItem.tv_search_1.setText(mData.get(position).get("name1")
				.toString());
		viewItem.tv_search_2.setText(mData.get(position).get("name2")
				.toString());
		viewItem.tv_search_3.setText(mData.get(position).get("name3")
				.toString());
		viewItem.tv_search_4.setText(mData.get(position).get("name4")
				.toString());
		viewItem.tv_search_5.setText(mData.get(position).get("name5")
				.toString());
		viewItem.tv_search_6.setText(mData.get(position).get("name6")
				.toString());
		viewItem.tv_search_7.setText(mData.get(position).get("name7")
				.toString());
		viewItem.tv_search_8.setText(mData.get(position).get("name8")
				.toString());

		// 点击热词事件
		viewItem.tv_search_1.setOnClickListener(HotkeyOnClickListener);
		// The same listener serves all eight views because it reads the tapped view's own text.
		viewItem.tv_search_2.setOnClickListener(HotkeyOnClickListener);
		viewItem.tv_search_3.setOnClickListener(HotkeyOnClickListener);
		viewItem.tv_search_4.setOnClickListener(HotkeyOnClickListener);
		viewItem.tv_search_5.setOnClickListener(HotkeyOnClickListener);
		viewItem.tv_search_6.setOnClickListener(HotkeyOnClickListener);
		viewItem.tv_search_7.setOnClickListener(HotkeyOnClickListener);
		viewItem.tv_search_8.setOnClickListener(HotkeyOnClickListener);

		// 热词设置颜色
		viewItem.tv_search_1.setTextColor(Integer.parseInt(mData.get(position)
				.get("color1").toString()));
		// Colors are stored as text and parsed with Integer.parseInt, so each value must be a
		// decimal int; anything else throws NumberFormatException while the row is drawn.
		viewItem.tv_search_2.setTextColor(Integer.parseInt(mData.get(position)
				.get("color2").toString()));
		viewItem.tv_search_3.setTextColor(Integer.parseInt(mData.get(position)
				.get("color3").toString()));
		viewItem.tv_search_4.setTextColor(Integer.parseInt(mData.get(position)
				.get("color4").toString()));
		viewItem.tv_search_5.setTextColor(Integer.parseInt(mData.get(position)
				.get("color5").toString()));
		viewItem.tv_search_6.setTextColor(Integer.parseInt(mData.get(position)
				.get("color6").toString()));
		viewItem.tv_search_7.setTextColor(Integer.parseInt(mData.get(position)
				.get("color7").toString()));
		viewItem.tv_search_8.setTextColor(Integer.parseInt(mData.get(position)
				.get("color8").toString()));

		/** 设置标签 */
		convertView.setTag(viewItem);
		// A new holder is attached on every call, and the views are looked up again each time
		// rather than read back from the tag.
		return convertView;
	}

	/**
	 * 内部类
	 */
	public final class ViewItem {
		/**
		 * Fields 1 to 8 hold tv_search_morehot_text1 to tv_search_morehot_text8, in order.
		 */
		public TextView tv_search_1;
		public TextView tv_search_2;
		public TextView tv_search_3;
		public TextView tv_search_4;
		public TextView tv_search_5;
		public TextView tv_search_6;
		public TextView tv_search_7;
		public TextView tv_search_8;
	}
}
