/*
 * Shows one page of search results passed in through the launching Intent and lets the user page
 * with pull gestures. onCreate restores page numbers, keyword, flag, focus index, the object-ID
 * set and the current page's FeatureSet, and installs a SearchResultAdapter1 when a page is
 * present; with flag "goto" it instead resets to page 1 and queries. doSearch asks SearchTool for
 * iCurrentPage, and the callback replaces the page, moves focus to its first graphic and rebuilds
 * the adapter. Return2Main packs the state into a result Intent whose code depends on the flag and
 * the route data set, then finishes.
 */
package com.welriza.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welriza.route.RouteActivity;
import com.welriza.util.PullToRefreshView;
import com.welriza.util.StaticVar;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.FeatureSet;
import com.jallelin.R;
import com.jallelin.SearchTool;

import java.util.Date;

/*
 * 用于显示搜索结果列表
 */
public class SearchResultListActivity1 extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView;// 上下拉控件
	private ListView mListView;
	public String flag;// flag用于区别识别该界面调出来的方式
	private Context context;// 本Context,用于Toast
	private ProgressDialog progress;// 查询进度对话框
	private TextView tv_search_result_title;

	/**
	 * The focused graphic's KEY_GraphicIndexInGraphicAttr value, passed to each adapter and
	 * returned to the caller.
	 */
	private int _currentFoucsGraphicIndex;
	/**
	 * Replaced by each query callback and returned by Return2Main.
	 */
	private FeatureSet _currentPgeFeatureSet;

	/**
	 * One-based; the pull handlers keep it between 1 and iTotalPage.
	 */
	public int iCurrentPage = 1;// 搜索结果当前页
	public int iTotalPage = 1;// 搜索结果总页数
	public String sKeyWord = null;// 查询关键字
	public Point queryPoint;// 周边搜索的搜索中心点

	/**
	 * Object IDs from the extras, passed to every page query.
	 */
	SearchTool.FeatureIDSet _targetFeatureIdSet = null;

	SearchTool _SearchTool = null;
	/**
	 * When non-null it takes precedence over flag in choosing the adapter and the result path.
	 */
	private RouteActivity.RouteDataSet _routeDataSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_list_activity);

		context = this;
		_SearchTool = new SearchTool();
		Bundle bundle = this.getIntent().getExtras();
		_routeDataSet = RouteActivity.RouteDataSet.CreatRouteDataSet(bundle);
		// The extras must be non-null; missing int keys read as 0.
		iTotalPage = bundle.getInt("totalpage");
		iCurrentPage = bundle.getInt("currentpage");
		sKeyWord = bundle.getString("keyword");

		flag = bundle.getString("flag");
		queryPoint = (Point) bundle.getSerializable("point");
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pr_pull_refresh_view);
		mListView = (ListView) findViewById(R.id.lv_searchresult_list);

		_currentFoucsGraphicIndex = bundle.getInt(SearchTool.KEY_CurrentFoucesGraphicIndex);
		_targetFeatureIdSet = (SearchTool.FeatureIDSet) bundle.getSerializable(SearchTool.KEY_OIDSET);
		_currentPgeFeatureSet = (FeatureSet) bundle
				.getSerializable(SearchTool.KEY_CurrentPgeFeatureSets);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		tv_search_result_title = (TextView) this
				.findViewById(R.id.tv_search_result_title);
		tv_search_result_title.setText(sKeyWord);

		// A route data set selects the four-argument adapter regardless of flag.
		if (_routeDataSet != null) {
			if (_currentPgeFeatureSet != null) {
				SearchResultAdapter1 adapter = new SearchResultAdapter1(this,
						_currentPgeFeatureSet, _currentFoucsGraphicIndex,
						_routeDataSet);
				mListView.setAdapter(adapter);
			}
		} else {
			// 检查是否是周边搜索调出来的
			if ("nearby".equals(flag)) {
				if (_currentPgeFeatureSet != null) {
					SearchResultAdapter1 adapter = new SearchResultAdapter1(
							this, _currentPgeFeatureSet,
							_currentFoucsGraphicIndex);
					mListView.setAdapter(adapter);
				}
			}
			// 检查是否是搜索框搜索调出来的
			else if ("search".equals(flag)) {
				// 计算当前屏幕区域的外接矩形（结果未使用）
				getExtent(StaticVar.main_mapview.getExtent());
				// 刷新列表
				if (_currentPgeFeatureSet != null) {
					SearchResultAdapter1 adapter = new SearchResultAdapter1(
							this, _currentPgeFeatureSet,
							_currentFoucsGraphicIndex);
					mListView.setAdapter(adapter);
				}
			}
		}
		// Runs after the branches above, so a query result replaces any adapter already set.
		if ("goto".equals(flag)) {
			// 另外一种调用类型，，,flag为goto
			// 设置当前页和总页数为1，即显示第一页
			iCurrentPage = 1;
			iTotalPage = 1;
			doSearch();
		}
	}

	/*
	 * 获取为一个多边形的外接正矩形
	 */
	private Envelope getExtent(final Polygon polygon) {
		// The polygon must have at least one point; the loop widens the bounds, e.g. points (2,5),
		// (4,1), (3,7) give the envelope (2,1)-(4,7).
		Point firstPoint = polygon.getPoint(0);
		double cMinx = firstPoint.getX(), cMiny = firstPoint.getY(), cMaxx = firstPoint
				.getX(), cMaxy = firstPoint.getY();

		for (int i = 1; i < polygon.getPointCount(); i++) {
			Point pt = polygon.getPoint(i);
			if (pt.getX() < cMinx)
				cMinx = pt.getX();

			if (pt.getX() > cMaxx)
				cMaxx = pt.getX();

			if (pt.getY() < cMiny)
				cMiny = pt.getY();

			if (pt.getY() > cMaxy)
				cMaxy = pt.getY();
		}

		return new Envelope(cMinx, cMiny, cMaxx, cMaxy);
	}

	// 进行查询
	private void doSearch() {
		// A request made while the tool is busy is skipped without showing the dialog.
		if (!_SearchTool.isBusy()) {
			progress = ProgressDialog.show(context, "查询", "正在进行查询,请稍等。。。");
			_SearchTool.doSearchForFeatures(_targetFeatureIdSet, iCurrentPage,
					onFeatureQuery);
		}

	}

	// 实现核心SearchTool.FeaturesQueryCallbackListener接口，实现查询回调
	private SearchTool.FeaturesQueryCallbackListener onFeatureQuery = new SearchTool.FeaturesQueryCallbackListener() {
		@Override
		public void onError(Throwable throwable) {
			// Closes the dialog from doSearch; the previous page stays displayed.
			progress.dismiss();
			Toast.makeText(SearchResultListActivity1.this, "实体查询异常，请检查网络并重试。", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCallback(FeatureSet featureSet) {
			_currentPgeFeatureSet = featureSet;
			if (_routeDataSet != null)
				_routeDataSet.setCurrentPgeFeatureSet(_currentPgeFeatureSet);

			// 以本页第一个结果作为当前焦点
			if (featureSet.getGraphics().length > 0) {
				// An empty page leaves the previous focus index unchanged.
				_currentFoucsGraphicIndex = (Integer) featureSet
						.getGraphics()[0]
						.getAttributeValue(SearchTool.KEY_GraphicIndexInGraphicAttr);
			}
			// 以下为更新视图
			SearchResultAdapter1 adapter;
			// A new adapter is built because the adapter holds the FeatureSet and focus index it
			// was given.
			if (_routeDataSet != null)
				adapter = new SearchResultAdapter1(SearchResultListActivity1.this,
						_currentPgeFeatureSet, _currentFoucsGraphicIndex,_routeDataSet);
			else
				adapter = new SearchResultAdapter1(SearchResultListActivity1.this,
						_currentPgeFeatureSet, _currentFoucsGraphicIndex);
			mListView.setAdapter(adapter);
			progress.dismiss();
		}
	};

	// 标题中的“查看地图”传递的返回消息
	public void onViewinMapClick(View view) {
		Return2Main(_currentFoucsGraphicIndex);
	}

	// 搜索结果列表的“返回”键按钮响应事件
	public void onSearchResultBackClick(View view) {
		Return2Main(_currentFoucsGraphicIndex);
	}

	/**
	 * Updates the focus first so the saved state carries the index just chosen.
	 */
	public void Return2Main(int currentFoucsGraphicIndex) {
		
		_currentFoucsGraphicIndex = currentFoucsGraphicIndex;
		
		Bundle bundle = null;
		// The same state keys onCreate reads are written back so the caller can reopen this list
		// at the same page.
		if ("nearby".equals(flag) || "search".equals(flag)) {
			bundle = new Bundle();
			bundle.putInt("totalpage", iTotalPage);
			bundle.putInt("currentpage", iCurrentPage);
			bundle.putString("keyword", sKeyWord);
			bundle.putInt("totalepage", iTotalPage);
			bundle.putInt("currentpage", iCurrentPage);
			bundle.putInt(SearchTool.KEY_CurrentFoucesGraphicIndex,
					_currentFoucsGraphicIndex);
			bundle.putSerializable(SearchTool.KEY_OIDSET, _targetFeatureIdSet);
			bundle.putSerializable(SearchTool.KEY_CurrentPgeFeatureSets, _currentPgeFeatureSet);

		}

		Intent intent = new Intent();
		// Nearby results return code 2 with the query point; search results return code 1.
		if ("nearby".equals(flag)) {
			bundle.putSerializable("point", queryPoint);
			intent.putExtras(bundle);
			setResult(2, intent);
		} else if ("search".equals(flag)) {
			// 当为搜索框搜索调出结果列表时，点击“查看地图”，则保存状态，并返回主界面
			intent.putExtras(bundle);
			setResult(1, intent);
		} else {
			// Without a search flag the route data set records the chosen index and returns code
			// 1; with neither, the activity just finishes with no result set.
			if (_routeDataSet != null) {
				_routeDataSet.putSearchResult(currentFoucsGraphicIndex);
				bundle = _routeDataSet.toBundle();
				intent.putExtras(bundle);
				setResult(1, intent);
			}
		}
		finish();
	}

	// 上啦刷新（这里表示下一页）
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// Paging runs 400 ms later, and onFooterRefreshComplete is called on both branches so the
		// footer stops refreshing.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 设置当前页加一
				iCurrentPage++;
				// With 3 pages on page 3, the counter becomes 4, fails the check, returns to 3 and
				// shows a toast.
				if (iCurrentPage <= iTotalPage) {
					doSearch();
				} else {
					// 防止页面号超过边界
					iCurrentPage--;
					Toast.makeText(context, "已经是最后一页了", Toast.LENGTH_SHORT)
							.show();
				}
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 400);
	}

	// 下拉刷新（这里表示上一页）
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 当前页减1
				iCurrentPage--;
				// On page 1 the counter drops to 0, fails the check and returns to 1.
				if (iCurrentPage > 0) {
					doSearch();
				} else {
					// 防止页面号小于1
					iCurrentPage++;
					Toast.makeText(context, "已经是第一页了", Toast.LENGTH_SHORT)
							.show();
				}
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ new Date().toLocaleString());
			}
		}, 400);
	}

	// 按下任意按键时，保存状态并返回主界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press, the back key included, ends the activity through Return2Main before the
		// default handling.
		Return2Main(_currentFoucsGraphicIndex);
		return super.onKeyDown(keyCode, event);
	}
}
