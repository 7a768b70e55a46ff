/*
 * Binds each Graphic of one result page to a list row showing its display name, address and
 * distance attributes, and shades the row whose stored graphic index equals the focus index light
 * gray. Tapping a row's top area hands that stored index back to the owning
 * SearchResultListActivity1 through Return2Main. Tapping its goto area, once a location is known,
 * builds a Bundle for RouteActivity, closes the list and starts the route screen from
 * StaticVar.mainActivity. The listeners read the row's graphic from the view tag set in getView.
 */
package com.welriza.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welriza.route.RouteActivity;
import com.welriza.util.StaticVar;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.jallelin.R;
import com.jallelin.SearchTool;

/*
 * 用于控制查询结果列表的显示内容
 */
public class SearchResultAdapter1 extends BaseAdapter {

	private LayoutInflater mInflater;
	private FeatureSet mData;
	private SearchResultListActivity1 searchResultListActivity1;
	/**
	 * Compared with each graphic's KEY_GraphicIndexInGraphicAttr value, not with the list
	 * position; fixed for the adapter's lifetime, so the activity builds a new adapter when focus
	 * changes.
	 */
	private int _currentFoucsGraphicIndex;
	/**
	 * Null when the three-argument constructor is used; its presence decides how the goto tap
	 * builds the route Bundle.
	 */
	private RouteActivity.RouteDataSet _routeDataSet;

	public SearchResultAdapter1(SearchResultListActivity1 context, FeatureSet data,
			int currentFoucsGraphicIndex) {
		mInflater = LayoutInflater.from(context);
		searchResultListActivity1 = context;
		mData = data;
		_currentFoucsGraphicIndex = currentFoucsGraphicIndex;

	}

	public SearchResultAdapter1(SearchResultListActivity1 context, FeatureSet data,
			int currentFoucsGraphicIndex, RouteActivity.RouteDataSet routeDataSet) {
		this(context, data, currentFoucsGraphicIndex);
		_routeDataSet = routeDataSet;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		// Rows map one-to-one onto the graphics array, so mData must be non-null.
		return mData.getGraphics().length;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled convertView keeps the texts and colors of its previous row, which is why
			// every field below is set on both branches.
			convertView = mInflater.inflate(R.layout.search_result_list_item,
					null);
		}

		// The position indexes the graphics array directly, so list order is FeatureSet order.
		final Graphic graphic = mData.getGraphics()[position];

		ViewItem viewItem = new ViewItem();

		viewItem.tv_search_result_item_name = (TextView) convertView
				.findViewById(R.id.tv_search_result_item_name);
		viewItem.tv_search_result_item_adrress = (TextView) convertView
				.findViewById(R.id.tv_search_result_item_adrress);
		viewItem.tv_search_result_item_length = (TextView) convertView
				.findViewById(R.id.tv_search_result_item_length);
		viewItem.tv_search_result_item_telephone = (TextView) convertView
				.findViewById(R.id.tv_search_result_item_telephone);

		viewItem.ll_search_result_item_goto = (LinearLayout) convertView
				.findViewById(R.id.ll_search_result_item_goto);
		// Both clickable areas carry the graphic as their tag so each listener resolves the row it
		// was last bound to.
		viewItem.ll_search_result_item_goto.setTag(graphic);

		viewItem.ll_search_result_item_top = (LinearLayout) convertView
				.findViewById(R.id.ll_search_result_item_top);
		viewItem.ll_search_result_item_top.setTag(graphic);

		// The display-name attribute must be present, since toString is called on it without a
		// null check.
		viewItem.tv_search_result_item_name.setText(graphic.getAttributeValue(
				SearchTool.getDisplayName()).toString());
		Object address = graphic.getAttributeValue(SearchTool.getAddrName());

		// The stored index must be an Integer; for example, with focus 3 a graphic whose index is
		// 3 gets LTGRAY on both areas and every other row gets WHITE.
		int graphicIndex = ((Integer) graphic
				.getAttributeValue(SearchTool.KEY_GraphicIndexInGraphicAttr)).intValue();
		if (graphicIndex != _currentFoucsGraphicIndex) {
			viewItem.ll_search_result_item_top
					.setBackgroundColor(Color.WHITE);
			viewItem.ll_search_result_item_goto
					.setBackgroundColor(Color.WHITE);
		} else {
			viewItem.ll_search_result_item_top
					.setBackgroundColor(Color.LTGRAY);
			viewItem.ll_search_result_item_goto
					.setBackgroundColor(Color.LTGRAY);
		}

		// A missing address becomes empty text.
		if (address != null) {
			viewItem.tv_search_result_item_adrress.setText(address.toString());
		} else {
			viewItem.tv_search_result_item_adrress.setText("");
		}
		Object len = graphic.getAttributeValue(SearchTool.getDistName());
		// Like the address, a null distance is cleared so a recycled row does not keep the old one.
		if (len != null) {
			viewItem.tv_search_result_item_length.setText(len.toString());
		} else {
			viewItem.tv_search_result_item_length.setText("");
		}

		// 点击视图自身，跳转到地图界面
		viewItem.ll_search_result_item_top
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Graphic graphic = (Graphic) v.getTag();
						// Sends the graphic's stored index, not the row position; Return2Main then
						// finishes the list activity.
						searchResultListActivity1.Return2Main(((Integer) graphic
								.getAttributeValue(SearchTool.KEY_GraphicIndexInGraphicAttr)).intValue());
					}
				});
		// 点击“去这儿”按钮，跳转到路径规划界面
		viewItem.ll_search_result_item_goto
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag() instanceof Graphic) {
							Graphic graphic = (Graphic) v.getTag();
							Bundle bundleRoute = null;
							// Without a located point the tap only shows a toast and the list
							// stays open.
							if(StaticVar.pointLocated == null) {
								Toast.makeText(searchResultListActivity1, "没有获取到当前位置，请先定位！", Toast.LENGTH_LONG).show();
								return;
							}
							if (_routeDataSet != null) {
								// The chosen graphic is stored in the route data set before it is
								// serialized, so RouteActivity receives it inside toBundle's
								// output.
								_routeDataSet.setFitchPointGraphic(graphic);
								bundleRoute = _routeDataSet.toBundle();
							} else {
								bundleRoute = new Bundle();
								// Flag "nearby" becomes "nearby_goto" and "search" becomes
								// "search_goto"; any other flag puts no flag entry, only the
								// graphic.
								if (searchResultListActivity1.flag.equals("nearby")) 
									bundleRoute.putString("flag", "nearby_goto");
								else if ("search".equals(searchResultListActivity1.flag))
									bundleRoute.putString("flag", "search_goto");
								bundleRoute.putSerializable("graphic", graphic);
							}
							Intent intentFromMap = new Intent(
									searchResultListActivity1, RouteActivity.class);
							intentFromMap.putExtras(bundleRoute);
							// The list is finished and the route screen is started from the main
							// activity with request code 1, so the route result returns to the
							// main activity.
							searchResultListActivity1.finish();

							StaticVar.mainActivity
									.startActivityForResult(intentFromMap, 1);
						}

					}
				});
		// The convertView tag holds the freshly looked-up views for this row.
		convertView.setTag(viewItem);
		return convertView;
	}

	/**
	 * Holds the row's views found in getView.
	 */
	public final class ViewItem {
		public TextView tv_search_result_item_name;
		public TextView tv_search_result_item_adrress;
		public TextView tv_search_result_item_telephone;
		public TextView tv_search_result_item_length;

		public LinearLayout ll_search_result_item_goto;

		public LinearLayout ll_search_result_item_top;
	}
}
