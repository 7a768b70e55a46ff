/*
 * A search screen where the user types a keyword and picks a result to use as a route start or end
 * point. onCreate reads the caller's extras ("flag", the display-name key and "point") to decide
 * start versus end, then wires the input box, the keyboard search key and the result list.
 * doSearch shows a progress dialog and hands the trimmed keyword to SearchTool with
 * _onFeaturesQuery, which fills the list and keeps the FeatureSet for row clicks. Every exit
 * finishes with result code 7 and an Intent whose "code" extra tells the caller what happened: 0
 * or 1 for a picked start or end, -1 for map or my-location, and -2 for back.
 */
package com.welriza.route;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.welriza.util.StaticVar;
import com.esri.core.geometry.Point;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.jallelin.R;
import com.jallelin.SearchTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索界面，在该界面，用户可以输入搜索内容，进行搜索，并得到搜索结果
 * 如果是起点输入，没有搜索到结果，可以返回一个起点。
 * 该界面可以返回地图的新添加起点，或直接回到主界面
 */
public class RouteSearchActivity extends Activity {
	/**
	 * Created at the end of onCreate and reused by doSearch for every query.
	 */
	SearchTool _SearchTool = null;
	// 查询到的结果
	private FeatureSet mSearchResultData = null;
	private EditText et_route_search_input;// 搜索输入框
	private TextView tv_route_search_btn;// 搜索按钮
	private ImageView iv_route_search_clean;// 搜索输入框清理按钮
	private ListView lv_route_search_result;// 搜索结果列表框
	private Context context;// 上下文对象
	final Handler mHandler = new Handler();
	private ProgressDialog progress;// 查询中的进度条显示
	private Bundle bundle;
	/**
	 * Set in onCreate to 起点 only when the caller's flag is 输入起点...; any other or missing flag
	 * means 终点.
	 */
	private String sStartOrEndFlag;//判断输入的是起点还是终点
	/**
	 * Display name the caller passed in; it is sent back next to point1 whenever point1 is set.
	 */
	private String nameString;
	/**
	 * Point from the caller's "point" extra, read the same way in both branches; onUseMyLocate may
	 * replace it with the located position.
	 */
	private Point point1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_search_activity);
		context = this;
		// 初始化控件变量
		iv_route_search_clean = (ImageView) findViewById(R.id.iv_route_search_clean);
		tv_route_search_btn = (TextView) findViewById(R.id.tv_route_search_btn);
		et_route_search_input = (EditText) findViewById(R.id.et_route_search_input);
		lv_route_search_result = (ListView) findViewById(R.id.lv_route_search_result);
		//如果搜索输入框内容改变：1、输入内容后，搜索清理按钮和搜索按钮显示;2、搜索输入内容清空，活的光标，搜索清理按钮和搜索按钮隐藏;
		et_route_search_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//当搜索内容改变，判断如果是显示文本内容为空，即搜索输入文本框无内容，则将搜索按钮和清理按钮隐藏。
				if (!et_route_search_input.getText().toString().equals("")) {
					tv_route_search_btn.setVisibility(View.VISIBLE);
					iv_route_search_clean.setVisibility(View.VISIBLE);
				} else {
					tv_route_search_btn.setVisibility(View.INVISIBLE);
					iv_route_search_clean.setVisibility(View.INVISIBLE);
				}
			}
		});
		//搜索框回车键，作为搜索响应事件
		et_route_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				//如果是右下角回车按钮点击，则进行搜索
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					//搜索时，隐藏输入法
					((InputMethodManager) et_route_search_input.getContext().
                                    getSystemService(Context.INPUT_METHOD_SERVICE)).
                                    hideSoftInputFromWindow( getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
					//进行搜索
					doSearch();
				}
				// Returning false leaves the event unconsumed, so the keyboard's default handling
				// still runs.
				return false;
			}
		});
		//搜索结果列表框项 单击事件， 从搜索到的结果中选取一项，返回软件主页面，
		//并将此搜索结果点的信息（名字，Point，起点或终点标识）传回到软件主页面，以便业务操作，
		lv_route_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//取到点图形
				Graphic aGraphic = mSearchResultData.getGraphics()[position];
				//取得点的基础 信息
				Point aPoint = (Point) aGraphic.getGeometry();
				if (aPoint != null) {
					Intent intent=new Intent();
					// The picked name goes under the same display-name key that the caller uses
					// for its own extras.
					intent.putExtra(SearchTool.getDisplayName(), aGraphic.getAttributeValue(SearchTool.getDisplayName()).toString());
					intent.putExtra("point", aPoint);
					// The caller's earlier point and name travel back as name1/point1 so they sit
					// beside the new pick.
					if(point1!=null){
						intent.putExtra("name1", nameString);
						intent.putExtra("point1", point1);
					}
					// code 0 marks a picked start and 1 a picked end.
					if (sStartOrEndFlag.equals("起点")) {
						intent.putExtra("code", 0);
					} else {
						intent.putExtra("code", 1);
					}
					intent.putExtra("flag","selectpoint");
					setResult(7, intent);
					finish();
				}
			}
		});
		
		Intent intent = getIntent();
		Bundle b =intent.getExtras();
		bundle = b;
		String s = b.getString("flag");
		nameString=b.getString(SearchTool.getDisplayName());
		//判断用户输入的是起点还是终点,并设置起点。
		if ("输入起点...".equals(s)) {
			sStartOrEndFlag = "起点";
			point1 = (Point)b.getSerializable("point");
		} else {
			sStartOrEndFlag = "终点";
			point1 = (Point)b.getSerializable("point");
		}
		// With no flag the hint keeps its layout default and the mode falls to 终点.
		if (s != null)
			et_route_search_input.setHint(s);
		_SearchTool = new SearchTool();
	}
	
	/**执行搜索
	 */
	private void doSearch() {
		//搜索时进度条
		progress = ProgressDialog.show(context, "查询", "正在进行查询,请稍等。。。");
		//得到搜索关键字
		String keywords=et_route_search_input.getText().toString().trim();
		// 执行表features(图形)数据的查询
		_SearchTool.doSearchForFeatures(keywords,null,null,_onFeaturesQuery);
    }
	
	/**
	 * 监听查询结果
	 */
    private SearchTool.FeaturesQueryCallbackListener _onFeaturesQuery = new SearchTool.FeaturesQueryCallbackListener() {
        //查询结果列表项id，绑定到 路径规划搜索结果显示列表项的 <TextView>
    	private int[] _labId = new int[] {R.id.tv_route_search_result_item};

    	//查询出错
    	public void onError(Throwable throwable) {
    		// Closes the dialog opened by doSearch before telling the user the query failed.
    		progress.dismiss();
    		Toast.makeText(context, "查询结果错误！", Toast.LENGTH_LONG).show();
    	}

		//查询成功
    	public void onCallback(FeatureSet featureSet) {
    		// On no results the old adapter and mSearchResultData stay in place, so the rows still
    		// shown keep mapping to the right graphics.
    		if(featureSet==null||featureSet.getGraphics().length==0){
    			progress.dismiss();
    			Toast.makeText(context, "没有查询到结果！", Toast.LENGTH_LONG).show();
    		}
    		else{		
	    		// Stored before the adapter is set so that row clicks index into this set.
	    		mSearchResultData = featureSet;
	    		//地图点表现形式 列表 
	    		ArrayList<Map<String, Object>> SearchResultData = new ArrayList<Map<String, Object>>();
	    		//将查询到的点，拿出点名称，放入到列表中，
	    		for (Graphic aGraphic : featureSet.getGraphics()) {
	    			Map<String, Object> curGra = new HashMap<String, Object>();

	    			// Each row map copies the display name and the graphic index attribute, but
	    			// only the display name is bound to the row's TextView.
	    			curGra.put(SearchTool.getDisplayName(), aGraphic.getAttributeValue(SearchTool.getDisplayName()));
	    			curGra.put(SearchTool.KEY_GraphicIndexInGraphicAttr, aGraphic.getAttributeValue(SearchTool.KEY_GraphicIndexInGraphicAttr));
					SearchResultData.add(curGra);
				}				
	    		//列表项中显示的字段
		    	String []from =  new String[]{SearchTool.getDisplayName()};
		    	//创建适配器
		        SimpleAdapter listAdapter=new SimpleAdapter(RouteSearchActivity.this,SearchResultData
		        		,R.layout.route_search_result_item
		        		,from
		        		,_labId);
		        //为ListView 添加适配器
		        lv_route_search_result.setAdapter(listAdapter);
		        // Dismissed only after the adapter is in place, so the dialog covers the whole
		        // refresh.
		        progress.dismiss();		
    		}
    	}
    };
    
    //查询结果
	FeatureSet results = null;

    /**
     * 从地图点选按钮，点击中监听，将选择文字，Point，点名称等信息 传回给软件主界面，以静获得业务操作
     *
     * @param v
     */
    public void onSelectPointFromMap(View v) {
    	Bundle b = new Bundle();
		// Returns 起点 or 终点 rather than the caller's prompt text, with code -1 so the caller knows
		// a map selection is wanted.
		b.putString("flag",sStartOrEndFlag);
    	Intent intent=new Intent();
    	//如果已有点，则一并传回
		if(point1!=null){
			// The point and name are added only when the caller supplied a point.
			b.putSerializable("point", point1);
			b.putString(SearchTool.getDisplayName(), nameString);
		}
		b.putInt("code", -1);
		intent.putExtras(b);
    	setResult(7, intent);
        finish();
    }
    
    /**
     * 起点输入框。从我的位置按钮被点击，点击中监听，将选择文字，Point，点名称等信息 传回给软件主界面，以静获得业务操作
     *
     * @param v
     */
    public void onUseMyLocate(View v) {
    	// StaticVar.pointLocated is written by RouteSelectActivity's location listener on its
    	// first fix; until then this shows the GPS toast and stays open.
    	if (StaticVar.pointLocated == null)
    		Toast.makeText(getApplicationContext(), "没有获取当前位置，GPS是否工作正常？", Toast.LENGTH_LONG ).show();
    	else{
    		// Replaces the caller's point with the located one, but the name sent back is still
    		// the caller's nameString.
    		point1 = StaticVar.pointLocated;
    		Bundle b = new Bundle();
    		b.putString("flag",sStartOrEndFlag);
    		Intent intent=new Intent();
    		if(point1!=null){
    			b.putSerializable("point", point1);
    			b.putString(SearchTool.getDisplayName(), nameString);
    		}
			b.putInt("code", -1);
			intent.putExtras(b);
			setResult(7, intent);
    		finish();
    	}
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned data is passed straight on, with result code 0 for a start and 1 for an
		// end; a null Intent leaves this screen open. requestCode is not checked.
		if(data!=null){
			//判断是起点还是终点，传回起点还是终点开始查找路径
			if (sStartOrEndFlag.equals("起点")) {
				setResult(0, data);
			} else {
				setResult(1, data);
			}
			finish();
		}
	}
	
	/**
	 * 搜索按钮的点击监听，进行搜索，
	 */
	public void onSearchClick(View v) {
		//如果搜索框为空
		if (et_route_search_input.getText().toString().trim().equals("")) {
			// Trimmed first, so input of only spaces also shows this toast.
			Toast.makeText(context, "请输入查询关键字！", Toast.LENGTH_LONG).show();
		} else {
			//搜索时，隐藏输入法
			((InputMethodManager) et_route_search_input.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow( getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
			//执行搜索
			doSearch();
		}
	}
	
	/**
	 * Back returns code -2 and copies all of the caller's original extras, so the caller gets its
	 * own flag, name and point back unchanged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按下返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent();
			intent.putExtra("code", -2);
			intent.putExtras(bundle);
			setResult(7, intent);
			finish();
		}
		// Other keys fall through to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 *返回键监听 
	 *
	 * @param v
	 */
	public void onRouteSearchBackClick(View v) {
		// Same result as the hardware back key in onKeyDown.
		Intent intent=new Intent();
		intent.putExtra("code", -2);
		intent.putExtras(bundle);
		setResult(7, intent);
		finish();
	}
}
