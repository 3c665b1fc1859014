package com.melletix.melletix.utility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * Copies the whole stream into the file and closes both.
	 */
	public static void copyFile(InputStream in, FileOutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
