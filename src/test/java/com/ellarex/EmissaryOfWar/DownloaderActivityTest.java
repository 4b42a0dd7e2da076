/*
 * Drives DownloaderActivity and DownloadThread against a local HTTP server on a free port. The
 * server sends 8192 seeded random bytes in two halves; the release latch holds back the second
 * half so a test can see the download stand at 50%. The eow.download.url property, set before the
 * activity is created, points downloads at this server. UI work runs on Robolectric's main looper
 * only when a test idles it, while the download runs on a real thread that tests join.
 */
package com.ellarex.EmissaryOfWar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest {

	private final byte[] served = new byte[8192];
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String url;
	private DownloaderActivity activity;

	@Before
	public void setUp() throws Exception {
		// The field is static and would otherwise carry a thread over from an earlier test.
		DownloaderActivity.downloadThread = null;
		new Random(1).nextBytes(served);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// serves the first half, then the rest once released; /chunked without a content length
		server.createContext("/", exchange -> {
			// A response length of 0 makes HttpServer send the body chunked, with no
			// Content-Length.
			exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().equals("/chunked") ? 0 : served.length);
			OutputStream out = exchange.getResponseBody();
			out.write(served, 0, 4096);
			out.flush();
			try {
				// The timeout lets the handler finish even when a test never releases it.
				release.await(10, TimeUnit.SECONDS);
			}
			catch (InterruptedException ex) {
			}
			out.write(served, 4096, 4096);
			out.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("eow.download.url", url);
		activity = Robolectric.setupActivity(DownloaderActivity.class);
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop(0);
		System.clearProperty("eow.download.url");
	}

	// never idleFor after InstallCompleteTask: ExitAppTask follows one second later
	private void idle() {
		shadowOf(getMainLooper()).idle();
	}

	private void finishDownload() throws InterruptedException {
		DownloaderActivity.downloadThread.join();
		// The poll in run() reschedules itself every 100 ms, so advancing 100 ms after the join
		// lets it see the ended thread and show the outcome.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void assertStatus(Object status, boolean install, boolean quit) {
		assertEquals(status instanceof Integer ? activity.getString((Integer)status) : status, activity.statusText.getText().toString());
		assertEquals(install, activity.installButton.isEnabled());
		assertEquals(quit, activity.quitButton.isEnabled());
	}

	@Test
	public void installIsRefusedByTheLicenceCheck() {
		activity.installButton.performClick();
		idle();
		assertStatus(R.string.license_check_failure, true, true);
		activity.installButton.setEnabled(false);
		// A retryable error after a refusal keeps the failure text, re-enables both buttons and
		// creates no download thread.
		new LicenseCallback(activity).c();
		idle();
		assertStatus(R.string.license_check_failure, true, true);
		assertNull(DownloaderActivity.downloadThread);
	}

	@Test
	public void allowedWithDataFileCompletesInstall() throws Exception {
		assertTrue(new File(EoWJNIActivity.getExternalFilesDir(), "data3.bin").createNewFile());
		new LicenseCallback(activity).a();
		idle();
		assertEquals(100, activity.progressBar.getProgress());
		assertStatus(R.string.installation_complete, false, false);
		assertEquals("Start", activity.installButton.getText().toString());
	}

	@Test
	public void allowedWithoutDataFileDownloadsAndRejectsBadData() throws Exception {
		new LicenseCallback(activity).a();
		idle();
		assertStatus("", false, true);
		// 4096 of the 8192 bytes arrive before the latch, so the thread stops at 50%; the idleFor
		// then lets the pending poll copy that value to the bar.
		while (DownloaderActivity.downloadThread.getProgress() < 50 && DownloaderActivity.downloadThread.isAlive()) {
			Thread.sleep(10);
		}
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(50, activity.progressBar.getProgress());
		release.countDown();
		finishDownload();
		assertEquals(100, activity.progressBar.getProgress());
		assertStatus("Data verification failed.", true, true);
		// Random bytes fail verification, so no data3.bin is left behind.
		assertFalse(DownloaderActivity.isDataFileValid());

		// With the server gone the connection is refused, and the status shows the thread's own
		// error text.
		server.stop(0);
		new LicenseCallback(activity).a();
		idle();
		finishDownload();
		assertStatus(DownloaderActivity.downloadThread.getErrorMessage(), true, true);
		assertTrue(activity.statusText.getText().toString().contains("refused"));
	}

	@Test
	public void downloadThreadCountsProgressXorsDataAndCancels() throws Exception {
		// run() is called on the test thread, so the latch is released first; otherwise the
		// handler would wait up to 10 s.
		release.countDown();
		DownloadThread thread = new DownloadThread(activity, new URL(url));
		thread.run();
		assertEquals(100, thread.getProgress());
		byte[] written = Files.readAllBytes(new File(EoWJNIActivity.getExternalFilesDir(), "data.tmp").toPath());
		for (int i = 0; i < served.length; i++) {
			// Each byte is stored XORed with 67, so a served 0x10 is written as 0x53.
			assertEquals(served[i] ^ 67, written[i]);
		}
		thread = new DownloadThread(activity, new URL(url + "chunked"));
		thread.run();
		// Without a length the total is unknown, and progress stays 0.
		assertEquals(0, thread.getProgress());
		thread = new DownloadThread(activity, new URL(url));
		thread.cancel();
		thread.run();
		assertEquals("Installation was cancelled.", thread.getErrorMessage());
	}

	@Test
	public void quitDuringDownloadCancelsAndCloses() throws Exception {
		new LicenseCallback(activity).a();
		idle();
		activity.quitButton.performClick();
		assertTrue(activity.isFinishing());
		release.countDown();
		DownloaderActivity.downloadThread.join();
		assertEquals("Installation was cancelled.", DownloaderActivity.downloadThread.getErrorMessage());
	}
}
