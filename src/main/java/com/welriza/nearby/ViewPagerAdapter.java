/*
 * Supplies a fixed list of views to a ViewPager, one page per view. instantiateItem adds the
 * page's view at index 0 and returns that same view as the page key, which is why isViewFromObject
 * is a plain identity check and destroyItem only removes the view.
 */
package com.welriza.nearby;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 周边查询热点分页的适配器，每页一个视图
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
