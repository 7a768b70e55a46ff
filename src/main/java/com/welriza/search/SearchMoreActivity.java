/*
 * Shows the full hot-word table as rows of eight colored words built from StaticVar's parallel
 * text and color arrays. The rows are handed to SearchMoreHotAdapter, and a tap on a word there
 * returns it as a keyword to SearchActivity.
 */
package com.welriza.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.welriza.util.StaticVar;
import com.jallelin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMoreActivity extends Activity {

	private ListView lv_more_hot_list;// 更多列表
	private List<Map<String, Object>> list;// 更多数据源

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_more_hot);
		// 获取ID
		lv_more_hot_list = (ListView) findViewById(R.id.lv_search_more);

		// 获取热词
		list = new ArrayList<Map<String, Object>>();
		// Row i of strSearchHotTextList pairs with row i of strSearchHotColorList. Each row needs
		// at least eight entries in both tables, and the color table needs at least as many rows
		// as the text table.
		for (int i = 0; i < StaticVar.strSearchHotTextList.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name1", StaticVar.strSearchHotTextList[i][0]);
			map.put("name2", StaticVar.strSearchHotTextList[i][1]);
			map.put("name3", StaticVar.strSearchHotTextList[i][2]);
			map.put("name4", StaticVar.strSearchHotTextList[i][3]);
			map.put("name5", StaticVar.strSearchHotTextList[i][4]);
			map.put("name6", StaticVar.strSearchHotTextList[i][5]);
			map.put("name7", StaticVar.strSearchHotTextList[i][6]);
			map.put("name8", StaticVar.strSearchHotTextList[i][7]);

			map.put("color1", StaticVar.strSearchHotColorList[i][0]);
			map.put("color2", StaticVar.strSearchHotColorList[i][1]);
			map.put("color3", StaticVar.strSearchHotColorList[i][2]);
			map.put("color4", StaticVar.strSearchHotColorList[i][3]);
			map.put("color5", StaticVar.strSearchHotColorList[i][4]);
			map.put("color6", StaticVar.strSearchHotColorList[i][5]);
			map.put("color7", StaticVar.strSearchHotColorList[i][6]);
			map.put("color8", StaticVar.strSearchHotColorList[i][7]);
			list.add(map);
		}

		// 加载数据适配器
		SearchMoreHotAdapter adapter = new SearchMoreHotAdapter(this, list);
		lv_more_hot_list.setAdapter(adapter);
	}

	/**
	 * 返回按钮事件
	 * 
	 * @param v
	 */
	public void onBackClick(View v) {
		// Code 20 with no data: SearchActivity only reloads its history and starts no search.
		this.setResult(20, null);
		finish();
	}
}
