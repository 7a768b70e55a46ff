/*
 * Copies bundled raw resources (the database and the thematic configuration) to a target directory
 * once, and deletes files or directory trees. Both public copy methods go through copyRaw, which
 * does nothing when the target file already exists, so later runs keep the copied file.
 */
package com.welriza.util;

import android.content.res.Resources;

import com.jallelin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 数据文件工具：首次运行时把 res/raw 中的数据库和专题图配置复制到存储卡
 */
public class DBUtils {

	/**
	 * 复制数据库文件（已存在则不复制）
	 */
	public static void CopyAndLoadDB(String dir, String name, Resources res) throws IOException {
		copyRaw(res, R.raw.smarthn, dir, name);
	}

	/**
	 * 复制专题图配置文件（已存在则不复制）
	 */
	public static void CopyThematicFile(String dir, String name, Resources res) throws IOException {
		copyRaw(res, R.raw.thematic, dir, name);
	}

	private static void copyRaw(Resources res, int rawId, String dir, String name) throws IOException {
		File file = new File(dir, name);
		if (file.exists())
			return;
		File folder = new File(dir);
		// Fails with IOException when the directory is missing and cannot be created.
		if (!folder.exists() && !folder.mkdirs())
			throw new IOException("无法创建目录：" + dir);
		InputStream in = res.openRawResource(rawId);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read reports no more bytes.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		} finally {
			out.close();
			in.close();
		}
	}

	/**
	 * 删除文件，或删除目录及其所有内容
	 */
	public static void DeleteFile(File file) {
		// listFiles is null for a plain file, so only directories recurse; children are deleted
		// first because a directory must be empty to be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				DeleteFile(child);
		}
		file.delete();
	}
}
