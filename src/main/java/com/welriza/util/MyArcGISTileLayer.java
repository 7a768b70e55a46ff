/*
 * Tiled map layer that serves each tile from an on-device cache when present and otherwise
 * downloads it and stores it in that cache. Constructors fix the tile URL base and schedule
 * initLayer on the service executor, which sets spatial reference 4490, the extents and a 20-level
 * tiling scheme. getTile is then called per tile: it reads the cache file for level, row and
 * column, falls back to the URL built from the same three values, and passes any downloaded bytes
 * to SaveTile.
 */
package com.welriza.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class MyArcGISTileLayer extends TiledServiceLayer {
	/**
	 * Top-left corner of the tiling grid, in the layer's coordinate units.
	 */
	private Point origin = new Point(-180, 90);
	private int levels = 20;
	/**
	 * scale and res are indexed by level and must each hold levels (20) entries; each res value is
	 * about half the previous one.
	 */
	private double[] scale = { 2.958293554545656E8, 1.479146777272828E8,
			7.39573388636414E7, 3.69786694318207E7, 1.848933471591035E7,
			9244667.357955175, 4622333.678977588, 2311166.839488794,
			1155583.419744397, 577791.7098721985, 288895.85493609926,
			144447.92746804963, 72223.96373402482, 36111.98186701241,
			18055.990933506204, 9027.995466753102, 4513.997733376551,
			2256.998866688275, 1127.2338602399827, 563.6169301199914 };

	private double res[] = { 0.7031249999891485, 0.35156249999999994,
			0.17578124999999997, 0.08789062500000014, 0.04394531250000007,
			0.021972656250000007, 0.01098632812500002, 0.00549316406250001,
			0.0027465820312500017, 0.0013732910156250009, 0.000686645507812499,
			0.0003433227539062495, 0.00017166137695312503,
			8.583068847656251E-5, 4.2915344238281406E-5, 2.1457672119140645E-5,
			1.0728836059570307E-5, 5.364418029785169E-6, 2.682209014892579E-6,
			1.3411045074462895E-6 };

	private String baseurl;

	private String layerName;

	private Envelope _initExtent;

	private Envelope _fullExtent;

	public MyArcGISTileLayer(Context context, String layerName) {
		super(true);
		this.layerName = layerName;
		this.baseurl = "http://203.0.113.8:6080/arcgis/rest/services/"
				+ layerName + "/MapServer/tile/";
		init();
	}

	public MyArcGISTileLayer(Context context, String layerName, String url,
			Envelope initExtent, Envelope fullExtent) {
		super(true);
		this.layerName = layerName;
		// Tile requests append level/row/col to this base.
		this.baseurl = url + "/tile/";
		_initExtent = initExtent;
		_fullExtent = fullExtent;
		init();
	}

	protected void initLayer() {
		// With an ID of 0 only a native handle is created and status -1000 is reported; the tiling
		// scheme is set only in the other branch.
		if (getID() == 0L) {
			nativeHandle = create();
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
		} else {
			setDefaultSpatialReference(SpatialReference.create(4490));
			setFullExtent(_fullExtent);

			// The initial extent is the bounding box of StaticVar.EXTENT_POLYGON when set;
			// otherwise the constructor value, which is null with the two-argument constructor, as
			// is the full extent.
			if (StaticVar.EXTENT_POLYGON == null) {
				setInitialExtent(_initExtent);
			} else {
				setInitialExtent(getExtent(StaticVar.EXTENT_POLYGON));
			}

			// 96 dpi with 256 by 256 pixel tiles.
			setTileInfo(new TiledServiceLayer.TileInfo(origin, scale, res,
					levels, 96, 256, 256));
			super.initLayer();
		}
	}

	private void init() {
		try {
			// initLayer runs asynchronously; if the executor rejects the task, the error is logged
			// and the layer stays uninitialised.
			getServiceExecutor().submit(new Runnable() {
				public void run() {
					initLayer();
				}

			});
		} catch (RejectedExecutionException e) {
			Log.e("ArcGIS",
					"initialization of the layer failed.", e);
		}
	}

	/**
	 * 计算多边形的外包矩形
	 * */
	private Envelope getExtent(Polygon p) {
		double xmin, ymin, xmax, ymax;
		xmin = p.getPoint(0).getX();
		ymin = p.getPoint(0).getY();
		xmax = p.getPoint(0).getX();
		ymax = p.getPoint(0).getY();
		for (int i = 1; i < p.getPointCount(); i++) {
			if (p.getPoint(i).getX() < xmin) {
				xmin = p.getPoint(i).getX();
			}

			if (p.getPoint(i).getX() > xmax) {
				xmax = p.getPoint(i).getX();
			}

			if (p.getPoint(i).getY() < ymin) {
				ymin = p.getPoint(i).getY();
			}

			if (p.getPoint(i).getY() > ymax) {
				ymax = p.getPoint(i).getY();
			}
		}
		Envelope extent = new Envelope(xmin, ymin, xmax, ymax);
		return extent;
	}

	protected byte[] getTile(int level, int col, int row) throws Exception {
		byte[] tile = null;
		try {
			// 1.从缓存中获取地图切片
			tile = getLocalCache(level, row, col);
		} catch (Exception e) {
			// Any failure reading the cache counts as a miss.
			tile = null;
		}
		if (tile == null) {
			// 2.如果本地没有，则从网络获取地图切片
			try {
				// getTile receives (level, col, row) but the URL and cache paths order them
				// level/row/col.
				String str = baseurl + level + "/" + row + "/" + col;
				Map<String, String> localMap = null;
				tile = com.esri.core.internal.io.handler.a.a(str, localMap);
			} catch (Exception e) {
				tile = null;
			}
			if (tile != null) {
				// 3.从网络下载地图切片，并保存到本地
				try {
					// Save failures are ignored; the downloaded tile is still returned.
					SaveTile(level, row, col, tile);
				} catch (Exception e) {

				}

			}
		}
		return tile;
	}

	/**
	 * 切片 Bitmap转Bytes
	 * */
	private static byte[] BitmapToBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument is ignored.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 切片 Bytes转Bitmap
	 * */
	private Bitmap BytesToBitmap(byte[] b) {
		// An empty or undecodable array gives null; SaveTile then deletes the file it opened, so
		// no empty tile stays in the cache.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * Returns the response body only for HTTP 200; other statuses and I/O errors yield null.
	 */
	public static byte[] queryBytesForGet(String url) {
		// Get请求
		HttpGet httpGet = HttpUtil.getHttpGet(url);
		byte[] bytes = null;
		try {
			HttpResponse httpResponse = HttpUtil.getHttpResponse(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				bytes = EntityUtils.toByteArray(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * 从本地文件缓存目录获取切片
	 * */
	private byte[] getLocalCache(int level, int row, int col) {
		byte[] tile = null;
		// E.g. level 3, row 5, column 7 reads
		// .../smart_ld/Cache/<layerName>Layers/_alllayers/3/R5/C7.png; the file is decoded and
		// re-encoded, so the bytes returned are PNG.
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/smart_ld/Cache/" + this.layerName + "Layers/_alllayers/"
				+ level + "/R" + row + "/C" + col + ".png";
		File file = new File(path);

		if (file.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(path);
			tile = MyArcGISTileLayer.BitmapToBytes(bm);
		}

		return tile;

	}

	public void SaveTile(int level, int row, int col, byte[] tile) {
		// 判断SD卡是否已挂载
		String storageState = Environment.getExternalStorageState();
		// When external storage is not mounted, nothing is written and no error is raised.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			String dirPath = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/smart_ld/Cache/"
					+ this.layerName
					+ "Layers/_alllayers/" + level + "/R" + row;
			String filePath = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/smart_ld/Cache/"
					+ this.layerName
					+ "Layers/_alllayers/"
					+ level
					+ "/R"
					+ row + "/C" + col + ".png";

			File dir = new File(dirPath);
			File file = new File(filePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Existing files are never overwritten, so a stale cached tile stays until it is
			// deleted; a tile that fails to decode or write is not kept. The tile is re-encoded as
			// PNG, where the quality argument has no effect.
			if (!file.exists()) {
				try {
					// The empty file is created before the bytes are decoded and written.
					file.createNewFile();
					Bitmap bm = this.BytesToBitmap(tile);
					// 将Bitmap存储到文件上
					FileOutputStream fos = new FileOutputStream(file);
					boolean saved = false;
					try {
						saved = bm.compress(Bitmap.CompressFormat.PNG, 75, fos);
					} finally {
						fos.close();
						if (!saved)
							file.delete();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
