/*
 * Pairs an item with a list of child items of any type.
 */
package com.welriza.thematic;

import java.util.ArrayList;
import java.util.List;

public class TreeNode
{
	public 	Object 			parent;
	public  List<Object> 	childs = new ArrayList<Object>();
}
