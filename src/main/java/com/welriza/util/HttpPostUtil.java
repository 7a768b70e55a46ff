/*
 * Posts a multipart/form-data form of text and file parts through the shared client in HttpUtil
 * and returns the response body. The builder lives as long as the object, so every send carries
 * all parts added so far.
 */
package com.welriza.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;

/**
 * multipart/form-data 表单提交（文本与文件参数）
 */
public class HttpPostUtil {
	private final String url;
	private final MultipartEntityBuilder builder = MultipartEntityBuilder.create()
			.setMode(HttpMultipartMode.RFC6532).setCharset(StandardCharsets.UTF_8);

	public HttpPostUtil(String url) {
		this.url = url;
	}

	public void addTextParameter(String name, String value) {
		builder.addTextBody(name, value, ContentType.create("text/plain", StandardCharsets.UTF_8));
	}

	public void addFileParameter(String name, File file) {
		builder.addBinaryBody(name, file);
	}

	/** 提交表单，返回响应正文；状态码不是 200 时抛出异常 */
	public byte[] send() throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		HttpResponse response = HttpUtil.CLIENT.execute(post);
		// The body is read before the status check so the entity is consumed and its pooled
		// connection released even when the exception follows.
		byte[] body = EntityUtils.toByteArray(response.getEntity());
		if (response.getStatusLine().getStatusCode() != 200)
			throw new IOException("上传失败：" + response.getStatusLine());
		return body;
	}
}
