/*
 * Holds one pooled HTTP client, configured from system properties such as proxy settings, and
 * plain GET helpers on it; HttpPostUtil posts through the same client. queryStringForGet turns a
 * GET into the UTF-8 body text or a fixed fallback message.
 */
package com.welriza.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * HTTP GET 工具（遵循系统代理设置）
 */
public class HttpUtil {
	/**
	 * 遵循系统代理设置；只注册 http，因为系统自带的旧版 org.apache.http.conn.ssl 类与 HttpClient 4.5 的 SSL
	 * 连接工厂冲突
	 */
	static final HttpClient CLIENT = HttpClients.custom().useSystemProperties()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder
					.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory())
					.build()))
			.build();

	public static HttpGet getHttpGet(String url) {
		return new HttpGet(url);
	}

	public static HttpResponse getHttpResponse(HttpGet request) throws IOException {
		return CLIENT.execute(request);
	}

	/** 返回响应正文；请求失败或状态码不是 200 时返回 "网络异常！" */
	public static String queryStringForGet(String url) {
		try {
			// A non-200 status, a connection error and a decoding error all end at the same
			// fallback text, so a caller cannot tell them apart.
			HttpResponse response = getHttpResponse(getHttpGet(url));
			if (response.getStatusLine().getStatusCode() == 200)
				return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "网络异常！";
	}
}
