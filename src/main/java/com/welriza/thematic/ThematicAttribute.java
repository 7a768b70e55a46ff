/*
 * Holds the settings for one thematic map layer: the data field and its display name, the source,
 * unit and service address, plus the class-break colours, upper values and legend labels, which
 * are read in parallel by index.
 */
package com.welriza.thematic;

public class ThematicAttribute{
	public String type;//类型
	public String field;//字段
	public String fieldLable;//字段名称
	public String source;//数据来源
	public String unit;//单位
	public String url;//地址
	public int[] color;//颜色
	public double[] value;//分级值
	public String[] lable;//分级图例
	public ThematicAttribute(){}
	public ThematicAttribute(String type,String field,String fieldLable,String source,String unit,String url,int legendImage,int[] color,double[] value,String[] lable){
		this.type=type;
		this.field=field;
		this.fieldLable=fieldLable;
		this.source=source;
		this.unit=unit;
		this.url=url;
		this.color=color;
		this.value=value;
		this.lable=lable;
	}
}
