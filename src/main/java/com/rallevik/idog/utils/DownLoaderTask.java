/*
 * Downloads one URL into a folder on a background thread and can unpack it there as a zip. The
 * file is named after the last path segment of the URL. Any error is only logged, and the task
 * always returns null. So a caller cannot tell success from failure through this class.
 */
package com.rallevik.idog.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

//下载文件到指定目录，需要时解压
public class DownLoaderTask extends AsyncTask<Void, Integer, Void> {
	private static final String TAG = "DownLoaderTask";
	private String url;
	private String dir;
	private Context context;
	private boolean unZip;

	public DownLoaderTask(String url, String dir, Context context, boolean unZip) {
		this.url = url;
		this.dir = dir;
		this.context = context;
		this.unZip = unZip;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			File outDir = new File(dir);
			outDir.mkdirs();
			// For a URL ending in "/data.zip" the local file is dir/data.zip. A URL ending in "/"
			// gives an empty file name.
			File file = new File(outDir, url.substring(url.lastIndexOf('/') + 1));
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			copy(in, out);
			in.close();
			out.close();
			conn.disconnect();
			// The zip is extracted into the same folder and the downloaded archive is kept.
			if (unZip)
				unZipFile(file, outDir);
		} catch (Exception e) {
			Log.e(TAG, "download " + url + " failed", e);
		}
		return null;
	}

	private void unZipFile(File zip, File outDir) throws IOException {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zip));
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null) {
			// Entry names are joined to the output folder as they appear. Directory entries only
			// create folders, and file entries create their parent folders first.
			File f = new File(outDir, entry.getName());
			if (entry.isDirectory()) {
				f.mkdirs();
				continue;
			}
			f.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(f);
			copy(zin, out);
			out.close();
		}
		zin.close();
	}

	/**
	 * Copies in 8 KB chunks until end of stream and closes neither stream. For a ZipInputStream,
	 * end of stream is the end of the current entry.
	 */
	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1)
			out.write(buffer, 0, len);
	}
}
