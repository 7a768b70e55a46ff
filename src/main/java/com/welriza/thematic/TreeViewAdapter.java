/*
 * Inner levels of the theme tree: an expandable-list adapter over a single TreeNode, always with
 * one group (the node's parent label) whose children are the node's childs. Rows are plain
 * TextViews built by getTextView at a fixed 48 dp height, indented 36 dp for the group and 72 dp
 * for leaves, and leaf rows carry the tag "t".
 */
package com.welriza.thematic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

/**
 * 专题树第二、三级：唯一的组为子专题，子项为专题名称（标记为 "t" 的 TextView）
 */
public class TreeViewAdapter extends BaseExpandableListAdapter {
	public static final int ItemHeight = 48;// 每项高度（dp）
	public static final int PaddingLeft = 36;// 每级缩进（dp）

	static public class TreeNode extends com.welriza.thematic.TreeNode {
	}

	private TreeNode treeNode;
	private Activity parentContext;

	public TreeViewAdapter(Activity view, TreeNode node) {
		parentContext = view;
		treeNode = node;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return treeNode.childs.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return treeNode.childs.size();
	}

	/** 一行文字，缩进 paddingLeft 个 dp */
	public TextView getTextView(int paddingLeft) {
		// dp values are converted with the screen density; at 1.5, a row is 72 px high and a leaf
		// indent is 108 px.
		float density = parentContext.getResources().getDisplayMetrics().density;
		TextView textView = new TextView(parentContext);
		textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (ItemHeight * density)));
		textView.setGravity(android.view.Gravity.CENTER_VERTICAL);
		textView.setPadding((int) (paddingLeft * density), 0, 0, 0);
		return textView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView textView = getTextView(PaddingLeft * 2);
		textView.setText(getChild(groupPosition, childPosition).toString());
		// Only leaf rows are tagged "t", which sets theme names apart from group headers.
		textView.setTag("t");
		return textView;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView textView = getTextView(PaddingLeft);
		textView.setText(getGroup(groupPosition).toString());
		return textView;
	}

	public Object getGroup(int groupPosition) {
		// Ignores groupPosition, since there is only the one group.
		return treeNode.parent;
	}

	public int getGroupCount() {
		return 1;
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
