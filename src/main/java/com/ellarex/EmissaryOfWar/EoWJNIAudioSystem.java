/*
 * Plays engine sounds on four AudioTrackPlayers that share one thread pool, with one thread per
 * player. start must come before any other call. After release, the pool rejects new playback.
 * Every entry point locks the class, so calls from different threads are serialized.
 */
package com.ellarex.EmissaryOfWar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// The Java side of the engine's sound output: a small fixed pool of players.
final class EoWJNIAudioSystem {

	static final class AudioSource {
		float gain = 1.0f;
		int flags; // 1: loops; 4: ignores the wave volume
	}

	static float mWaveVolume = 1.0f;
	static float mUserWaveVolume = 1.0f;

	private static final int PLAYER_COUNT = 4;
	private static ExecutorService executor;
	static AudioTrackPlayer[] players;

	static synchronized void start() {
		executor = Executors.newFixedThreadPool(PLAYER_COUNT);
		players = new AudioTrackPlayer[PLAYER_COUNT];
		for (int i = 0; i < PLAYER_COUNT; i++) {
			players[i] = new AudioTrackPlayer(executor);
			players[i].initTrack();
		}
	}

	// An idle player takes the source; when all are busy, the one that started longest ago does.
	static synchronized void play(AudioSource source, byte[] data) {
		AudioTrackPlayer oldest = players[0];
		for (AudioTrackPlayer player : players) {
			if (!player.isBusy()) {
				player.startPlayback(source, data);
				return;
			}
			// before is strict, so when start times are equal the lower index keeps the slot. For
			// example, with players 0–3 busy and player 1 started first, player 1 is stopped and
			// reused.
			if (player.getStartTime().before(oldest.getStartTime())) {
				oldest = player;
			}
		}
		oldest.stopAndWait();
		oldest.startPlayback(source, data);
	}

	static synchronized void stop(AudioSource source) {
		for (AudioTrackPlayer player : players) {
			// Sources are compared by identity, and every player holding this source is asked to
			// stop.
			if (player.getSource() == source) {
				player.requestStop();
			}
		}
	}

	static synchronized void pause() {
		for (AudioTrackPlayer player : players) {
			player.pause();
		}
	}

	static synchronized void resume() {
		for (AudioTrackPlayer player : players) {
			player.resume();
		}
	}

	static synchronized void release() {
		for (AudioTrackPlayer player : players) {
			player.release();
		}
		executor.shutdown();
	}
}
