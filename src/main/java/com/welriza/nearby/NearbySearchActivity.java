/*
 * Keyword entry screen for the nearby search, backed by the history_nearby table in
 * StaticVar.sqldb. A non-empty keyword, whether submitted with the search button, with the
 * keyboard search action, or picked from the history list, is added to history if it is not there
 * yet. It is then returned to the caller with result code 100 and a "keyword" extra. The history
 * list is loaded newest id first into the list field, whose positions the item click handler
 * reads, and it is rebuilt after the history is cleared.
 */
package com.welriza.nearby;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welriza.util.StaticVar;
import com.jallelin.R;
import com.jallelin.SearchTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索界面
 * */
public class NearbySearchActivity extends Activity {
	
	private ListView lv_nearby_history_list;	//历史查询
	/**
	 * getData clears and refills this same object and hands it to the adapter, so a row's position
	 * is also its index here.
	 */
	private List<Map<String, String>> list;		//数据列表
	private EditText et_searchbox_input;		//查询输入框
	private TextView tv_searchbox_nearby;		//查询按钮
	private ImageView iv_searchbox_clear;		//取消查询输入
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_search_activity);
		iv_searchbox_clear = (ImageView) findViewById(R.id.iv_searchbox_nearby_clean);
		tv_searchbox_nearby = (TextView) findViewById(R.id.tv_searchbox_nearby);
		lv_nearby_history_list = (ListView) findViewById(R.id.lv_nearby_history);
		et_searchbox_input = (EditText) findViewById(R.id.et_searchbox_nearby_input);
		et_searchbox_input.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start,int before, int count) {
				// Typing "a" shows both the search button and the clear icon; deleting the last
				// character hides them again.
				if (!et_searchbox_input.getText().toString().equals("")) {
					tv_searchbox_nearby.setVisibility(View.VISIBLE);
					iv_searchbox_clear.setVisibility(View.VISIBLE);
				} else {
					tv_searchbox_nearby.setVisibility(View.INVISIBLE);
					iv_searchbox_clear.setVisibility(View.INVISIBLE);
				}
			}
			@Override public void beforeTextChanged(CharSequence s, int start,int count, int after) {	}
			@Override public void afterTextChanged(Editable s) {	}
		});
		
		et_searchbox_input.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard search action is handled; the method returns false for every
				// action.
				if (actionId ==EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager searchMethod=(InputMethodManager) et_searchbox_input.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE); 
					searchMethod.hideSoftInputFromWindow(NearbySearchActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					doSearch();
				}
				return false;
			}
		});
		
		lv_nearby_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes list, which getData filled in the same order as the adapter
				// rows.
				String keyword = list.get(position).get("searchText");
				et_searchbox_input.setText(keyword);
				// A blank history entry only fills the input box and closes nothing.
				if (!keyword.equals("")) {
					saveSearchText(keyword);
					Bundle bundle = new Bundle();
					bundle.putString("keyword", keyword);
					Intent intentResult = new Intent();
					intentResult.putExtras(bundle);
					// 100 is the code that NearbyActivity.onActivityResult treats as a keyword
					// result.
					setResult(100, intentResult);
					finish();
				}
			}
		});
		list = new ArrayList<Map<String, String>>();
		initNearbyHistoryListData();
	}
	
	/** 初始化历史纪录表
	 * 
	 */
	private void initNearbyHistoryListData() {
		SimpleAdapter historyListAdapter = new SimpleAdapter(this,getData(), 
				R.layout.nearby_history_list_item, 
				new String[] {"searchText"}, 
				new int[] { R.id.tv_nearby_history_item });
		lv_nearby_history_list.setAdapter(historyListAdapter);		
	}
	
	/** 获取历史纪录的数据
	 * @return
	 */
	private List<Map<String, String>> getData() {
		// Clearing first stops repeated loads from appending duplicate rows.
		list.clear();
		// Rows come newest id first, and column 1 holds the text shown in each row.
		Cursor cursor = StaticVar.sqldb.query("history_nearby", null, null, null, null, null,"id desc");
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("searchText", cursor.getString(1));
			list.add(map);
		}
		cursor.close();
		return list;
	}

	/**
	 * 点击查询按钮事件
	 * @param v
	 */
	public void onNearbySearchClick(View v){
		doSearch();	
	}
	
	private void doSearch(){
		// The input is trimmed, so an input of only spaces becomes "" and the screen stays open.
		String keyword = et_searchbox_input.getText().toString().trim();
		if (!keyword.equals("")) {
			saveSearchText(keyword);
			Bundle bundle = new Bundle();
			bundle.putString("keyword", keyword);
			Intent intentResult = new Intent();
			intentResult.putExtras(bundle);
			setResult(100, intentResult);
			finish();
		}
	}

	/**
	 * 保存查询历史纪录
	 * @param keyword
	 */
	private void saveSearchText(String keyword){
		// A row is inserted only when isSearchTextExist finds no match, so repeated keywords are
		// stored once.
		if(!isSearchTextExist(keyword)){
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ContentValues cv =new ContentValues();
			Date date = new Date();
			// The keyword column name is taken from SearchTool.getDisplayName().
			cv.put(SearchTool.getDisplayName(), keyword);
			cv.put("date", dateformat.format(date));
			StaticVar.sqldb.insert("history_nearby", null, cv);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Reloads history whenever any started activity returns, whatever the request or
			// result code.
			initNearbyHistoryListData();	
	}
	
	/**
	 * 判断该记录是否已存在
	 * @param keyword
	 */
	private Boolean isSearchTextExist(String keyword){
		Boolean flag=false;
		try {
			// The keyword is bound to the ? placeholder and matched against the name column.
			String sql = "select * from history_nearby where name="+"?";
			Cursor cursor=StaticVar.sqldb.rawQuery(sql, new String[]{keyword});
			if (cursor.moveToNext()) {
				flag = true;
			}
			cursor.close();
		} catch (Exception e) {
			flag = false;
		}	
		return flag;
	}
	
	/**
	 * 清空所有历史纪录
	 * @param v
	 */
	public void onClearHistoryNearbyClick(View v){
		// Deletes every row of history_nearby, then rebuilds the now empty list.
		StaticVar.sqldb.delete("history_nearby", null, null);
		initNearbyHistoryListData();
	}
	
	/**
	 * 清空查询输入框
	 * @param v
	 */
	public void onNearbySearchClearClick(View v){
		et_searchbox_input.setText("");
	}
	
	/**
	 * 返回按钮事件
	 * @param v
	 */
	public void onNearbySearchBackClick(View v){
		// NearbyActivity takes no action for code 20.
		setResult(20, null);
		finish();
	}	

}
