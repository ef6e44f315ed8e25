/*
 * Saves a bitmap as a JPEG at quality 75 to the given path, creating the parent directory first if
 * it is missing. Failures come back as false instead of an exception. This covers a directory that
 * can't be made, a file that can't be opened and a failed compression, and I/O exceptions are also
 * logged.
 */
package com.sybenia.android_mallgirl.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileIoUtils {
	/**
	 * 保存图片 
	 * @param bmp 需要保存图片
	 * @param filePath 保存文件的路径
	 * @return 保存结果
	 */
	public static boolean saveBitmap(Bitmap bmp, String filePath) {
		boolean saved = false;
		if(ensureSDCardAccess(filePath)){
			try {
				OutputStream out = new FileOutputStream(filePath);
				if (bmp.compress(Bitmap.CompressFormat.JPEG, 75, out)) {
						out.flush();
						out.close();
						saved = true;
				} else {
						out.close();
				}
			} catch (FileNotFoundException e) {
				Log.e("AndroidFileIO", "FileNotFoundException", e);
			} catch (IOException e) {
				Log.e("AndroidFileIO", "IOEception", e);
			}
		}
		return saved;
	}
	
	/**
	 * 如果文件的父目录不存在, 则创建目录
	 * 
	 * @param filePath 文件路径
	 * @return 是否成功
	 */
	private static boolean ensureSDCardAccess(String filePath) {
		StringBuilder builder = new StringBuilder(filePath);
		// filePath must contain a separator: for "/sdcard/a/b.jpg" the parent is "/sdcard/a", but
		// with no separator pos is -1 and substring throws.
		int pos = builder.lastIndexOf(File.separator);
		File file = new File(builder.substring(0, pos));
		
		// Because exists() is checked first, mkdirs() only runs when the directory is missing.
		if(file.exists() || file.mkdirs()){
			return true;
		} else {
			return false;
		}
	}
}
