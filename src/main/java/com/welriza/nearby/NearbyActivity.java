/*
 * Lets the user start a nearby search around a point by tapping a hot category on one of two
 * swipeable grid pages, by tapping a big or sub class in the category list, or by entering a
 * keyword in NearbySearchActivity. Each entry point sets one of sKeyWord or sClassCode, clears the
 * other and calls doSearch, which shows a progress dialog and asks SearchTool for matching object
 * IDs within the current radius. onFinish then requests the first page of features and returns
 * them to the caller with result code 2 before finishing. Every error or empty-result path
 * dismisses the dialog and shows a toast instead.
 */
package com.welriza.nearby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.welriza.util.StaticVar;
import com.esri.core.geometry.Point;
import com.esri.core.map.FeatureSet;
import com.jallelin.R;
import com.jallelin.SearchTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 周边查询界面
 * 
 * */
public class NearbyActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener {
	/**
	 * Created at the end of onCreate; doSearch and the first-page feature query in onFinish both
	 * go through this one instance.
	 */
	private SearchTool _searchTool;
	private ListView mListView;							//类型列表控件
	private Spinner _spi_searchRadio;					//查询范围控件
	/**
	 * Comes from the "point" extra, or from StaticVar.pointLocated when that extra is absent; it
	 * is also forwarded to NearbySearchActivity and put back into the result bundle.
	 */
	private Point pointQuery;							//查询位置
	/**
	 * Each doSearch shows a new dialog here, and the callbacks in onFinish dismiss it on every
	 * outcome.
	 */
	private ProgressDialog progress;					//查询提示框
	private Context context;							//本上下文

	public String sKeyWord;								//文本查询关键词
	/**
	 * Public because NearbyTypeListAdapter writes it, together with sKeyWord, before it calls
	 * doSearch.
	 */
	public NearByStatics.ClassItem sClassCode;			//分类查询关键词

	/**
	 * Must equal the number of grid pages built in initViewpager and the number of dots in the ll
	 * layout; setCurView and setCurDot use it as their upper bound.
	 */
	private static final int pagNum=2;					//分页的数目
	private ViewPager nearby_viewpager;					//分页管理控件
	private List<View> nearby_viewpager_views;			//分页的视图容器
	private ViewPagerAdapter vpAdapter;					//分页的适配器
	/**
	 * Index of the dot that is currently disabled, which marks the page being shown.
	 */
	private int currentIndex=0;							//当前分页
	private ImageView[] dots;							//导航点数组(下面的小点)
	private GridView gridview1,gridview2;
	
	/**
	 * Set in onFinish.onCallback before the feature query and read back when the result bundle is
	 * packed.
	 */
	private int iTotalPage;								//总共页码
	private SearchTool.FeatureIDSet _featureIdSet;		//模糊查询结果ObjetIDs

