/*
 * Exercises EoWJNIAudioSystem's player pool under Robolectric, whose shadow AudioTrack reports
 * every write to a listener that adds the bytes to written. Each test starts the system with six
 * looping sources, two more than there are players, and releases it afterwards.
 */
package com.ellarex.EmissaryOfWar;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class EoWJNIAudioSystemTest {

	private final AtomicInteger written = new AtomicInteger();
	private final EoWJNIAudioSystem.AudioSource[] sources = new EoWJNIAudioSystem.AudioSource[6];

	@Before
	public void setUp() {
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
		for (int i = 0; i < sources.length; i++) {
			sources[i] = new EoWJNIAudioSystem.AudioSource();
			sources[i].flags = 1; // loops
		}
		EoWJNIAudioSystem.start();
	}

	@After
	public void tearDown() {
		EoWJNIAudioSystem.release();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls for up to 5 s (500 × 10 ms) and then asserts, so a slow player fails the test
		// instead of hanging it.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static AudioTrackPlayer player(int index) {
		return EoWJNIAudioSystem.players[index];
	}

	@Test
	public void playsTwoSourcesOnIdlePlayers() throws Exception {
		sources[0].flags = sources[1].flags = 0;
		EoWJNIAudioSystem.play(sources[0], new byte[3000]);
		EoWJNIAudioSystem.play(sources[1], new byte[5000]);
		await(() -> !player(0).isBusy() && !player(1).isBusy());
		assertSame(sources[0], player(0).getSource());
		assertSame(sources[1], player(1).getSource());
		// Non-looping sources are written once each: 3000 + 5000 = 8000 bytes.
		assertEquals(8000, written.get());
	}

	@Test
	public void loopingSourcePlaysUntilStopped() throws Exception {
		EoWJNIAudioSystem.play(sources[1], new byte[3000]);
		// More than 9000 bytes means the 3000-byte clip was written over three times, so it loops.
		await(() -> written.get() > 9000);
		assertTrue(player(0).isBusy());
		EoWJNIAudioSystem.stop(sources[1]);
		await(() -> !player(0).isBusy());
	}

	@Test
	public void playTakesOldestPlayerWhenAllBusy() throws Exception {
		for (int i = 0; i < 6; i++) {
			EoWJNIAudioSystem.play(sources[i], new byte[2000]);
			// The pause gives each player a distinct start time for the oldest-player choice.
			Thread.sleep(5);
			if (i == 3) { // player 0 is freed and takes the next, newest source
				EoWJNIAudioSystem.stop(sources[0]);
				await(() -> !player(0).isBusy());
			}
		}
		assertSame(sources[4], player(0).getSource());
		// Source 5 finds every player busy; player 1, holding source 1, started first and is
		// replaced.
		assertSame(sources[5], player(1).getSource());
		assertSame(sources[2], player(2).getSource());
		assertSame(sources[3], player(3).getSource());
	}
}
