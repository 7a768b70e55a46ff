/*
 * Presents a keyword search screen with a history list, hot-word shortcuts and a city picker, and
 * returns results to its caller through setResult. Every search trigger funnels into doSearch: the
 * IME search key, a history tap, a hot word, a city change, or a keyword returned from
 * SearchMoreActivity. doSearch shows a progress dialog, asks SearchTool for matching object IDs,
 * then for page one of features, and saves the keyword to history_search. When the intent carries
 * route extras, the result travels in a RouteActivity.RouteDataSet instead of a plain bundle, and
 * a toolbar lets the user return a located or map-picked point.
 */
package com.welriza.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welriza.route.RouteActivity;
import com.welriza.util.StaticVar;
import com.esri.core.map.FeatureSet;
import com.jallelin.R;
import com.jallelin.SearchTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索界面 业务逻辑控制
 * 
 */
public class SearchActivity extends Activity {
	private EditText et_searchbox_input;// 输入框
	private TextView tv_hotkey1;// 热词1
	private TextView tv_hotkey2;// 热词2
	private TextView tv_hotkey3;// 热词3
	private TextView tv_hotkey4;// 热词4
	private TextView tv_hotkey5;// 热词5
	private TextView tv_hotkey6;// 热词6
	private TextView tv_hotkey7;// 热词7
	private ImageView iv_searchbox_clear;// 搜索框清空按钮
	private TextView tv_searchbox_search;// 搜索框城市
	/**
	 * Reused across reloads: getData clears and refills this same list, and the history click
	 * listener indexes it by row position, so it must stay in step with the adapter.
	 */
	private List<Map<String, String>> list;// 历史搜索数据
	private ListView lv_search_history_list;// 历史搜索列表
	private SearchTool _searchTool;// 调用查询接口工具类
	/**
	 * Created by each doSearch call and dismissed by whichever query callback ends that search, on
	 * error or on success.
	 */
	private ProgressDialog progress;// 进度条
	/**
	 * Set from the ID query before the feature query runs, then read in the feature callback to
	 * report how many pages exist.
	 */
	private int iTotalPage;// 搜索到的总的页数

	/**
	 * Null unless the launching intent carried route extras; when non-null the screen is in
	 * start/end point selection mode and every result goes back through this object.
	 */
	private RouteActivity.RouteDataSet _routeDataSet;// 路线数据集对象。用来保存路线基本数据

	/**
	 * 路线起、终点选择工具条
	 **/
	private View _rl_routeselecttools;

