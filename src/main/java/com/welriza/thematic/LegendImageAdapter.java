/*
 * Binds legend rows that show an image instead of a colour swatch, reusing the thematic_legend
 * layout. Each map gives a label under "text" and a drawable resource id under "imageId", and
 * getView looks both up by position.
 */
package com.welriza.thematic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelin.MainActivity;
import com.jallelin.R;

import java.util.List;
import java.util.Map;

public class LegendImageAdapter extends BaseAdapter 
{  
      
    private LayoutInflater mInflater;  
    private List<Map<String, Object>> mData;  
    /**
     * Kept so getView can resolve drawable ids through the activity's resources.
     */
    private MainActivity context;
    public LegendImageAdapter(MainActivity context, List<Map<String, Object>> datas)
    {  
    	this.context = context;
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
        // Recycled rows are reused as they are; the label and image are both reset below, so
        // nothing from an earlier position shows through.
        if (convertView == null)
        { 
        	convertView = mInflater.inflate(R.layout.thematic_legend, null);
        }  
        
        ViewItem viewItem = new ViewItem();  
        viewItem.tv_legend_text = (TextView) convertView.findViewById(R.id.tv_legend_text);  
        viewItem.tv_legend_image  = (ImageView) convertView.findViewById(R.id.tv_legend_image);
        viewItem.tv_legend_text.setText(mData.get(position).get("text").toString());
        viewItem.tv_legend_image.setVisibility(View.VISIBLE);
        // The "imageId" entry must be an Integer resource id; any other type fails the cast.
        viewItem.tv_legend_image.setImageDrawable(this.context.getResources().getDrawable((Integer)mData.get(position).get("imageId")));
        return convertView;  
    }  
      
    public final class ViewItem  
    {  
    	 public TextView tv_legend_text; 
         public ImageView tv_legend_image;  
    }  
}
