/*
 * Shows the directions passed in as a list of Graphics under the "directions" extra and returns
 * the one the user taps. onCreate numbers each row from 1 using the graphic's "text" attribute and
 * keeps the Graphic in the row map. The item listener reads the Graphic back and finishes with
 * result 6 and a "graphic" extra. Leaving by the back button or by any key finishes with result 3
 * and no data.
 */
package com.welriza.route;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.esri.core.map.Graphic;
import com.jallelin.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteResultListActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_result_list_activity);
        
        Intent intent = this.getIntent();
        @SuppressWarnings("unchecked")
		ArrayList<Graphic> listDirections = (ArrayList<Graphic>)intent.getExtras().getSerializable("directions");
        
        ListView listView = (ListView)findViewById(R.id.lv_listview_navresult_route);  
        
        //新建List
        ArrayList<HashMap<String, Object>> listViewData = new ArrayList<HashMap<String, Object>>();
        
        for(int i=0;i<listDirections.size();i++)
        {
        	Graphic graphic = listDirections.get(i);
        	//新建Map
	        HashMap<String, Object> map = new HashMap<String, Object>();
	        //将图标、路段和说明文字写进map
			map.put("img", R.drawable.main_icon_route);
			// The graphic rides along in the row map without being bound to a view, so the click
			// handler can read it back. Numbering starts at 1, so the third graphic shows as "3."
			// followed by its text.
			map.put("graphic", graphic);
			map.put("text", (i+1)+"."+graphic.getAttributeValue("text").toString());			
			listViewData.add(map);          
        }
        
        SimpleAdapter saImageItems = new SimpleAdapter(this, 
        		listViewData,
                R.layout.route_result_list_item,     
                new String[] {"img", "text"},        
                new int[] {R.id.iv_image, R.id.tv_text}  
        		);
        
        //添加并且显示
        listView.setAdapter(saImageItems);
        
        //添加ListView处理
        listView.setOnItemClickListener(new ItemClickListener()); 
    }
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){       
    	// Any key, not only back, ends here with result 3 before the default handling runs.
    	this.setResult(3, null);
        finish();
        return super.onKeyDown(keyCode, event);   
    }
    
    public void onBackClick(View v)
    {
    	this.setResult(3, null);
        finish();
    }
    //ListView监听器类
    class ItemClickListener implements AdapterView.OnItemClickListener{
	     @Override
	     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        // SimpleAdapter returns the row map built in onCreate, so its "graphic" entry is this
	        // row's direction.
	        HashMap<Object, Object> item = (HashMap<Object, Object>) parent.getItemAtPosition(position);
	        //取出所选Item对应的路段
	        Graphic graphic = (Graphic)item.get("graphic");
	        
	        Intent intentResult = new Intent();
	        intentResult.putExtra("graphic", graphic);//传递值
	        setResult(6,intentResult);
	        finish();
	     }
    }
}