	/**
	 * 路线起、终点选择界面提示文字
	 **/
	private TextView _txv_forroutetitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);

		// 若由路线查询启动，创建路线数据集
		Bundle bundle = this.getIntent().getExtras();
		_routeDataSet = RouteActivity.RouteDataSet
				.CreatRouteDataSet(bundle);

		list = new ArrayList<Map<String, String>>();

		// 路线起、终点工具栏
		_rl_routeselecttools = findViewById(R.id.rl_routeselecttools);

		// 路线起、终点选择界面提示文字
		_txv_forroutetitle = (TextView) findViewById(R.id.txv_forroutetitle);

		// 当路线数据集正常时显示提示
		ViewGroup.LayoutParams lprouteselecttool = _rl_routeselecttools
				.getLayoutParams();
		// INVISIBLE alone would still reserve the toolbar's space, so the else branch also sets
		// height 0 to collapse it, while route mode restores WRAP_CONTENT.
		if (_routeDataSet != null) {

			// 显示选择按钮
			_rl_routeselecttools.setVisibility(View.VISIBLE);

			// 设置_rl_routeselecttools高度
			lprouteselecttool.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			// 设置提示文字
			if (_routeDataSet.getFitchPointIndex() == 0) {
				// Fetch point index 0 means the start point is being chosen; any other index is
				// treated as the end point.
				_txv_forroutetitle.setText("请选择起点…");
			} else {
				_txv_forroutetitle.setText("请选择终点…");
			}
		} else {
			// 不显示选择按钮
			_rl_routeselecttools.setVisibility(View.INVISIBLE);

			// 设置_rl_routeselecttools高度
			lprouteselecttool.height = 0;
		}

		// The height change only takes effect once the modified params are set back on the view.
		_rl_routeselecttools.setLayoutParams(lprouteselecttool);

		// 清空按钮
		iv_searchbox_clear = (ImageView) findViewById(R.id.iv_searchbox_search_clean);

		// 城市
		tv_searchbox_search = (TextView) findViewById(R.id.tv_searchbox_search);

		// 输入框
		et_searchbox_input = (EditText) findViewById(R.id.et_searchbox__input);

		// 侦听 搜索框输入文本
		et_searchbox_input.addTextChangedListener(new TextWatcher() {

			// The check is untrimmed, so a field holding only spaces still shows the clear icon.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// 如果搜索框里有内容显示清空按钮否则隐藏
				if (!et_searchbox_input.getText().toString().equals("")) {
					iv_searchbox_clear.setVisibility(View.VISIBLE);
				} else {
					iv_searchbox_clear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 侦听 搜索框输入回车点击搜索事件
		et_searchbox_input
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the IME search action starts a search; blank or whitespace-only
						// input gets a toast instead.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							if (et_searchbox_input.getText().toString().trim()
									.equals("")) {
								Toast.makeText(SearchActivity.this, "请输入搜索关键字！", Toast.LENGTH_LONG)
										.show();
							} else {
								// 隐藏虚拟键盘
								InputMethodManager im = (InputMethodManager) et_searchbox_input
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								im.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);

								// 执行搜索
								doSearch(et_searchbox_input.getText()
										.toString().trim());

							}
						}
						// Returning false leaves the action unconsumed, so the system's default
						// handling for it still runs.
						return false;
					}
				});

		// 历史搜索记录表
		lv_search_history_list = (ListView) findViewById(R.id.lv_search_history);

		// 数据加载
		initSearchHistoryListData();

		// 侦听 历史搜索列表点击事件
		lv_search_history_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// position can index list directly because getData fills list in the same
					// order the adapter displays it.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// 搜索字段
						String keyword = list.get(position).get("searchText");

						// 搜索字段显示在輸入框
						et_searchbox_input.setText(keyword);

						// 如果搜索框里有内容执行查询
						if (!keyword.equals("")) {

							// 隐藏虚拟键盘
							InputMethodManager im = (InputMethodManager) et_searchbox_input
									.getContext()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(
									et_searchbox_input.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

							// 执行搜索
							doSearch(keyword);
						}
					}
				});

		// 热词1
		tv_hotkey1 = (TextView) findViewById(R.id.tv_search_hot_text1);

		// 热词2
		tv_hotkey2 = (TextView) findViewById(R.id.tv_search_hot_text2);

		// 热词3
		tv_hotkey3 = (TextView) findViewById(R.id.tv_search_hot_text3);

		// 热词4
		tv_hotkey4 = (TextView) findViewById(R.id.tv_search_hot_text4);

		// 热词5
		tv_hotkey5 = (TextView) findViewById(R.id.tv_search_hot_text5);

		// 热词6
		tv_hotkey6 = (TextView) findViewById(R.id.tv_search_hot_text6);

		// 热词7
		tv_hotkey7 = (TextView) findViewById(R.id.tv_search_hot_text7);

		// 热词设置字段
		tv_hotkey1.setText(StaticVar.strSearchHotKey[0]);
		// strSearchHotKey must hold at least seven entries, one per hot-word view, or these
		// indexes throw.
		tv_hotkey2.setText(StaticVar.strSearchHotKey[1]);
		tv_hotkey3.setText(StaticVar.strSearchHotKey[2]);
		tv_hotkey4.setText(StaticVar.strSearchHotKey[3]);
		tv_hotkey5.setText(StaticVar.strSearchHotKey[4]);
		tv_hotkey6.setText(StaticVar.strSearchHotKey[5]);
		tv_hotkey7.setText(StaticVar.strSearchHotKey[6]);

		// 点击热词事件
		tv_hotkey1.setOnClickListener(HotkeyOnClickListener);
		// One shared listener serves all seven views because it reads the tapped view's own text.
		// The field is already set here, since instance initializers run at construction, before
		// onCreate.
		tv_hotkey2.setOnClickListener(HotkeyOnClickListener);
		tv_hotkey3.setOnClickListener(HotkeyOnClickListener);
		tv_hotkey4.setOnClickListener(HotkeyOnClickListener);
		tv_hotkey5.setOnClickListener(HotkeyOnClickListener);
		tv_hotkey6.setOnClickListener(HotkeyOnClickListener);
		tv_hotkey7.setOnClickListener(HotkeyOnClickListener);

		// Every doSearch call comes from a listener or from onActivityResult, and both run only
		// after onCreate has assigned this.
		_searchTool = new SearchTool();
	}

	/**
	 * 点击定位按钮
	 * 
	 * @param v
	 */
	public void onUseMyLocate(View v) {
		// 获取定位管理器
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS是否开启
		boolean gpsEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// Two conditions must hold: GPS must be on and a fix must already be stored in
		// StaticVar.pointLocated. Only then is the route data set returned typed as locate.
		if (!gpsEnable) {
			Toast.makeText(this, "请开启GPS！", Toast.LENGTH_LONG).show();
		} else {

			if (StaticVar.pointLocated == null) {
				Toast.makeText(this.getApplicationContext(),
						"没有获取当前位置，GPS是否工作正常？", Toast.LENGTH_LONG).show();
			} else {

				// 点击定位按钮。取回带回去
				_routeDataSet
						.setType(RouteActivity.RouteDataSet.FitchPonType.locate);
				Bundle bundle = _routeDataSet.toBundle();
				Intent intentResult = new Intent();
				intentResult.putExtras(bundle);

				// Result code 7 is shared with onSelectPointFromMap; the two are told apart by the
				// type stored in the route bundle.
				this.setResult(7, intentResult);
				finish();
			}
		}
	}

	/**
	 * 点击地图选点按钮
	 * 
	 * @param v
	 */
	public void onSelectPointFromMap(View v) {
		// 点击地图选点按钮。取回带回去
		_routeDataSet
				.setType(RouteActivity.RouteDataSet.FitchPonType.pickup);
		Bundle bundle = _routeDataSet.toBundle();
		Intent intentResult = new Intent();
		intentResult.putExtras(bundle);

		this.setResult(7, intentResult);
		finish();
	}

	/**
	 * 历史搜索数据加载
	 */
	private void initSearchHistoryListData() {
		// A new adapter is built from a fresh database read on every call, so calling this method
		// alone is enough to refresh the visible history.
		SimpleAdapter searchHistoryListAdapter = new SimpleAdapter(this,
				getData(), R.layout.search_history_list_item,
				new String[] { "searchText" },
				new int[] { R.id.tv_search_history_item });
		lv_search_history_list.setAdapter(searchHistoryListAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// History is reloaded first because a search may have added a keyword. Only
		// SearchMoreActivity is started for a result: its back button returns code 20 with no
		// data, which only refreshes, while a hot-word tap returns a keyword that is searched at
		// once.
		this.initSearchHistoryListData();
		if (null != data) {
			Bundle bundle = data.getExtras();
			if (null != bundle) {
				String keyword = bundle.getString("keyword");
				et_searchbox_input.setText(keyword);
				this.doSearch(keyword);
			}
		}
	}

	/**
	 * 获取历史搜索数据
	 * 
	 * @return
	 */
	private List<Map<String, String>> getData() {
		list.clear();
		Map<String, String> map;
		// Ordering by id descending puts the most recently inserted keyword at row 0; column index
		// 1 is read as the keyword text.
		Cursor cursor = StaticVar.sqldb.query("history_search", null, null,
				null, null, null, "id desc");
		while (cursor.moveToNext()) {
			map = new HashMap<String, String>();
			map.put("searchText", cursor.getString(1));
			list.add(map);
		}
		cursor.close();
		return list;
	}

	/**
	 * 点击更多
	 * 
	 * @param v
	 */
	public void onMoreClick(View v) {
		Intent intent = new Intent(this, SearchMoreActivity.class);
		// Request code 1; onActivityResult ignores both request and result codes and only looks
		// for a keyword extra.
		startActivityForResult(intent, 1);
	}

	/**
	 * 点击搜索框小叉按钮，清空输入框
	 * 
	 * @param v
	 */
	public void onClearSearchClick(View v) {
		// Setting empty text fires the TextWatcher, which then hides this clear icon.
		et_searchbox_input.setText("");
	}

	/**
	 * 点击搜索框城市
	 * 
	 * @param v
	 */
	public void onSeachClick(View v) {

		// Items come from R.array.city and which is the index into that same array, so picking the
		// second entry gives which = 1 and citys[1].
		new AlertDialog.Builder(SearchActivity.this)
				.setTitle("选择城市")
				.setItems(R.array.city, new DialogInterface.OnClickListener() {
					@Override
					/**
					 * int which 参数表示选择了哪个选项 getResources()可以直接用，因为是Activity可以获取
					 */
					public void onClick(DialogInterface dialog, int which) {

						String[] citys = getResources().getStringArray(
								R.array.city);

						// 设置搜索框当前城市
						tv_searchbox_search.setText(citys[which]);

						// 设置搜索当前城市
						StaticVar.CITYNAME = citys[which];

						// 设置数据库当前城市
						updateCityname(citys[which]);

						// 如果搜索框有值，实现选择城市即搜索
						if (!et_searchbox_input.getText().toString().trim()
								.equals("")) {
							// Re-runs the current keyword straight after the city label, global
							// name and stored row have been updated.
							doSearch(et_searchbox_input.getText().toString()
									.trim());
						}
					}
				}).show();
	}

	/**
	 * 执行搜索
	 * 
	 * @param keyword
	 */
	private void doSearch(String keyword) {

		// An empty keyword does nothing; most callers trim first, so whitespace-only input also
		// stops here.
		if (!keyword.equals("")) {

			// 点击搜索按钮时隐藏键盘
			InputMethodManager im = (InputMethodManager) et_searchbox_input
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			// The input box's window is used, since no view may hold focus after a tap.
			im.hideSoftInputFromWindow(et_searchbox_input.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			// 点击搜索后显示等待提示框
			progress = ProgressDialog.show(this, "查询", "正在进行查询,请稍等。。。");
			// 执行查询
			_searchTool.doSearchForFeatureIDSet(keyword, null, null,
					_onIDSetQuery);

			// Saved as soon as the query is issued, so the keyword enters history whether or not
			// the search finds anything.
			saveSearchText(keyword);
		}
	}

	/**
	 * 侦听表达式查询回调事件
	 */
	private SearchTool.ObjectIDsCallbackListener _onIDSetQuery = new SearchTool.ObjectIDsCallbackListener() {

		// Holds the ID set between the two query steps: onCallback stores it before requesting
		// page one, and the nested feature callback reads it when packing the result.
		private SearchTool.FeatureIDSet _featureIdSet;

		@Override
		public void onError(Throwable e) {
			// 隐藏进度条
			progress.dismiss();
			// Both error paths dismiss the dialog, then show the exception message, leaving the
			// user on this screen.
			Toast.makeText(SearchActivity.this, e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onCallback(SearchTool.FeatureIDSet featureIdSet) {
			// 获取搜索结果总页数
			iTotalPage = SearchTool.getTotalPage(featureIdSet.getIDs().length);
			if (iTotalPage == 0) {
				Toast.makeText(SearchActivity.this, "没有搜索到结果！", Toast.LENGTH_LONG)
						.show();
				initSearchHistoryListData();
				progress.dismiss();
			} else {
				_featureIdSet = featureIdSet;
				// Only page 1 is requested here; the page count and the ID set are sent back along
				// with it.
				_searchTool.doSearchForFeatures(featureIdSet, 1, _onFeatureQuery);
			}
		}

		private SearchTool.FeaturesQueryCallbackListener _onFeatureQuery = new SearchTool.FeaturesQueryCallbackListener() {

			@Override
			public void onError(Throwable e) {
				// 隐藏进度条
				progress.dismiss();
				Toast.makeText(SearchActivity.this, e.getMessage(),
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCallback(FeatureSet featureSet) {
				// 取焦点要素序号
				int focusGraphicIndex = (Integer) featureSet.getGraphics()[0]
						.getAttributeValue(SearchTool.KEY_GraphicIndexInGraphicAttr);

				Intent intent = new Intent();

				Bundle bundle;

				// Route mode packs everything into the route data set typed as search; otherwise a
				// plain bundle carries the same fields under the keys below.
				if (_routeDataSet != null) {
					_routeDataSet
							.setType(RouteActivity.RouteDataSet.FitchPonType.search);
					_routeDataSet.putSearchResult(iTotalPage, 1,
							et_searchbox_input.getText().toString().trim(),
							_featureIdSet, SearchTool.KEY_CurrentPgeFeatureSets,
							featureSet, focusGraphicIndex);
					bundle = _routeDataSet.toBundle();
				} else {
					bundle = new Bundle();
					bundle.putInt("totalpage", iTotalPage);
					bundle.putInt("currentpage", 1);
					// 搜索关键字
					bundle.putString("keyword", et_searchbox_input.getText()
							.toString().trim());
					// ObjectID集合
					bundle.putSerializable(SearchTool.KEY_OIDSET, _featureIdSet);
					// 当前构面要素集
					bundle.putSerializable(SearchTool.KEY_CurrentPgeFeatureSets, featureSet);

					bundle.putInt(SearchTool.KEY_CurrentFoucesGraphicIndex, focusGraphicIndex);
				}

				intent.putExtras(bundle);

				// Result code 1 marks a successful search for either bundle shape.
				SearchActivity.this.setResult(1, intent);

				// 隐藏进度条
				progress.dismiss();
				finish();
			}
		};
	};

	/**
	 * 修改城市名称
	 */
	private void updateCityname(String cityName) {
		ContentValues cv = new ContentValues();
		cv.put(SearchTool.getDisplayName(), cityName);
		// Writes the chosen city into the row with id 0 of city_name, using
		// SearchTool.getDisplayName() as the column.
		StaticVar.sqldb.update("city_name", cv, "id=?", new String[] { "0" });
	}

	/**
	 * 保存历史搜索记录
	 */
	@SuppressLint("SimpleDateFormat")
	private void saveSearchText(String keyword) {

		// Existing keywords are skipped, so each keyword appears once and keeps its original row
		// and history position.
		if (!isSearchTextExist(keyword)) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			ContentValues cv = new ContentValues();
			Date date = new Date();
			cv.put(SearchTool.getDisplayName(), keyword);
			// Stored as local time text in the yyyy-MM-dd HH:mm:ss pattern.
			cv.put("date", dateFormat.format(date));
			StaticVar.sqldb.insert("history_search", null, cv);
		}
	}

	/**
	 * 判断搜索记录是否重复
	 * 
	 * @return 是否已存在
	 */
	private Boolean isSearchTextExist(String keyword) {
		try {
			// SQL语句
			String sql = "select * from history_search where name=?";
			// Any row matching name counts as existing, and the loop returns on the first one. A
			// database exception is treated as not found, so the keyword would then be inserted.
			Cursor cursor = StaticVar.sqldb
					.rawQuery(sql, new String[] { keyword });
			while (cursor.moveToNext()) {
				cursor.close();
				return true;
			}
			cursor.close();
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public void onClearHistorySearchClick(View v) {
		// Deletes every history row; clearing list and rebuilding the adapter empties the visible
		// list in the same call.
		StaticVar.sqldb.delete("history_search", null, null);
		list.clear();
		this.initSearchHistoryListData();
	}

	/**
	 * 点击热词事件
	 */
	View.OnClickListener HotkeyOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 搜索框显示热词
			et_searchbox_input.setText(((TextView) v).getText().toString()
					.trim());

			// The text is trimmed for both the box and the search, so a padded hot word is
			// searched without its spaces.
			doSearch(((TextView) v).getText().toString().trim());
		}
	};

	/**
	 * 返回按钮事件
	 * 
	 * @param v
	 */
	public void onSearchBackClick(View v) {
		// Result code 0 with no data means the user backed out.
		this.setResult(0, null);
		finish();
	}
}
