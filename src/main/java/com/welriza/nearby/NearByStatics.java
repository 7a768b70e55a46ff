/*
 * Builds a fixed two-level catalogue of place categories and turns any category into an SQL LIKE
 * condition on a column the caller names. getItems passes a hard-coded list of SubClassItem rows
 * to BigClassItem.CreatClassTree. CreatClassTree groups the rows by top-level title, attaches an
 * icon, an arrow and a sort rank from three static maps filled by initImageMap, and sorts the
 * groups. The result is cached in a static field. HotItems is a separate fixed shortcut list. All
 * three item kinds implement ClassItem, so a caller asks any of them for a where-clause the same
 * way, and each code becomes a prefix match.
 */
package com.welriza.nearby;

import com.jallelin.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class NearByStatics {

	/**
	 * Shortcut entry that matches one code prefix or several. Exactly one of Code and codeArray is
	 * set, depending on which constructor is used and on the array length.
	 */
	public static class HotItem implements ClassItem {

		public String Title;
		private String Code;
		/**
		 * Stays null unless more than one code was given; getCodeWhere uses it to choose between
		 * its two branches.
		 */
		private String[] codeArray = null;

		public int IconID;

		/**
		 * Codes differ in length and a shorter code is a wider prefix: "P1101" matches the same
		 * rows as the sub-category whose BigCode is P11 and SubCode is 01.
		 */
		public HotItem(String title, String code, int iconID) {
			Title = title;
			Code = code;
			IconID = iconID;
		}
		/**
		 * A one-element array is stored in Code, so it behaves like the single-code constructor.
		 * An empty array throws ArrayIndexOutOfBoundsException at codes[0].
		 */
		public HotItem(String title, String[] codes, int iconID) {
			Title = title;
			IconID = iconID;
			if (codes.length > 1) {
				codeArray = codes;
			} else {
				Code = codes[0];
			}
		}

		/**
		 * Each code becomes a prefix test, and the tests are joined by OR with no surrounding
		 * parentheses, so a caller that adds other conditions with AND must wrap the result. With
		 * field name f and codes {"P04","P05"} it returns "f like 'P04%' OR f like 'P05%'". Codes
		 * are placed inside the quotes exactly as stored.
		 */
		@Override
		public String getCodeWhere(String classFieldName) {
			if (codeArray != null) {
				StringBuilder sb = new StringBuilder(classFieldName + " like '"
						+ codeArray[0] + "%'");
				for (int i = 1; i < codeArray.length; i++) {
					sb.append(" OR " + classFieldName + " like '" + codeArray[i]
							+ "%'");
				}
				return sb.toString();
			}
			return classFieldName + " like '" + Code + "%'";
		}

	}

	/**
	 * Common contract for all item kinds: given a column name, return SQL condition text that
	 * selects rows whose value starts with the item's code or codes.
	 */
	public interface ClassItem {

		String getCodeWhere(String classFieldName);
	}

	/**
	 * One second-level category whose full code is BigCode followed by SubCode. Several of these
	 * may share a BigTitle while differing in BigCode, which is how one group can span more than
	 * one code prefix.
	 */
	public static class SubClassItem implements ClassItem {

		public String BigTitle;
		public String BigCode;
		public String BigClass;
		public String SubClass;
		private String SubCode;

		public SubClassItem(String bigTitle, String bigClass, String bigCode,
				String subClass, String subCode) {
			BigTitle = bigTitle;
			BigClass = bigClass;
			BigCode = bigCode;
			SubClass = subClass;
			SubCode = subCode;
		}

		@Override
		public String getCodeWhere(String classFieldName) {
			// Concatenates the two code parts with no separator: BigCode "P01" and SubCode "02"
			// give "f like 'P0102%'" for field f.
			return classFieldName + " like '" + BigCode + SubCode + "%'";
		}

	}

	/**
	 * Top-level group that only CreatClassTree builds, since the constructor is private. It holds
	 * its sub-items, every distinct BigCode among them, and the display resources and rank looked
	 * up by its title.
	 */
	public static class BigClassItem implements ClassItem {

		public String BigTitle;
		private String[] _bigCodeSet;
		/**
		 * Scratch lists used only while CreatClassTree collects children; they are set to null
		 * once the arrays are filled.
		 */
		private ArrayList<String> _codeTemp = new ArrayList<String>(2);
		private ArrayList<SubClassItem> _itemTemp = new ArrayList<SubClassItem>(
				6);
		/**
		 * Filled from _itemTemp, keeping the order in which the sub-items were passed in.
		 */
		public SubClassItem[] _subClassItems;

		public SubClassItem[] getSubClassItems() {
			return _subClassItems;
		}

		/**
		 * Rank taken from Image_OrderMap; only the sort in CreatClassTree reads it.
		 */
		private Integer order;
		public int image_go;
		private static HashMap<String, Integer> Image_goMap;
		public int image_image;
		private static HashMap<String, Integer> Image_imageMap;
		private static HashMap<String, Integer> Image_OrderMap;

		/**
		 * Fills three maps keyed by top-level title: row icon, arrow colour and rank. The body
		 * runs only while a guarded map is still null, so the repeated calls from CreatClassTree
		 * leave existing maps as they are.
		 */
		public static void initImageMap() {
			if (Image_goMap == null || Image_imageMap == null) {
				Image_goMap = new HashMap<String, Integer>(12);
				Image_imageMap = new HashMap<String, Integer>(12);
				Image_OrderMap = new HashMap<String, Integer>(12);
				Image_imageMap.put("地标",
						R.drawable.main_map_drawer_icon_poi_landmark);
				Image_imageMap.put("政府社团",
						R.drawable.main_map_drawer_icon_poi_government);
				Image_imageMap.put("餐饮美食",
						R.drawable.main_map_drawer_icon_poi_scene_meishi);
				Image_imageMap.put("观光旅行",
						R.drawable.main_map_drawer_icon_poi_scene_xiuxianyule);
				Image_imageMap.put("购物消费",
						R.drawable.main_map_drawer_icon_poi_scene_shenghuofuwu);
				Image_imageMap.put("教育科研",
						R.drawable.main_map_drawer_icon_poi_scene_education);
				Image_imageMap.put("金融邮政",
						R.drawable.main_map_drawer_icon_poi_scene_finance);
				Image_imageMap.put("公共服务",
						R.drawable.main_map_drawer_icon_poi_tour_publicservice);
				Image_imageMap
						.put("交通出行",
								R.drawable.main_map_drawer_icon_poi_scene_jiaotongsheshi);
				Image_imageMap
						.put("企业公司",
								R.drawable.main_map_drawer_icon_poi_scene_jiudian);
				Image_imageMap.put("医疗卫生",
						R.drawable.main_map_drawer_icon_poi_scene_medical);
				Image_imageMap.put("文体休闲",
						R.drawable.main_map_drawer_icon_poi_scene_leisure);

				Image_goMap.put("地标", R.drawable.scene_arrow_blue);
				Image_goMap.put("政府社团", R.drawable.scene_arrow_green);
				Image_goMap.put("餐饮美食", R.drawable.scene_arrow_orange);
				Image_goMap.put("观光旅行", R.drawable.scene_arrow_pink);
				Image_goMap.put("购物消费", R.drawable.scene_arrow_blue);
				Image_goMap.put("教育科研", R.drawable.scene_arrow_green);
				Image_goMap.put("金融邮政", R.drawable.scene_arrow_orange);
				Image_goMap.put("公共服务", R.drawable.scene_arrow_pink);
				Image_goMap.put("交通出行", R.drawable.scene_arrow_blue);
				Image_goMap.put("企业公司", R.drawable.scene_arrow_green);
				Image_goMap.put("医疗卫生", R.drawable.scene_arrow_orange);
				Image_goMap.put("文体休闲", R.drawable.scene_arrow_pink);

				// Ranks 1 to 12 set the display order of the groups, independent of the order in
				// which the other two maps were filled.
				Image_OrderMap.put("餐饮美食", 1);
				Image_OrderMap.put("观光旅行", 2);
				Image_OrderMap.put("交通出行", 3);
				Image_OrderMap.put("购物消费", 4);
				Image_OrderMap.put("公共服务", 5);
				Image_OrderMap.put("金融邮政", 6);
				Image_OrderMap.put("医疗卫生", 7);
				Image_OrderMap.put("教育科研", 8);
				Image_OrderMap.put("地标", 9);
				Image_OrderMap.put("政府社团", 10);
				Image_OrderMap.put("企业公司", 11);
				Image_OrderMap.put("文体休闲", 12);
			}
		}

		private BigClassItem(String bigTitle) {
			BigTitle = bigTitle;
		}

		/**
		 * Groups sub-items by BigTitle in one pass, then turns each group's scratch lists into
		 * arrays and looks up its extras. A BigTitle with no entry in Image_goMap or
		 * Image_imageMap makes the int unboxing throw NullPointerException. An empty input array
		 * yields an empty result.
		 */
		public static BigClassItem[] CreatClassTree(SubClassItem[] subTypeItems) {

			Map<String, BigClassItem> tempClass = new HashMap<String, BigClassItem>(
					12);
			BigClassItem.initImageMap();
			for (SubClassItem subClassItem : subTypeItems) {

				BigClassItem targetClass = tempClass.get(subClassItem.BigTitle);
				if (targetClass == null) {
					targetClass = new BigClassItem(subClassItem.BigTitle);
					tempClass.put(subClassItem.BigTitle, targetClass);
				}

				targetClass._itemTemp.add(subClassItem);
				// Keeps each BigCode once, in first-seen order. For example, the group whose six
				// children use P04 and P05 ends up with {"P04","P05"}.
				if (!targetClass._codeTemp.contains(subClassItem.BigCode)) {
					targetClass._codeTemp.add(subClassItem.BigCode);
				}
			}

			ArrayList<BigClassItem> temp = new ArrayList<NearByStatics.BigClassItem>(
					tempClass.size());
			// HashMap iteration order is unspecified, so the list only has a meaningful order
			// after the sort below.
			for (String key : tempClass.keySet()) {
				BigClassItem big = tempClass.get(key);

				big._subClassItems = big._itemTemp.toArray(new SubClassItem[0]);
				big._bigCodeSet = big._codeTemp.toArray(new String[0]);

				// 设置一些额外属性
				big.order = Image_OrderMap.get(big.BigTitle);
				big.image_go = Image_goMap.get(big.BigTitle);
				big.image_image = Image_imageMap.get(big.BigTitle);

				// The scratch lists are no longer needed; from here on the code reads only the
				// arrays and fields set above.
				big._itemTemp = null;
				big._codeTemp = null;
				temp.add(big);
			}

			// Sorts in ascending order of rank, so the group ranked 1 comes first and the one
			// ranked 12 comes last.
			Collections.sort(temp, new Comparator<BigClassItem>() {

				@Override
				public int compare(BigClassItem lhs, BigClassItem rhs) {
					return (lhs.order == rhs.order) ? 0
							: (lhs.order < rhs.order) ? -1 : 1;
				}
			});

			return temp.toArray(new BigClassItem[0]);
		}

		/**
		 * Same OR-of-prefixes shape as HotItem, built over the distinct BigCodes. A group with
		 * codes P10 and P11 yields two terms, and those two terms cover all six of its children.
		 */
		@Override
		public String getCodeWhere(String classFieldName) {
			if (_bigCodeSet.length > 1) {
				StringBuilder sb = new StringBuilder(classFieldName + " like '"
						+ _bigCodeSet[0] + "%'");
				for (int i = 1; i < _bigCodeSet.length; i++) {
					sb.append(" OR " + classFieldName + " like '"
							+ _bigCodeSet[i] + "%'");
				}
				return sb.toString();
			}
			return classFieldName + " like '" + _bigCodeSet[0] + "%'";
		}
	}

	/**
	 * Cache for getItems; it stays null until the first call.
	 */
	private static BigClassItem[] _typeItems;

	/**
	 * Builds the tree on the first call and afterwards returns the same array instance, which all
	 * callers share.
	 */
	public static BigClassItem[] getItems() {
		if (_typeItems == null) {
			// Rows are grouped by their first argument, and the third and fifth arguments are
			// concatenated into each sub-category's code prefix. Input order is kept inside each
			// group, but the groups themselves are reordered by rank.
			SubClassItem[] subTypeItems = {

					new SubClassItem("地标", "一般地标", "P01", "行政地名", "01"),
					new SubClassItem("地标", "一般地标", "P01", "大厦", "02"),
					new SubClassItem("地标", "一般地标", "P01", "其它", "03"),
					new SubClassItem("地标", "一般地标", "P01", "交通地名", "04"),
					new SubClassItem("地标", "一般地标", "P01", "自然地物", "05"),

					new SubClassItem("政府社团", "政府社团", "P02", "各级政府机关", "01"),
					new SubClassItem("政府社团", "政府社团", "P02", "机关单位", "02"),
					new SubClassItem("政府社团", "政府社团", "P02", "公检法机关",
							"03"),
					new SubClassItem("政府社团", "政府社团", "P02", "民主党派", "04"),
					new SubClassItem("政府社团", "政府社团", "P02", "社会团体", "05"),
					new SubClassItem("政府社团", "政府社团", "P02", "军事单位", "06"),
					new SubClassItem("政府社团", "政府社团", "P02", "其它", "07"),

					new SubClassItem("餐饮美食", "餐饮美食", "P03", "中餐", "01"),
					new SubClassItem("餐饮美食", "餐饮美食", "P03", "西餐", "02"),
					new SubClassItem("餐饮美食", "餐饮美食", "P03", "快餐", "03"),
					new SubClassItem("餐饮美食", "餐饮美食", "P03", "甜点茶饮", "04"),
					new SubClassItem("餐饮美食", "餐饮美食", "P03", "小吃", "05"),
					new SubClassItem("餐饮美食", "餐饮美食", "P03", "单位|企业食堂",
							"06"),

					new SubClassItem("观光旅行", "酒店住宿", "P04", "星级宾馆", "01"),
					new SubClassItem("观光旅行", "酒店住宿", "P04", "一般宾馆", "02"),

					new SubClassItem("观光旅行", "观光旅游", "P05", "公园广场", "01"),
					new SubClassItem("观光旅行", "观光旅游", "P05", "风景名胜", "02"),
					new SubClassItem("观光旅行", "观光旅游", "P05", "人文景观", "03"),
					new SubClassItem("观光旅行", "观光旅游", "P05", "自然景观", "04"),

					new SubClassItem("购物消费", "购物消费", "P07", "商业街", "01"),
					new SubClassItem("购物消费", "购物消费", "P07", "商场|超市", "02"),
					new SubClassItem("购物消费", "购物消费", "P07", "家电数码", "03"),
					new SubClassItem("购物消费", "购物消费", "P07", "便利店", "04"),
					new SubClassItem("购物消费", "购物消费", "P07", "市场", "05"),
					new SubClassItem("购物消费", "购物消费", "P07", "一般商店", "07"),

					new SubClassItem("教育科研", "教育科研", "P08", "文化场馆", "01"),
					new SubClassItem("教育科研", "教育科研", "P08", "文艺团体", "02"),
					new SubClassItem("教育科研", "教育科研", "P08", "学校", "04"),
					new SubClassItem("教育科研", "教育科研", "P08", "培训机构", "05"),
					new SubClassItem("教育科研", "教育科研", "P08", "其它教育机构",
							"06"),
					new SubClassItem("教育科研", "教育科研", "P08", "教育机构附属设施",
							"07"),

					new SubClassItem("金融邮政", "邮政电信", "P10", "服务网点", "01"),
					new SubClassItem("金融邮政", "金融保险", "P11", "银行", "01"),
					new SubClassItem("金融邮政", "金融保险", "P11", "ATM自助", "02"),
					new SubClassItem("金融邮政", "金融保险", "P11", "证劵期货", "03"),
					new SubClassItem("金融邮政", "金融保险", "P11", "保险财务", "04"),
					new SubClassItem("金融邮政", "金融保险", "P11", "其它金融机构",
							"05"),

					// 公共服务
					new SubClassItem("公共服务", "公共服务", "P12", "环境卫生", "01"),
					new SubClassItem("公共服务", "公共服务", "P12", "新闻传媒", "02"),
					new SubClassItem("公共服务", "公共服务", "P12", "慈善福利", "03"),
					new SubClassItem("公共服务", "公共服务", "P12", "事务所", "04"),
					new SubClassItem("公共服务", "公共服务", "P12", "日常服务", "06"),
					new SubClassItem("公共服务", "公共服务", "P12", "公共设施", "09"),

					// 交通出行
					new SubClassItem("交通出行", "交通出行", "P13", "机场车站", "01"),
					new SubClassItem("交通出行", "交通出行", "P13", "服务区", "02"),
					new SubClassItem("交通出行", "交通出行", "P13", "停车场", "04"),
					new SubClassItem("交通出行", "交通出行", "P13", "能源站", "05"),
					new SubClassItem("交通出行", "交通出行", "P13", "车辆服务", "07"),
					new SubClassItem("交通出行", "交通出行", "P13", "售票处", "08"),

					// 企业公司
					new SubClassItem("企业公司", "企业公司", "P14", "工业企业", "01"),
					new SubClassItem("企业公司", "企业公司", "P14", "农林牧渔", "02"),
					new SubClassItem("企业公司", "企业公司", "P14", "建筑企业", "03"),
					new SubClassItem("企业公司", "企业公司", "P14", "工矿企业", "04"),
					new SubClassItem("企业公司", "企业公司", "P14", "其它企业", "05"),
					new SubClassItem("企业公司", "企业公司", "P14", "企业附属", "06"),

					// 医疗卫生
					new SubClassItem("医疗卫生", "医疗卫生", "P09", "综合医院", "01"),
					new SubClassItem("医疗卫生", "医疗卫生", "P09", "专科医院", "02"),
					new SubClassItem("医疗卫生", "医疗卫生", "P09", "其它医疗机构",
							"03"),
					new SubClassItem("医疗卫生", "医疗卫生", "P09", "药店", "05"),

					// 文体休闲
					new SubClassItem("文体休闲", "文体休闲", "P06", "文化场所", "01"),
					new SubClassItem("文体休闲", "文体休闲", "P06", "运动场馆", "02"),
					new SubClassItem("文体休闲", "文体休闲", "P06", "休闲娱乐", "03") };

			_typeItems = BigClassItem.CreatClassTree(subTypeItems);
		}
		return _typeItems;
	}

	// 热门分类列表
	public static HotItem[] HotItems = {
			new HotItem("餐馆", "P03", R.drawable.nearby_dinner),
			new HotItem("酒店", "P04", R.drawable.nearby_hotel),
			new HotItem("电影院", "P060301", R.drawable.nearby_cinema),
			new HotItem("公交站", "P130107", R.drawable.nearby_bus),
			new HotItem("银行", "P1101", R.drawable.nearby_bank),
			new HotItem("KTV", "P060308", R.drawable.nearby_ktv),
			new HotItem("咖啡厅", "P030401", R.drawable.nearby_cafe),
			new HotItem("网吧", "P060312", R.drawable.nearby_cybercafe),
			new HotItem("超市", new String[] { "P070203", "P070299", "P070299" },
					R.drawable.nearby_mall),
			new HotItem("手机店", "P070305", R.drawable.nearby_mobilestore),
			new HotItem("药房", "P090502", R.drawable.nearby_drugstore),
			new HotItem("ATM", "P1102", R.drawable.nearby_atm),
			new HotItem("公厕", "P120103", R.drawable.nearby_publictoilet),
			new HotItem("加油站", "P1305", R.drawable.nearby_pit),
			new HotItem("公园", "P0501", R.drawable.nearby_park) };

}
