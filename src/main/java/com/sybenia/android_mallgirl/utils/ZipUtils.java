/*
 * ZipUtils extracts a zip archive into a folder, checking each entry's canonical path against the
 * folder's before writing. Directory entries are created as directories. File entries are streamed
 * through one shared 4 KB buffer once their parent directories exist.
 */
package com.sybenia.android_mallgirl.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
	/**
	 * Extracts every entry into folderPath, creating directories and overwriting files.
	 * 
	 * @throws IOException also for an entry that would land outside folderPath
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		// The trailing separator matters: with root "/data/out/", a path like "/data/out-x/a"
		// fails the prefix check instead of slipping past it.
		String root = new File(folderPath).getCanonicalPath() + File.separator;
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			byte[] buffer = new byte[4096];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(folderPath, entry.getName());
				if (!file.getCanonicalPath().startsWith(root)) {
					throw new IOException("Zip entry outside target: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// An entry can arrive with no directory entry for its parent, so the parent is
				// made here.
				file.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
