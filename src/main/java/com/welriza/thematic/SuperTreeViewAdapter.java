/*
 * Outer level of a three-level theme tree built from two nested expandable lists: each group is a
 * theme, and each child row is a fresh ExpandableListView driven by a TreeViewAdapter over one
 * TreeNode. The leaf click listener given to the constructor is installed on every nested list, so
 * leaf clicks reach the caller from any branch. Because the nested list sits inside a row, this
 * adapter sets its height itself on expand and collapse.
 */
package com.welriza.thematic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题树第一级：组为专题，每个子项是一个由 TreeViewAdapter 管理的内嵌 ExpandableListView
 */
public class SuperTreeViewAdapter extends BaseExpandableListAdapter {

	static public class SuperTreeNode extends com.welriza.thematic.SuperTreeNode {
	}

	private List<SuperTreeNode> superTreeNodes = new ArrayList<SuperTreeNode>();
	private Activity parentContext;
	private ExpandableListView.OnChildClickListener stvClickEvent;// 叶子点击事件

	public SuperTreeViewAdapter(Activity view, ExpandableListView.OnChildClickListener stvClickEvent) {
		parentContext = view;
		this.stvClickEvent = stvClickEvent;
	}

	public List<SuperTreeNode> GetTreeNode() {
		return superTreeNodes;
	}

	/**
	 * Swaps the list without notifying observers.
	 */
	public void UpdateTreeNode(List<SuperTreeNode> node) {
		superTreeNodes = node;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return superTreeNodes.get(groupPosition).childs.get(childPosition);
	}

	public int getChildrenCount(int groupPosition) {
		return superTreeNodes.get(groupPosition).childs.size();
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A new nested list is built on every call; convertView is not reused.
		final ExpandableListView treeView = new ExpandableListView(parentContext);
		final TreeViewAdapter.TreeNode node = (TreeViewAdapter.TreeNode) getChild(groupPosition, childPosition);
		// One row in pixels; for example, 48 dp at density 2.0 is 96 px.
		final int rowHeight = (int) (TreeViewAdapter.ItemHeight * parentContext.getResources().getDisplayMetrics().density);
		treeView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
		treeView.setAdapter(new TreeViewAdapter(parentContext, node));
		treeView.setOnChildClickListener(stvClickEvent);
		// 展开、收起时调整内嵌列表的高度，使其子项可见
		treeView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				// The expanded height is one row for the header plus one per child; with 3
				// children and 96 px rows that is 384 px.
				treeView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						rowHeight * (node.childs.size() + 1)));
			}
		});
		treeView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
				treeView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
			}
		});
		return treeView;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Borrows TreeViewAdapter.getTextView with no node, since that method only needs the
		// context; group text has no indent.
		TextView textView = new TreeViewAdapter(parentContext, null).getTextView(0);
		textView.setText(getGroup(groupPosition).toString());
		return textView;
	}

	public Object getGroup(int groupPosition) {
		return superTreeNodes.get(groupPosition).parent;
	}

	public int getGroupCount() {
		return superTreeNodes.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean hasStableIds() {
		return true;
	}
}
