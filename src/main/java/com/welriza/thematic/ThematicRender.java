/*
 * Builds ArcGIS class-breaks renderers that fill polygons by the value of a numeric field.
 */
package com.welriza.thematic;

import com.esri.core.renderer.ClassBreak;
import com.esri.core.renderer.ClassBreaksRenderer;
import com.esri.core.renderer.Renderer;
import com.esri.core.symbol.SimpleFillSymbol;

public class ThematicRender {
	public ThematicRender(){};
	/**
	 * Break i ends at value[i] and fills with color[i]. For example, values {100, 500} give ranges
	 * from -1000000 to 100 and from 100 to 500. The loop follows color.length, so value and lable
	 * need at least as many entries.
	 */
	public static Renderer createClassBreaksRenderer(String strFieldName,int[] color,double[] value,String[] lable) {
		  ClassBreaksRenderer classBreaksRenderer = new ClassBreaksRenderer();
		  classBreaksRenderer.setMinValue(-1000000);
		//设置渲染字段
		  classBreaksRenderer.setField(strFieldName);
		  //添加符号到每个Break类
		  for(int i=0;i<color.length;i++){
			  ClassBreak myClassBreak = new ClassBreak();
			  myClassBreak.setClassMaxValue(value[i]);
			  myClassBreak.setSymbol(new SimpleFillSymbol(color[i]));
			  myClassBreak.setLabel(lable[i]);
			  classBreaksRenderer.addClassBreak(myClassBreak);
		  }
		  return classBreaksRenderer;
		 }
}