	/**
	 * Read from the "flag" extra; onKeyDown and onReturnClick use it to pick the result code.
	 */
	private String flag;								//启动标识
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_activity);
	
		mListView = (ListView) findViewById(R.id.lv_nearby_list);

		// The spinner is looked up inside the title bar view rather than directly from the
		// activity layout.
		_spi_searchRadio = (Spinner) findViewById(R.id.nearby_titleBar)
				.findViewById(R.id.sp_radiodist);
		SpinnerAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice,
				SearchTool.getSearchRadioStrs());
		_spi_searchRadio.setAdapter(adapter);
		// Shows the radius index held by SearchTool's static state, so the previous choice is kept
		// across openings; false turns off the selection animation.
		_spi_searchRadio.setSelection(SearchTool.getCurrentSearchRadioIndex(),
				false);
		// _onRadioSelection is a field initializer, so it already exists when onCreate runs.
		_spi_searchRadio.setOnItemSelectedListener(_onRadioSelection);

		initViewpager();
		initListView();

		//获取定位点数据
		Intent intent = getIntent();
		// The extra is read as Serializable and cast to Point; a missing extra gives null and
		// triggers the fallback below.
		pointQuery=(Point)intent.getSerializableExtra("point");
		if(pointQuery==null){
			pointQuery = StaticVar.pointLocated;	//最新定位点
		}
		flag=this.getIntent().getExtras().getString("flag");
		context = this;
		_searchTool = new SearchTool();
	}

	/**
	 * 初始化分类列表
	 * */
	private void initListView() {
		NearbyTypeListAdapter mAdapter = new NearbyTypeListAdapter(this,NearByStatics.getItems());
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 初始化滑动分页
	 * */
	@SuppressLint("InflateParams") private void initViewpager() {
		LayoutInflater inflater=getLayoutInflater();
		gridview1 = (GridView) inflater.inflate(R.layout.nearby_gridview1, null);
		gridview2 = (GridView) inflater.inflate(R.layout.nearby_gridview2, null);
		GridView[] grids=new GridView[] {gridview1,gridview2};
		// iitem is not reset per page, so the hot items flow on from page to page. With 10 hot
		// items, page 1 gets items 0 to 7 and page 2 gets items 8 and 9; with more than 16, only
		// the first 16 are shown.
		int gridSize=8,iitem=0;	//每页热点的数目
		HashMap<String, Object> map;				//临时的
		ArrayList<HashMap<String, Object>> gridviewData;
		ArrayList<NearByStatics.ClassItem> gridItems;
		NearByStatics.HotItem[] hotItems=NearByStatics.HotItems;
		
		for (int ig = 0; ig < grids.length; ig++) {
			GridView gridview=grids[ig];
			gridviewData= new ArrayList<HashMap<String, Object>>(gridSize);
			gridItems=new ArrayList<NearByStatics.ClassItem>(gridSize);
			// Stops at eight cells per page or when the hot items run out, whichever comes first.
			for (int i = 0; i < gridSize && iitem<hotItems.length; i++,iitem++) {
				map = new HashMap<String, Object>();
				map.put("grid_img", hotItems[iitem].IconID);
				map.put("grid_text", hotItems[iitem].Title);
				gridviewData.add(map);
				gridItems.add(hotItems[iitem]);
			}
			SimpleAdapter saImageItems = new SimpleAdapter(this,
					gridviewData,// 数据来源
					R.layout.nearby_gridview_item,
					new String[] { "grid_img", "grid_text" },
					new int[] { R.id.grid_img, R.id.grid_text });
			// Each page gets its own item list, so the click position indexes that page's items,
			// not the whole hot item array.
			gridview.setOnItemClickListener(new ItemClickListener(gridItems));// 添加监听  
			gridview.setAdapter(saImageItems);
		}
		
		nearby_viewpager_views=new ArrayList<View>();
		nearby_viewpager_views.add(gridview1);
		nearby_viewpager_views.add(gridview2);
		nearby_viewpager=(ViewPager)findViewById(R.id.nearby_viewpager);
		vpAdapter = new ViewPagerAdapter(nearby_viewpager_views);
		nearby_viewpager.setAdapter(vpAdapter);
		nearby_viewpager.setOnPageChangeListener(this);
		// Runs after the pager is set up; it selects dot 0 to match the initial page.
		initDots();
	}
	
	/**
	 * Maps a click on a grid cell to the ClassItem shown in it and starts a category search.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{
		private ArrayList<NearByStatics.ClassItem> _gridItems;
		public ItemClickListener(ArrayList<NearByStatics.ClassItem> gridItems){
			_gridItems=gridItems;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			sKeyWord=null;
			// A hot item is stored as the class code, and the keyword is cleared so that only the
			// category is searched.
			sClassCode=_gridItems.get(position);
			doSearch();
		}  
	}
	
	/**
	 * 点击查询按钮事件
	 * @param v
	 */
	public void onNearbySearchClick(View v){
		Intent nearbySearchActivity = new Intent(NearbyActivity.this,
				NearbySearchActivity.class);
		nearbySearchActivity.putExtra("point", pointQuery);
		// onActivityResult branches on the result code only, so request code 1 is never checked.
		startActivityForResult(nearbySearchActivity, 1);
	}

	/** 设置当前view
	 * @param position
	 */
	private void setCurView(int position){         
		// Ignores indexes outside 0 to pagNum - 1.
		if (position < 0 || position >= pagNum) {  
			return;  
		}  
		nearby_viewpager.setCurrentItem(position);  
	}
	
	/** 设置当前的点状视图
	 * @param position
	 */
	private void  setCurDot(int position){         
		// Also skips the dot that is already current. Moving from page 0 to 1 disables dots[1],
		// re-enables dots[0] and sets currentIndex to 1.
		if (position < 0 || position > pagNum - 1 || currentIndex == position) {  
			return;  
		}  
		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = position;  
	}

	/**初始化导航点数组
	 * 
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		dots=new ImageView[pagNum];
		for (int i = 0; i < pagNum; i++) {
			// The dots are the first pagNum children of ll; the tag holds the page index that
			// onClick reads.
			dots[i] = (ImageView)ll.getChildAt(i);
			dots[i].setEnabled(true);//都设为灰色  
			dots[i].setTag(i);//设置位置tag，方便取出与当前位置对应
		}
		currentIndex =0;
		// A disabled dot marks the current page, while enabled dots show as grey.
		dots[currentIndex].setEnabled(false);		
	}

	/**
	 * 开始查询
	 * */
	public void doSearch() {
		// The dialog is shown before the asynchronous query starts and stays up until one of the
		// onFinish callbacks dismisses it.
		progress = ProgressDialog.show(NearbyActivity.this, "查询", "正在进行查询,请稍等。。。");
		// Searches inside a buffer of the current radius around pointQuery; both keyword and class
		// code are passed, and one of them is null.
		_searchTool.doSearchForFeatureIDSet(sKeyWord, sClassCode,SearchTool.CreatQueryBuff(pointQuery,SearchTool.getCurrentSearchRadio()), onFinish);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	}

	@Override
	public void onPageSelected(int position) {	
		// Keeps the dots in step when the user swipes between pages.
		setCurDot(position);  
	}

	@Override
	public void onClick(View v) {
		// The tag is the page index that initDots put on each dot.
		int position = (Integer)v.getTag();  
		setCurView(position);  
		setCurDot(position); 
	}

	/**
	 * 查询范围改变事件
	 * */
	private AdapterView.OnItemSelectedListener _onRadioSelection = new AdapterView.OnItemSelectedListener() {
		@SuppressWarnings("rawtypes")
		@Override
		public void onItemSelected(AdapterView parent, View view, int pos,
				long id) {
			// Stores the chosen label string rather than its position; SearchTool keeps it as the
			// current radius.
			SearchTool.SetCurrentSearchRadio(SearchTool.getSearchRadioStrs()[pos]);
		}
		@SuppressWarnings("rawtypes")
		@Override
		public void onNothingSelected(AdapterView parent) {
		}

	};

	/** 重载 OnActivityResult接收查询数据回调响应
	 * @param requestCode 请求码，启动的时候所传入
	 * @param resultCode	请求后返回的类型码
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 100 comes from NearbySearchActivity with a "keyword" extra; 20 is its back button;
		// 30 needs no action either.
		switch (resultCode) {
		case 100:
			if(data !=null){
				Bundle bundle=data.getExtras();	//从Intent 获取Bundle
				if(bundle !=null){
					sKeyWord=bundle.getString("keyword");	//获取查询关键词
					// Clearing the class code turns the next doSearch into a keyword-only search.
					sClassCode=null;
					if(sKeyWord!=null){
						doSearch();
					}
				}
			}
			break;
		case 20:
			//返回
			break;
		case 30:
			break;
		}
	}

	//查询ObjectIDs回调
	private SearchTool.ObjectIDsCallbackListener onFinish = new SearchTool.ObjectIDsCallbackListener(){
		 //查询事件的回调函数
		private SearchTool.FeaturesQueryCallbackListener _onFeatureQueryed=new SearchTool.FeaturesQueryCallbackListener() {
			@Override
			public void onError(Throwable error) {
				progress.dismiss();
				Toast.makeText(context, "实体查询错误！请检查您的网络", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCallback(FeatureSet featureSet) {
				//查询到第一页的要素,将查询结果打包
				Bundle bundle = new Bundle();
				bundle.putInt("totalpage", iTotalPage);
				bundle.putInt("currentpage", 1);
				bundle.putString("keyword", sKeyWord);
				bundle.putString("flag", "nearby");
				// Reads the index attribute of the first graphic on the page so the caller knows
				// which graphic to focus.
				bundle.putInt(SearchTool.KEY_CurrentFoucesGraphicIndex, (Integer)featureSet.getGraphics()[0].getAttributeValue(SearchTool.KEY_GraphicIndexInGraphicAttr));
				bundle.putSerializable(SearchTool.KEY_OIDSET, _featureIdSet);
				bundle.putSerializable(SearchTool.KEY_CurrentPgeFeatureSets, featureSet);
				bundle.putSerializable("point", pointQuery);
				// The bundle carries the ID set, page count and page 1 features, so the caller can
				// page further without searching again; result code 2 is then set for the caller.
				Intent intentResult = new Intent();
				intentResult.putExtras(bundle);
				//将查询结果返回给启动的界面
				setResult(2, intentResult);

				progress.dismiss();
				finish();
			}
		
		};
		@Override
		public void onError(Throwable error) {
			progress.dismiss();
			Toast.makeText(context, "查询错误！请检查您的网络", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCallback(SearchTool.FeatureIDSet featureIdSet) {
			// A null set or an empty ID array ends the search with a toast, and no feature query
			// is sent.
			if(featureIdSet!=null&&featureIdSet.getIDs().length!=0){
				_featureIdSet =featureIdSet; //保存featureIDSet
				// 设置查询结果的总页数
				iTotalPage = SearchTool.getTotalPage(_featureIdSet.getIDs().length);
				// On zero pages the dialog is dismissed and no feature query is made.
				if (iTotalPage == 0) {
					progress.dismiss();
					Toast.makeText(context, "没有搜索到结果！", Toast.LENGTH_LONG).show();
					return;
				}
				// 设置当前的查询结果的显示页面为第一页
				_searchTool.doSearchForFeatures(featureIdSet, 1, _onFeatureQueryed);
			}else{
				progress.dismiss();
				Toast.makeText(context, "没有查询到结果！", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 按下back键，若由哪一个界面启动则返回哪一个界面
	 * @param keyCode 按键码
	 * @param event 按键事件
	 * @return 是否已处理该事件
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns 2 for flag "nearby", 1 for "search" and 0 with no flag. With any other flag
		// no result is set here, and the key falls through to the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag != null) {
				if (flag.equals("nearby")) {
					setResult(2, null);
					finish();
				} else if (flag.equals("search")) {
					setResult(1, null);
					finish();
				}
			} else {
				setResult(0, null);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 点击返回按钮事件
	 * @param v
	 */
	public void onReturnClick(View v){
		// Uses the same flag-to-result mapping as the back key; with any other flag value the
		// activity stays open.
		if (flag != null) {
			if (flag.equals("nearby")) {
				setResult(2, null);
				finish();
			} else if (flag.equals("search")) {
				setResult(1, null);
				finish();
			}
		} else {
			setResult(0, null);
			finish();
		}
	}
}
