/*
 * Shows one panorama page in a WebView under a title. It reads type, name and url from the
 * launching intent's extras. For any type except the first in PanoLayer.typeKeys, it checks Wi-Fi
 * first and shows a dialog whose button closes the activity. Back sets a fixed result code before
 * closing, and onDestroy releases the WebView.
 */
package com.jallelin.panorama;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.jallelin.R;

public class PanoViewActivity extends Activity {
	private TextView tv_photo_detail_title;
	private WebView web_Main;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panoview_activity);
		tv_photo_detail_title =(TextView) findViewById(R.id.tv_photo_detail_title);
		web_Main=(WebView) findViewById(R.id.webView);

		// 加载数据
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// The extras must contain type, because checkNetWork calls equals on it.
		String type=bundle.getString("type");
		String name=bundle.getString("name");
		String url =bundle.getString("url");
		checkNetWork(type);
		tv_photo_detail_title.setText(name);

		web_Main.getSettings().setJavaScriptEnabled(true);
		web_Main.getSettings().setAppCacheEnabled(true);
		web_Main.getSettings().setEnableSmoothTransition(true);
		web_Main.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web_Main.getSettings().setPluginState(WebSettings.PluginState.ON);
		web_Main.loadUrl(url);
	}

	private boolean checkNetWork(String type){
		boolean ret=true;
		// The first type key, "air", skips the Wi-Fi check.
		if(!type.equals(PanoLayer.typeKeys[0])){
			ConnectivityManager conMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			//如果不是wifi，只允许查看高空全景
			NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A missing Wi-Fi NetworkInfo gives a null state, which counts as not connected.
			NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
			if(wifi != NetworkInfo.State.CONNECTED){
				new AlertDialog.Builder(this).setMessage("全景浏览需要加载大量数据，请您在wifi环境下再查看，您也可以先试试高空全景。").setPositiveButton("返回",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						// Closing the activity is the dialog button's only action.
						finish();
					}
				}).show();
				ret=false;
			}
		}
		return ret;
	}

	public void onPhotoDetailBackClick(View v) {
		finish();
	}

	/**
	 * Back sets result code 54 and closes the activity; other keys keep their own action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		setResult(54, null);
		finish();
		return true;
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The WebView is destroyed and the field cleared after super.onDestroy.
		web_Main.destroy();
		web_Main=null;
	}
}
