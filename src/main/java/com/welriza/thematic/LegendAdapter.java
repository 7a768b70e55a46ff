/*
 * Binds a list of legend rows, each a map, to the thematic_legend layout for a list view. Each map
 * gives a label under "text", a kind under "type" and a colour under "color". getView reads all
 * three by position, and getCount follows the list's size.
 */
package com.welriza.thematic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallelin.MainActivity;
import com.jallelin.R;

import java.util.List;
import java.util.Map;

public class LegendAdapter extends BaseAdapter 
{  
      
    private LayoutInflater mInflater;  
    private List<Map<String, Object>> mData;  

    /**
     * Stores the caller's list by reference, so later changes to it are seen by getCount and
     * getView.
     */
    public LegendAdapter(MainActivity context, List<Map<String, Object>> datas)
    {  
        this.mInflater = LayoutInflater.from(context);  
        this.mData = datas;
    }  
  
    @Override  
    public int getCount() 
    {   
        return mData.size();  
    }  
    
    @Override  
    public Object getItem(int position) 
    {  
        return null;  
    }  
    
    @Override  
    public long getItemId(int position) 
    {  
        return 0;  
    } 
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) 
    {   

        // A fresh row is inflated only when the list view has none to recycle; a recycled row
        // keeps the visibility and colour of its last position until the branch below overwrites
        // both.
        if (convertView == null)
        {   
        	convertView = mInflater.inflate(R.layout.thematic_legend, null);
        }  
         
        ViewItem viewItem = new ViewItem();  
        viewItem.tv_legend_text = (TextView) convertView.findViewById(R.id.tv_legend_text);  
        viewItem.tv_legend_color = convertView.findViewById(R.id.tv_legend_color); 
        viewItem.tv_legend_color_  = convertView.findViewById(R.id.tv_legend_color_); 
       
        viewItem.tv_legend_text.setText(mData.get(position).get("text").toString());
        
        //点线面都对应一个颜色
        //点使用背景资源，线和面使用整型颜色值
        if(mData.get(position).get("type").toString().equals("point")){
        	// Point rows hide the plain colour view and show the other one, whose "color" entry
        	// must be an Integer drawable resource id or the cast throws.
        	viewItem.tv_legend_color.setVisibility(View.INVISIBLE);
        	viewItem.tv_legend_color_.setVisibility(View.VISIBLE);
        	viewItem.tv_legend_color_.setBackgroundResource((Integer)mData.get(position).get("color"));
        }else{
        	// Every kind other than "point" takes an Integer colour value here, so line and
        	// polygon maps must store a colour, not a resource id.
        	viewItem.tv_legend_color.setVisibility(View.VISIBLE);
        	viewItem.tv_legend_color_.setVisibility(View.INVISIBLE);
        	viewItem.tv_legend_color.setBackgroundColor((Integer)mData.get(position).get("color"));
        }
        
        return convertView;  
    }  
      
    public final class ViewItem  
    {  
         
         public TextView tv_legend_text;  
         public View tv_legend_color;  
         public View tv_legend_color_;  
    }  
}
