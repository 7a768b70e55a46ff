/*
 * Shows a startup web greeting and then opens MainActivity, preparing local data while the
 * greeting runs. onCreate picks a greeting from HelloUrl by whether the database directory on
 * external storage exists and by the hour. It then opens the database, rebuilding it when the
 * stored version is not 1, reads the city name, copies the thematic file, and parses render.xml
 * into MainActivity.mapThematicDatas. HelloUrl.Load schedules the automatic jump and reveals the
 * skip button earlier. It stores the click handler in a static field so that onKeyDown can cancel
 * the pending jump.
 */
package com.welriza;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welriza.thematic.ThematicAttribute;
import com.welriza.util.DBUtils;
import com.welriza.util.NetWork;
import com.welriza.util.StaticVar;
import com.jallelin.MainActivity;
import com.jallelin.R;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 欢迎执行Activity 显示欢迎界面 1，建立文件跟目录 2，覆盖数据文件 3，初始化数据库链接
 * 
 */

public class SplashScreenWeb extends Activity {
	private WebView splashweb;
	private ImageButton btn_jump;

	/**
	 * The constructor adds 4 seconds, so this first-run greeting opens the map after 34 seconds
	 * and shows the skip button after 12.
	 */
	private HelloUrl _hellofirst = new HelloUrl(
			"http://203.0.113.14:8093/webhello_newuser.html", 30, 12);
	/**
	 * Day greeting: the jump comes after 4+4=8 seconds and the skip button appears after 3.
	 */
	private HelloUrl _helloday = new HelloUrl(
			"http://203.0.113.14:8093/Hello_day.html", 4, 3);
	private HelloUrl _hellonight = new HelloUrl(
			"http://203.0.113.14:8093/webhello_night%20.html", 4, 3);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.splash_activityweb);
		// 得到包管理，得到PackageInfo
		PackageManager pm = getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo("com.welriza", 0);
			TextView txtVersion = (TextView) findViewById(R.id.versionNumber);
			txtVersion.setText("Version " + packageInfo.versionName); // 设置textView为版本号
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		splashweb = (WebView) findViewById(R.id.splashweb);
		splashweb.getSettings().setJavaScriptEnabled(true);
		btn_jump = (ImageButton) findViewById(R.id.btn_jump);
		// 判断当前时间是否在6，18点之间
		File dbf = new File(getDefaultDBPath());
		if (dbf.exists()) {
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// Hours 6 to 17 count as day: 17:59 picks the day page and 18:00 the night page.
			if (hour >= 6 && hour < 18) {
				HelloUrl.Load(_helloday, splashweb, this, btn_jump);
			} else {
				HelloUrl.Load(_hellonight, splashweb, this, btn_jump);
			}
		} else {
			HelloUrl.Load(_hellofirst, splashweb, this, btn_jump);
		}
		try {
			// initDB must run first because every query below uses the StaticVar.sqldb connection
			// it opens.
			initDB(); // 首次加载数据库
			try {
				// 查询数据库版本号，如果版本号不一致，则删除数据库，重新加载
				Cursor cursor = StaticVar.sqldb.query("version", null, null,
						null, null, null, null);
				// Only the first column of the first row is read, and an empty table triggers no
				// rebuild. Any value other than 1 wipes both the databases and data directories
				// and reloads the database.
				if (cursor.moveToNext()) {
					int version = cursor.getInt(0);
					if (version != 1) {
						DBUtils.DeleteFile(new File(Environment
								.getExternalStorageDirectory().getPath() + "/"
								+ "smart_ld" + "/" + "databases" + "/"));
						DBUtils.DeleteFile(new File(Environment
								.getExternalStorageDirectory().getPath() + "/"
								+ "smart_ld" + "/" + "data" + "/"));
						initDB();
					}
				}
				cursor.close();
			} catch (Exception e) {
				DBUtils.DeleteFile(new File(Environment
						.getExternalStorageDirectory().getPath() + "/"
						+ "smart_ld" + "/" + "databases" + "/"));
				initDB();
			}
			// The city name is read on a best-effort basis: errors are swallowed and
			// StaticVar.CITYNAME keeps its previous value.
			try {
				Cursor cursor = StaticVar.sqldb.query("city_name", null, null,
						null, null, null, null);
				if (cursor.moveToNext()) {
					StaticVar.CITYNAME = cursor.getString(0);
				}
				cursor.close();
			} catch (Exception e) {
			}
			// This copy runs after any wipe of the data directory above, so the thematic file is
			// written back into place.
			initThematicFile(); // 初始化专题图配置文件
			initThematicDatas(); // 初始化专题图数据
			checkNetWork();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化数据库
	 * 
	 * @throws IOException
	 */
	private void initDB() throws IOException {
		// The previous connection is closed before the file is replaced, because onCreate can call
		// this twice.
		if (StaticVar.sqldb != null)
			StaticVar.sqldb.close();
		DBUtils.CopyAndLoadDB(getDefaultDBPath(), StaticVar.dbfilename, getResources());
		// The path is the databases directory plus StaticVar.dbfilename, matching the location
		// DBUtils was given.
		StaticVar.sqldb = SQLiteDatabase.openOrCreateDatabase(
				getDefaultDBPath() + StaticVar.dbfilename, null);
	}

	/**
	 * 取得默认数据库文件路径
	 * 
	 * @return 路径
	 */
	private String getDefaultDBPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/"
				+ "smart_ld" + "/" + "databases" + "/";
	}

	/**
	 * 加载专题图数据配置文件
	 * 
	 * @throws IOException
	 */
	private void initThematicFile() throws IOException {
		String filePath = Environment.getExternalStorageDirectory().getPath()
				+ "/" + "smart_ld" + "/" + "data" + "/";
		DBUtils.CopyThematicFile(filePath, StaticVar.thematic_filename, getResources());
	}

	/**
	 * 检查网络连接情况，如果无网络，则提示
	 */
	private void checkNetWork() {
		// A missing network only produces a toast and does not stop the jump to the map.
		if (!NetWork.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 初始化专题图数据
	 */
	public void initThematicDatas() {
		// 初始化dom 解析工厂
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder docBuilder = null;
		try {
			docBuilder = documentBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(getResources().getAssets()
					.open("render.xml"));
			Element root = doc.getDocumentElement();
			NodeList thematics = root.getElementsByTagName("thematic");
			// 遍历配置，收集数据
			int thematicCount = thematics.getLength();
			for (int i = 0; i < thematicCount; i++) {
				ThematicAttribute thematicAttribute = new ThematicAttribute();
				Node thematic = thematics.item(i);
				NamedNodeMap attributes = thematic.getAttributes();
				// Every attribute is required: a missing one throws a NullPointerException, the
				// catch below ends the loop, and entries added earlier stay in the map.
				thematicAttribute.field = attributes.getNamedItem("field")
						.getNodeValue();
				thematicAttribute.url = attributes.getNamedItem("url")
						.getNodeValue();
				thematicAttribute.unit = attributes.getNamedItem("unit")
						.getNodeValue();
				thematicAttribute.source = attributes.getNamedItem("source")
						.getNodeValue();
				thematicAttribute.fieldLable = attributes
						.getNamedItem("fieldlable").getNodeValue();
				thematicAttribute.type = attributes.getNamedItem("type")
						.getNodeValue();
				Element renderNode = (Element) thematic;
				// Only the first colors, values and lables element of each thematic is used.
				NodeList colorNodes = ((Element) renderNode
						.getElementsByTagName("colors").item(0))
						.getElementsByTagName("color");
				NodeList valueNodes = ((Element) renderNode
						.getElementsByTagName("values").item(0))
						.getElementsByTagName("value");
				NodeList lableNodes = ((Element) renderNode
						.getElementsByTagName("lables").item(0))
						.getElementsByTagName("lable");
				int[] tmpColor = new int[colorNodes.getLength()];
				double[] tmpValue = new double[valueNodes.getLength()];
				String[] tmpLable = new String[lableNodes.getLength()];
				// 遍历当前专题图配置节点，保存数据。
				for (int j = 0; j < colorNodes.getLength(); j++) {
					tmpLable[j] = lableNodes.item(j).getTextContent();
					tmpValue[j] = Double.parseDouble(valueNodes.item(j)
							.getTextContent());
					// For point thematics the color text names a drawable, which resolves to its
					// resource id or to 0 if no drawable has that name. Otherwise it is parsed as
					// hex, for example "FF0000" gives 16711680.
					if (thematicAttribute.type.equals("point")) {
						tmpColor[j] = getResources().getIdentifier(
								"com.welriza:drawable/"
										+ colorNodes.item(j).getTextContent(),
								null, null);
					} else
						tmpColor[j] = Integer.parseInt(colorNodes.item(j)
								.getTextContent(), 16);
				}
				thematicAttribute.color = tmpColor;
				thematicAttribute.lable = tmpLable;
				thematicAttribute.value = tmpValue;
				// Entries are keyed by fieldLable, so a repeated label replaces the earlier entry.
				MainActivity.mapThematicDatas.put(thematicAttribute.fieldLable,
						thematicAttribute);
			}
		} catch (Exception e) {
			Toast.makeText(this, "解析专题图配置文件出错！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 按BACK键时取消自动跳转并结束进程
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The pending jump is cancelled first so that MainActivity is not started by the timer
			// while the process is shutting down.
			HelloUrl._onJumpClick.cancel();
			// 剥夺运行绑定 完全杀死该应用
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
			// 重启应用
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			activityManager.restartPackage(getPackageName());
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private static class HelloUrl {
		/**
		 * This field is static so that onKeyDown can reach the handler created by the latest Load.
		 */
		public static OnJumpClick _onJumpClick;
		private String _url;
		private int _autoclosetime;
		private int _jumpTime;
		private static Handler _autoHandler;

		public HelloUrl(String url, int time, int jumpTime) {
			this._url = url;
			this._autoclosetime = time + 4;
			this._jumpTime = jumpTime;
		}

		public static void Load(HelloUrl type,
				WebView splashweb, SplashScreenWeb act,
				ImageButton btn_jump) {
			splashweb.loadUrl(type._url);
			// The button stays disabled until ShowJump enables it at _jumpTime, so it cannot be
			// tapped early.
			btn_jump.setEnabled(false);
			// 启动自动打开地图
			_autoHandler = new Handler();
			StartNewAct startAct = new StartNewAct(act);
			_autoHandler.postDelayed(startAct, type._autoclosetime * 1000);
			// 显示启动
			new Handler().postDelayed(new ShowJump(btn_jump),
					type._jumpTime * 1000);
			// The handler gets the same StartNewAct instance that was posted, because
			// removeCallbacks matches by that runnable.
			_onJumpClick = new OnJumpClick(startAct, _autoHandler);
			// 跳过自动打开地图
			btn_jump.setOnClickListener(_onJumpClick);
		}

		public static class OnJumpClick implements
				View.OnClickListener {
			private StartNewAct _startAct;
			private Handler _autoHandler;

			public OnJumpClick(StartNewAct startAct,
					Handler autoHandler) {
				super();
				this._startAct = startAct;
				this._autoHandler = autoHandler;
			}

			@Override
			public void onClick(View v) {
				// Disabling the button blocks a second tap from starting MainActivity twice.
				v.setEnabled(false);
				// The pending timer is removed before running it directly, so the map opens only
				// once.
				_autoHandler.removeCallbacks(_startAct);
				_startAct.run();
			}

			public void cancel() {
				_autoHandler.removeCallbacks(_startAct);
			}

		}

		public static class ShowJump implements Runnable {
			private ImageButton _btn_jump;

			public ShowJump(ImageButton btn_jump) {
				this._btn_jump = btn_jump;
			}

			@Override
			public void run() {
				// Visibility and enabled state are set together so the button is first usable only
				// at the moment it appears.
				_btn_jump.setVisibility(View.VISIBLE);
				_btn_jump.setEnabled(true);
			}
		}

		public static class StartNewAct implements Runnable {
			private SplashScreenWeb _act;

			public StartNewAct(SplashScreenWeb act) {
				this._act = act;
			}

			@Override
			public void run() {
				Intent mainIntent = new Intent(_act, MainActivity.class);
				_act.startActivity(mainIntent);
				// finish removes the splash from the back stack, so back from the map does not
				// return to it.
				_act.finish();
			}
		}
	}
}
