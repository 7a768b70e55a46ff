package com.welriza.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP GET 工具（遵循系统代理设置）
 */
public class HttpUtil {
	static final HttpClient CLIENT = HttpClients.createSystem();

	public static HttpGet getHttpGet(String url) {
		return new HttpGet(url);
	}

	public static HttpResponse getHttpResponse(HttpGet request) throws IOException {
		return CLIENT.execute(request);
	}

	/** 返回响应正文；请求失败或状态码不是 200 时返回 "网络异常！" */
	public static String queryStringForGet(String url) {
		try {
			HttpResponse response = getHttpResponse(getHttpGet(url));
			if (response.getStatusLine().getStatusCode() == 200)
				return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "网络异常！";
	}
}
