/*
 * Splash activity that prepares the app's data before handing over to MainActivity. It loads the
 * shared SQLite database from external storage and rebuilds it when its version row is not 1 or
 * cannot be read. It then reads a city name, copies the thematic data file, and parses render.xml
 * from assets into MainActivity.mapThematicDatas. It warns if there is no network, then starts
 * MainActivity after 1500 ms and finishes itself.
 */
package com.welriza;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import com.welriza.thematic.ThematicAttribute;
import com.welriza.util.DBUtils;
import com.welriza.util.NetWork;
import com.welriza.util.StaticVar;
import com.jallelin.MainActivity;
import com.jallelin.R;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SplashScreen extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.splash_activity);
		PackageManager packageManager = this.getPackageManager();
		try {
			packageManager.getPackageInfo("com.welriza", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			// An IOException from any initDB call jumps to the outer catch, skipping the thematic
			// setup and the network check; the delayed switch to MainActivity still runs.
			initDB();
			try {
				// 判断当前数据库版本号码
				Cursor cursor = StaticVar.sqldb.query("version", null, null,
						null, null, null, null);
				// Only the first column of the first row is read as the version. An empty table
				// leaves the database as it is.
				if (cursor.moveToNext()) {
					int dbversion = cursor.getInt(0);
					if (dbversion != 1) {
						// 删除数据库文件
						DBUtils.DeleteFile(new File(Environment
								.getExternalStorageDirectory().getPath()
								+ "/"
								+ "smart_hn" + "/databases/"));
						DBUtils.DeleteFile(new File(Environment
								.getExternalStorageDirectory().getPath()
								+ "/"
								+ "smart_hn" + "/data/"));
						initDB();
					}
				}
				cursor.close();
			} catch (Exception e) {
				// A failed query, such as a missing version table, deletes only the databases
				// folder, not the data folder, before the database is copied again.
				DBUtils.DeleteFile(new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/"
						+ "smart_hn" + "/databases/"));
				initDB();
			}
			try {
				// Any failure here is swallowed, so StaticVar.CITYNAME keeps whatever value it
				// already had.
				Cursor cursor = StaticVar.sqldb.query("city_name", null, null,
						null, null, null, null);
				if (cursor.moveToNext()) {
					StaticVar.CITYNAME = cursor.getString(0);
				}
				cursor.close();
			} catch (Exception e) {
			}
			initThematicFile();
			initThematicDatas();
			checkNetWork();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This is only null if no initDB call ever reached openOrCreateDatabase. A failed copy
		// after an earlier open leaves the old, closed instance in place.
		if (StaticVar.sqldb == null) {
			Toast.makeText(getApplicationContext(),
					"初始化出现异常？您是否未打开GPS和网络？或者没有安装SD卡?" , Toast.LENGTH_LONG).show();
		}
		// The Handler posts to the UI thread, and the switch happens whether or not setup
		// succeeded. Calling finish removes the splash from the back stack.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				/* 建立Intent和Activity的翻页动作 */
				Intent mainIntent = new Intent(SplashScreen.this,
						MainActivity.class);
				SplashScreen.this.startActivity(mainIntent);
				SplashScreen.this.finish();
			}

		}, 1500);
	}

	/**
	 * Closes the database opened before, copies smartld.db3 into the smart_hn/databases folder on
	 * external storage, then opens it into the shared StaticVar.sqldb that later queries use.
	 */
	private void initDB() throws IOException {
		if (StaticVar.sqldb != null)
			StaticVar.sqldb.close();
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/" + "smart_hn" + "/databases/";
		DBUtils.CopyAndLoadDB(path, StaticVar.dbfilename, getResources());
		StaticVar.sqldb = SQLiteDatabase.openOrCreateDatabase(path
				+ StaticVar.dbfilename, null);
	}

	private void initThematicFile() throws IOException {
		// Uses the same data folder that a version mismatch deletes, so the file is copied again
		// afterwards.
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/" + "smart_hn" + "/data/";

		DBUtils.CopyThematicFile(path, StaticVar.thematic_filename, getResources());
	}

	private void checkNetWork() {
		// This is only a warning and does not delay or block navigation.
		if (!NetWork.isNetworkAvailable(SplashScreen.this)) {
			Toast.makeText(this, "无网络连接！", Toast.LENGTH_LONG).show();
		}
	}

	public void initThematicDatas() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			org.w3c.dom.Document doc = builder.parse(getResources().getAssets()
					.open("render.xml"));
			Element root = doc.getDocumentElement();
			NodeList thematicRoot = root.getElementsByTagName("thematic");

			// Each thematic element needs all six attributes read below. A missing one throws, and
			// the catch then stops parsing, keeping only the entries already stored.
			for (int m = 0; m < thematicRoot.getLength(); m++) {
				ThematicAttribute thematicAttribute = new ThematicAttribute();
				Node thematic = thematicRoot.item(m);
				NamedNodeMap attr = thematic.getAttributes();
				thematicAttribute.field = attr.getNamedItem("field")
						.getNodeValue();
				thematicAttribute.url = attr.getNamedItem("url").getNodeValue();
				thematicAttribute.unit = attr.getNamedItem("unit")
						.getNodeValue();
				thematicAttribute.source = attr.getNamedItem("source")
						.getNodeValue();
				thematicAttribute.fieldLable = attr.getNamedItem("fieldlable")
						.getNodeValue();
				thematicAttribute.type = attr.getNamedItem("type")
						.getNodeValue();
				Element thematicsElement = (Element) thematic;
				// Only the first colors, values and lables child is used. If one is absent,
				// item(0) is null and parsing fails.
				NodeList colors = ((Element) thematicsElement
						.getElementsByTagName("colors").item(0))
						.getElementsByTagName("color");
				NodeList values = ((Element) thematicsElement
						.getElementsByTagName("values").item(0))
						.getElementsByTagName("value");
				NodeList lables = ((Element) thematicsElement
						.getElementsByTagName("lables").item(0))
						.getElementsByTagName("lable");
				int[] intcolor = new int[colors.getLength()];
				double[] doublevalue = new double[values.getLength()];
				String[] strlable = new String[lables.getLength()];
				// The loop is bounded by the colour count. With 3 colours but only 2 values,
				// values.item(2) is null and parsing fails, while surplus values or labels stay
				// 0.0 or null.
				for (int i = 0; i < colors.getLength(); i++) {
					strlable[i] = lables.item(i).getTextContent();
					doublevalue[i] = Double.parseDouble(values.item(i)
							.getTextContent());
					// For point themes, the colour text names a drawable, and getIdentifier
					// returns its resource id, or 0 if there is none.
					if (thematicAttribute.type.equals("point")) {
						intcolor[i] = getResources().getIdentifier(
								"com.welriza:drawable/"
										+ colors.item(i).getTextContent(),
								null, null);
					} else {
						// Other themes read hex text: "FF0000" gives 16711680 and "7F00FF00" gives
						// 2130771712. An 8-digit value such as "FFFF0000" overflows int and
						// throws.
						intcolor[i] = Integer.parseInt(colors.item(i)
								.getTextContent(), 16);
					}
				}
				thematicAttribute.color = intcolor;
				thematicAttribute.lable = strlable;
				thematicAttribute.value = doublevalue;
				MainActivity.mapThematicDatas.put(thematicAttribute.fieldLable,
						thematicAttribute);
			}

		} catch (Exception ex) {
			Toast.makeText(SplashScreen.this, "解析专题图配置文件出错！",
					Toast.LENGTH_LONG).show();
		}
	}
}
