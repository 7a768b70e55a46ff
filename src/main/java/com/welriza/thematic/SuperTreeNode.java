/*
 * Pairs a top-level item with its list of second-level tree nodes.
 */
package com.welriza.thematic;

import java.util.ArrayList;
import java.util.List;

public class SuperTreeNode
{
	public 	Object parent;
	public  List<TreeViewAdapter.TreeNode> childs = new ArrayList<TreeViewAdapter.TreeNode>();
}
