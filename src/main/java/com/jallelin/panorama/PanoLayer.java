/*
 * A graphics layer that loads panorama points from a JSON asset, adding one marker per entry with
 * a symbol chosen by its type, and reports the name, url and type of a tapped marker to a
 * listener. LoadDefaultDataFromAssets reads the file, widens the map extent to cover every point,
 * takes over the map's single-tap listener and adds the layer. unLoadListener restores the
 * previous listener and removes the layer, so it must follow a load that reached the listener
 * step.
 */
package com.jallelin.panorama;

import android.content.Context;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.jallelin.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanoLayer extends GraphicsLayer {
	/** keys of json **/
	private static final String KEY_Type 	="type";
	private static final String KEY_NAME ="name";
	private static final String KEY_URL 	="url";

	/** 请创建以下keys和typeKeys中的节点 **/
	public static String[] typeKeys ={"air","indoor","sight","street"};
	public static String[] typeName ={"空中全景","室内全景","风景区","街景"};
	public static int[]  typeIconId  ={R.drawable.ic_top,R.drawable.ic_low,R.drawable.ic_mid,R.drawable.ic_high};

	public interface OnPanoSelect {
		void PanoSelect(Object name,Object url,Object type);
	}

	private OnSingleTapListener _oldListener;
	private MapView _map;

	/** 加载全景数据 **/
	public void LoadDefaultDataFromAssets(Context context,MapView map,OnPanoSelect listener) {
		try {
			// The envelope starts as the current map extent and grows to include each point, so
			// the final setExtent shows both.
			Envelope env =new Envelope();
			map.getExtent().queryEnvelope(env);

			// Loading JSON file
			InputStream is = context.getAssets().open("panodatas.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			String dataStr = new String(buffer, "utf-8");
			is.close();

			// parase json
			try{

				JSONObject alldata = new JSONObject(dataStr);

				Symbol[] typeSmbs =new Symbol[4];
				typeSmbs[0]    =new PictureMarkerSymbol(context.getResources().getDrawable(R.drawable.ic_top));
				typeSmbs[1]		=new PictureMarkerSymbol(context.getResources().getDrawable(R.drawable.ic_low));
				typeSmbs[2]		=new PictureMarkerSymbol(context.getResources().getDrawable(R.drawable.ic_mid));
				typeSmbs[3]		=new PictureMarkerSymbol(context.getResources().getDrawable(R.drawable.ic_high));

				ArrayList<Graphic> datas=new ArrayList<Graphic>();
				for(int ikey=0;ikey<typeKeys.length;ikey++){
					// One list is reused for each type and cleared first, so each addGraphics call
					// adds only that type's points.
					datas.clear();

					JSONArray tts = alldata.getJSONArray(typeKeys[ikey]);
					for(int i=0; i<tts.length(); i++){
						JSONObject data = (JSONObject)tts.get(i);
						HashMap<String, Object> attr = new HashMap<String, Object>();
						attr.put(KEY_NAME, data.getString(KEY_NAME));
						attr.put(KEY_URL, data.getString(KEY_URL));
						attr.put(KEY_Type, typeKeys[ikey]);

						// Each entry needs numeric "log" and "lat" values, used as x and y.
						double x = data.getDouble("log");
						double y = data.getDouble("lat");
						if(env.getXMin()>x) env.setXMin(x);
						if(env.getXMax()<x) env.setXMax(x);
						if(env.getYMin()>y) env.setYMin(y);
						if(env.getYMax()<y) env.setYMax(y);

						Graphic g = new Graphic(new Point(x,y), typeSmbs[ikey], attr);
						datas.add(g);
					}

					if(datas.size() > 0) {
						addGraphics(datas.toArray(new Graphic[0]));
					}

				}
			}
			catch (JSONException e) {
				Toast.makeText(context, "解析配置内容失败", Toast.LENGTH_LONG).show();
			}

			// register listener
			_onPanoSelect = listener;
			_oldListener = map.getOnSingleTapListener();
			_map=map;
			_map.setOnSingleTapListener(_onSingleTapListener);

			map.addLayer(this);
			map.setExtent(env);
		}catch (IOException ex) {
			Toast.makeText(context, "加载默认全景配置内容失败", Toast.LENGTH_LONG).show();
		}
	}
	public void unLoadListener(){
		// _map is set only by a load that reached registration; before that it is null.
		_map.setOnSingleTapListener(_oldListener);
		_map.removeLayer(this);
	}

	private OnPanoSelect _onPanoSelect;
	private OnSingleTapListener _onSingleTapListener = new OnSingleTapListener() {
		@Override
		public void onSingleTap(float x, float y) {
			// Looks within 25 pixels of the tap and returns at most one graphic.
			int[] graphicids = getGraphicIDs(x, y, 25, 1);// only get one graphic
			if (graphicids.length > 0) {
				Graphic g = getGraphic(graphicids[0]);
				if(_onPanoSelect!=null){
					_onPanoSelect.PanoSelect(g.getAttributeValue(KEY_NAME),
							g.getAttributeValue(KEY_URL),
							g.getAttributeValue(KEY_Type));
				}
			}
		}
	};
}
