/*
 * Shows a three-level menu of thematic topics and returns the picked topic to the caller. onCreate
 * turns the static name arrays into SuperTreeViewAdapter nodes and attaches them to an
 * ExpandableListView. A pick is accepted only when its name is a key of
 * MainActivity.mapThematicDatas; the name then goes back under the "flag" extra with result code
 * 4, and otherwise a toast reports the data as missing. Leaving by a key press or the back button
 * returns result code 0 with no data.
 */
package com.welriza.thematic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallelin.MainActivity;
import com.jallelin.R;

import java.util.List;

public class ThematicActivity extends Activity
{

    public static String[] parent = { "教育卫生专题", "社会经济专题", "人口专题","古村古镇", "地质灾害"};
    /**
     * Second level, one row per group in parent; an empty row marks a group that is itself
     * selectable when tapped.
     */
    private static String[][] child = 
    	{{"高等教育", "中学教育", "卫生机构"}, 
    	{"宏观经济","房地产","投资进出口","金融", "公共财政","城市化","农业生产", "道路交通"},
    	{ "人口统计", "性别结构", "文化程度结构", "年龄结构"},
    	new String[] { },
    	new String[] { },
    	new String[] { }};
    /**
     * Third-level names, indexed by group and then subgroup; these leaf strings are the keys the
     * leaf click handler looks up as topics.
     */
    public static String[][][] child_grandchild = 
    	{{{"各市州高等学校在校生数", "各市州高等学校毕业生数","各市州高等学校教师数"},
    		{"各市州普通中学在校生数", "各市州普通中学毕业生数", "各市州普通中学教师数"},
    		{ "各市州卫生机构数量", "各市州卫生机构床位数", "各市州卫生机构从业人员数"}},
    		{{"各市州2012年生产总值", "各市州第一产业产值","各市州第二产业产值","各市州第三产业产值","各市州人均生产总值", "各市州GDP同比增长"},
    		{"各市州房地产投资", "各市州房屋竣工面积", "各市州住宅竣工面积", "各市州商品房销售面积", "各市州商品房销售额", "各市州商品房均价"},
    		{"各市州固定资产投资", "各市州实际外商投资", "各市州进出口总额", "各市州进口总额", "各市州出口总额","各市州进出口同比增长", "各市州消费品零售总额"},
    		{"各市州金融机构存款", "各市州金融机构贷款"},
    		{"各市州财政收入", "各市州税收收入", "各市州非税收收入", "各市州财政支出", "各市州教育支出", "各市州社会保障和就业支出", "各市州医疗卫生支出", "各市州农林水利支出", "各市州一般公共服务支出"},
    		{"各市州城市人口", "各市州城市化率"},
    		{"各市州农作物播种面积", "各市州农林渔牧产值","各市州粮食总产值"},
    		{"各市州高速公路里程","各市州等级公路里程", "各市州汽车保有量"}},
    		{{"各市州人口数量", "各市州人口密度", "各市州人口比重"},
    		{"各市州男性人口", "各市州女性人口"},
    		{"各市州大学文化人口", "各市州高中文化人口", "各市州初中文化人口","各市州小学文化人口", "各市州文盲人口"},
    		{"各市州14周岁以下人口", "各市州15-64周岁人口", "各市州65周岁以上人口"}
    		},
    		{new String[] {}},
    		{new String[] {}},
    		{new String[] {}}};

    public ExpandableListView expandableListView;
    public SuperTreeViewAdapter superAdapter;

    /**
     * Passed to SuperTreeViewAdapter for clicks on leaf rows; the leaf's name is read from the
     * TextView tagged "t" inside the clicked view, and a view without that tag is ignored.
     */
    ExpandableListView.OnChildClickListener stvClickEvent = new ExpandableListView.OnChildClickListener()
    {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
        {
        	TextView t = (TextView)v.findViewWithTag("t");
        	if(t != null){
	        	String ztString = t.getText().toString();
	        	if(MainActivity.mapThematicDatas.get(ztString) == null){
	        		Toast.makeText(ThematicActivity.this, "专题数据不存在！", Toast.LENGTH_LONG).show();
	        	}else{
	        		Intent intentResult = new Intent();
	        		intentResult.putExtra("flag", ztString);
	    			setResult(4, intentResult);
	        	    finish(); 
	        	}
        	}
        	return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thematic_activity);
        expandableListView = (ExpandableListView) findViewById(R.id.list_thematic);
        
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView listView, View v,
					int groupPosition, long id) {
				// Only groups without subgroups act as topics, as the group at index 3 does;
				// returning false leaves the list view's own expand handling in place for the
				// other groups.
				if(child[groupPosition].length == 0){
					String ztString = parent[groupPosition];
		        	if(MainActivity.mapThematicDatas.get(ztString) == null){
		        		Toast.makeText(ThematicActivity.this, "专题数据不存在！", Toast.LENGTH_LONG).show();
		        	}else{
		        		Intent intentResult = new Intent();
		        		intentResult.putExtra("flag", ztString);
		    			setResult(4, intentResult);
		        	    finish(); 
		        	}
				}
				return false;
			}
		});
        
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView listView, View v,
					int groupPosition, int childPosition, long id) {
				// Shows the subgroup's name as a toast when it has no leaves to expand.
				if(child_grandchild[groupPosition][childPosition].length == 0){
					Toast.makeText(ThematicActivity.this, child[groupPosition][childPosition], Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
        
        superAdapter = new SuperTreeViewAdapter(this, stvClickEvent);
        List<SuperTreeViewAdapter.SuperTreeNode> superNodes = superAdapter.GetTreeNode();
        // The loop is bounded by parent.length, so child and child_grandchild must each have at
        // least that many rows; rows past that count are never read.
        for(int i=0;i<parent.length;i++){
        	SuperTreeViewAdapter.SuperTreeNode superNode = new SuperTreeViewAdapter.SuperTreeNode();
        	superNode.parent = parent[i];
        	for(int j=0;j<child[i].length;j++){
			   TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
			   node.parent = child[i][j];
			   for(int k=0;k<child_grandchild[i][j].length;k++){
				   node.childs.add(child_grandchild[i][j][k]);
			   }
			   superNode.childs.add(node);
        	}
        	superNodes.add(superNode);
        }
        // Hands the filled node list back to the adapter before the adapter is attached to the
        // list view.
        superAdapter.UpdateTreeNode(superNodes);
        
        expandableListView.setAdapter(superAdapter);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		setResult(0, null);
	    finish(); 
	    return true;
	}
	
    public void onThematicBackClick(View v){
    	setResult(0, null);
	    finish(); 
    }
}
