/*
 * Builds two sets of ArcGIS tile layers, one for Hunan and one for Loudi, each split into groups,
 * and adds every layer to the shared map view. Only one group of one set is visible at a time. The
 * constructor sets each layer's visibility from the current set and group indices, and
 * SwitchLayerView hides the current set and shows the same group in the chosen set.
 */
package com.jallelin;

import android.content.Context;

import com.welriza.util.MyArcGISTileLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;

/**
 * 娄底与湖南地图服务图层管理
 */
public class LDTDT_Util {
    private LayerManager _LayerManager=null;
    public LDTDT_Util(MainActivity act)
    {
        // The map view is read from a static field of MainActivity, so it must be set before this
        // object is created.
        _LayerManager=new LayerManager(MainActivity.mMapView,act.getApplicationContext());
    }
    public LayerManager getLayerManager(){
        return this._LayerManager;
    }
    public static class LayerManager{
        private layersView[] _layerViews=null;
        private LayerManager(MapView map,Context con){
            layersView loudiView=new layersView();

            Envelope LDInitialEnvelop=new Envelope(110.49538176522968, 26.94698491204467, 112.78877682177041, 28.49880312395547);
            Envelope LDFullEnvelop=new Envelope(109.73183227335144, 26.518518290702918, 113.55232631364865, 28.927269745297206);

            // Group 0 is one service; group 1 holds two services that show and hide together.
            loudiView.Layers=new Layer[][]{
                    {new MyArcGISTileLayer(con,"LD_GZ_L9_L20_DLG_GDB","http://203.0.113.10:6080/arcgis/rest/services/LD_GZ_L9_L20_DLG_GDB/MapServer",LDInitialEnvelop,LDFullEnvelop)},
                    {new MyArcGISTileLayer(con,"LD_GZ_L9_L20_DOM_GDB_YX","http://203.0.113.10:6080/arcgis/rest/services/LD_GZ_L9_L20_DOM_GDB_YX/MapServer",LDInitialEnvelop,LDFullEnvelop),
                    new MyArcGISTileLayer(con,"LD_GZ_L9_L20_DOM_GDB_ZJ","http://203.0.113.10:6080/arcgis/rest/services/LD_GZ_L9_L20_DOM_GDB_ZJ/MapServer",LDInitialEnvelop,LDFullEnvelop)}
            };

            layersView hunanview=new layersView();
            Envelope hnInitialEnvelop=new Envelope(108.51210030213728, 28.08509929971451, 114.52924109225266, 30.987484857299574);
            Envelope hnFullEnvelop=new Envelope(108.78560670168798, 24.639410728722225, 114.25573469270196, 30.12914801606816);
            hunanview.Layers=new Layer[][]{
                    {new MyArcGISTileLayer(con,"hn_vector_service","http://203.0.113.20:6080/arcgis/rest/services/vector_service/MapServer",hnInitialEnvelop,hnFullEnvelop)},
                    {new MyArcGISTileLayer(con,"hn_img_service","http://203.0.113.20:6080/arcgis/rest/services/img_service/MapServer",hnInitialEnvelop,hnFullEnvelop)}
            };

            // This order fixes the indices: 0 is Hunan and 1 is Loudi, as SwitchLayerView expects.
            this._layerViews=new layersView[]{hunanview,loudiView};

            int group;
            for(layersView lv:this._layerViews){
                for(group=0;group<lv.Layers.length;group++){
                    // With both indices at 0, only hn_vector_service starts visible.
                    for(Layer layer:lv.Layers[group]){layer.setVisible(lv==_layerViews[iCurrentLayerView]&&group==iCurrentLayerGroup);map.addLayer(layer);}
                }
            }
        }

        //切换图层视图
        public void SwitchLayerView(int LayerViewIndex){
            int i;
            // Every group of the old set is hidden, not only the visible one.
            for(i=0;i<_layerViews[iCurrentLayerView].Layers.length;i++){
                for(Layer layer:_layerViews[iCurrentLayerView].Layers[i]) layer.setVisible(false);
            }
            iCurrentLayerView=LayerViewIndex;
            // The group index carries over, so it must exist in the new set; an index outside the
            // array throws. For example, SwitchLayerView(1) with group 0 shows the Loudi group 0
            // layer.
            for(Layer layer:_layerViews[iCurrentLayerView].Layers[iCurrentLayerGroup]) layer.setVisible(true);
        }
        private static class layersView{
            int miniScale;
            int maxScale;
            Layer[][] Layers;
        }
        private int iCurrentLayerView=0;
        private int iCurrentLayerGroup=0;
    }
}
