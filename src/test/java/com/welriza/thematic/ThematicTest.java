/*
 * Checks the thematic maps: ThematicActivity lists topics in a nested tree, and tapping a leaf
 * closes it and makes MainActivity add a graphics layer over the map with a title and a legend.
 * The tests find that layer as the last of MainActivity.mMapView's layers once the thematic panel
 * shows, and check the class-breaks renderer that colours area topics by value.
 */
package com.welriza.thematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.Renderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.jallelin.MainActivity;
import com.jallelin.R;
import com.welriza.Phone;
import com.welriza.util.StaticVar;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThematicTest {
	private static ThematicActivity openTopics(MainActivity main) {
		Phone.tap(main, "专题");
		return Phone.open(main, ThematicActivity.class);
	}

	/** Taps a leaf of the three-level tree: topic, sub-topic, leaf. */
	private static void tapLeaf(ThematicActivity topics, int group, int child, int leaf) {
		ExpandableListView list = topics.findViewById(R.id.list_thematic);
		list.expandGroup(group);
		// Each child of an outer group is itself an ExpandableListView from superAdapter, whose
		// group 0 holds the leaves.
		ExpandableListView inner = (ExpandableListView) topics.superAdapter.getChildView(group, child, false, null, list);
		inner.expandGroup(0);
		View row = inner.getExpandableListAdapter().getChildView(0, leaf, false, null, inner);
		// In the inner list group 0's header is flat position 0, so leaf n sits at position n + 1
		// with id n.
		inner.performItemClick(row, leaf + 1, leaf);
	}

	private static GraphicsLayer thematicLayer(MainActivity main) {
		Phone.waitUntil("the thematic layer", () -> main.findViewById(R.id.i_main_thematic).getVisibility() == View.VISIBLE);
		Layer[] layers = MainActivity.mMapView.getLayers();
		// The thematic layer is expected on top, as the last layer.
		return (GraphicsLayer) layers[layers.length - 1];
	}

	@Test
	public void areaTopicIsDrawnWithItsLegend() {
		Phone.setUp(true);
		MainActivity main = Phone.start();
		ThematicActivity topics = openTopics(main);
		tapLeaf(topics, 2, 0, 0); // 人口专题 / 人口统计 / 各市州人口数量
		main = Phone.back(topics);
		GraphicsLayer layer = thematicLayer(main);
		// 14 graphics, the same count as StaticVar.thematic_featureSet holds.
		assertEquals(14, layer.getGraphicIDs().length);
		assertEquals(14, StaticVar.thematic_featureSet.getGraphics().length);
		assertEquals("各市州人口数量", ((TextView) main.findViewById(R.id.tv_main_thematic_title)).getText().toString());
		ListView legend = main.findViewById(R.id.lv_legend);
		// Four legend classes; row 1 reads "300-500万人".
		assertEquals(4, legend.getAdapter().getCount());
		View row = legend.getAdapter().getView(1, null, legend);
		assertEquals("300-500万人", ((TextView) row.findViewById(R.id.tv_legend_text)).getText().toString());
		assertEquals("单位：万人", ((TextView) main.findViewById(R.id.tv_legend_unit)).getText().toString());

		Phone.tap(main, "返回");
		// "返回" removes the layer from the map and hides the legend.
		assertFalse(java.util.Arrays.asList(MainActivity.mMapView.getLayers()).contains(layer));
		assertEquals(View.GONE, main.findViewById(R.id.rl_legend).getVisibility());
	}

	@Test
	public void pointTopicMissingTopicAndClassBreaks() {
		Phone.setUp(true);
		MainActivity main = Phone.start();
		ThematicActivity topics = openTopics(main);
		tapLeaf(topics, 0, 0, 0); // 各市州高等学校在校生数: no data
		// A leaf without data only toasts and leaves the topic list open.
		assertEquals("专题数据不存在！", Phone.toast());
		assertFalse(topics.isFinishing());
		ExpandableListView list = topics.findViewById(R.id.list_thematic);
		// Flat position 7 is group 4: group 0 takes 0 and its three expanded children 1 to 3, so
		// groups 1 to 3 take 4 to 6.
		list.performItemClick(null, 7, 4); // 地质灾害, a topic without sub-topics (after group 0's three)
		main = Phone.back(topics);
		GraphicsLayer layer = thematicLayer(main);
		// The point topic draws five markers with picture symbols and a three-row legend.
		assertEquals(5, layer.getGraphicIDs().length);
		for (int id : layer.getGraphicIDs())
			assertTrue(layer.getGraphic(id).getSymbol() instanceof PictureMarkerSymbol);
		assertEquals(3, ((ListView) main.findViewById(R.id.lv_legend)).getAdapter().getCount());

		// a value takes the first class whose upper bound is not below it
		ThematicAttribute pop = MainActivity.mapThematicDatas.get("各市州人口数量");
		Renderer renderer = ThematicRender.createClassBreaksRenderer(pop.field, pop.color, pop.value, pop.lable);
		// 381 falls in the 300-500 class and gets color[1]; 500 also gets color[1], so a class
		// includes its upper bound; 714 gets color[3]; 2000 is past every bound and gets no
		// symbol.
		assertEquals(pop.color[1], ((SimpleFillSymbol) renderer.getSymbol(city(381))).getColor());
		assertEquals(pop.color[1], ((SimpleFillSymbol) renderer.getSymbol(city(500))).getColor());
		assertEquals(pop.color[3], ((SimpleFillSymbol) renderer.getSymbol(city(714))).getColor());
		assertSame(null, renderer.getSymbol(city(2000)));
	}

	private static Graphic city(double pop) {
		// The renderer reads only the POP value here, so no geometry is needed.
		return new Graphic(null, null, Collections.<String, Object> singletonMap("POP", pop));
	}
}
