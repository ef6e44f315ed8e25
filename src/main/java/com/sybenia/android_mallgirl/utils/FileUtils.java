package com.sybenia.android_mallgirl.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * Copies in to dirPath/fileName, creating the directory and overwriting the file, and closes in.
	 */
	public File writeFile(String dirPath, String fileName, InputStream in) throws IOException {
		File dir = new File(dirPath);
		dir.mkdirs();
		File file = new File(dir, fileName);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			out.close();
			in.close();
		}
		return file;
	}
}
