/*
 * Downloads the data file into the external files directory on its own thread. Each byte is XOR-ed
 * with a constant, the transformed bytes are hashed with MD5, and the temp file is renamed to
 * data3.bin only if the digest matches. Progress, cancellation and the last error are exposed
 * through getters so another thread can poll them, and cancel is only seen between reads.
 */
package com.ellarex.EmissaryOfWar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class DownloadThread extends Thread {
	
	private URL url;
	private DownloaderActivity activity;
	
	private AtomicInteger bytesDownloaded = new AtomicInteger();
	private AtomicInteger totalBytes = new AtomicInteger();
	private AtomicBoolean cancelled = new AtomicBoolean(false);
	private String errorMessage = null;
	
	public DownloadThread(DownloaderActivity activity, URL url) {
		this.activity = activity;
		this.url = url;
	}

	public final int getProgress() {
		// totalBytes comes from the content length, so 512 of 2048 bytes gives 25. An unknown
		// length of -1 makes the ratio negative, which clamps to 0, and 0/0 gives NaN, which casts
		// to 0.
		int value = (int)(100.0 * ((float)bytesDownloaded.get() / totalBytes.get()));
		if (value < 0) {
			value = 0;
		}
		if (value > 100) {
			value = 100;
		}
		return value;
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	public final void cancel() {
		cancelled.set(true);
	}

	public final String getErrorMessage() {
		return errorMessage;
	}

	public final void run() {
		errorMessage = null;
		File cacheDir = EoWJNIActivity.getExternalFilesDir();
		File dataFile = new File(cacheDir, "data.tmp");
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			URLConnection connection;
			try {
				outputStream = new FileOutputStream(dataFile);
				connection = url.openConnection();
				connection.setConnectTimeout(10000);
				inputStream = connection.getInputStream();
				byte[] buffer = new byte[4096];
				totalBytes.set(connection.getContentLength());
				int length;
				bytesDownloaded.set(0);
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.reset();
				while ((length = inputStream.read(buffer)) > 0) {
					if (cancelled.get()) {
						// The catch below turns this message into errorMessage, and the partial
						// data.tmp is left in place.
						throw new Exception("Installation was cancelled.");
					}
					// XOR-transform buffer
					for (int i = 0; i < buffer.length; i++) {
						buffer[i] ^= 67;
					}
					// add to digest
					digest.update(buffer, 0, length);
					// write to file
					outputStream.write(buffer, 0, length);
					// increase total
					bytesDownloaded.addAndGet(length);
				}
				byte[] hash = digest.digest();
				String hexhash = "";
				for (int i = 0; i < hash.length; i++) {
					hexhash += Integer.toHexString(hash[i] & 0xFF);
				}
				if (! hexhash.toLowerCase().equals("7dbcc573732670ee44efc2113b5b3e1d")) {
					throw new Exception("Data verification failed.");
				}
				// Only a verified download gets the final name. On any failure the data stays in
				// data.tmp.
				dataFile.renameTo(new File(cacheDir, "data3.bin"));
				errorMessage = null;
			}
			catch (Exception ex) {
				// A null errorMessage after run means success; anything else is the failure text.
				errorMessage = ex.getLocalizedMessage();
			}
		}
		finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				}
				catch (IOException ex) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				}
				catch (IOException ex) {
				}
			}
		}
	}
}
