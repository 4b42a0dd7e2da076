/*
 * Streams one 16-bit mono 44.1 kHz PCM buffer at a time to an AudioTrack on an executor thread,
 * applying the source's gain each block and looping it if asked. pendingBytes is the state shared
 * by the caller and the worker: -1 means idle, a positive value is the number of bytes still to
 * write, and 0 is a stop request. initTrack must run first. startPlayback claims the idle state
 * and submits run, requestStop or stopAndWait end playback, and release stops, waits, then frees
 * the track.
 */
package com.ellarex.EmissaryOfWar;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

final class AudioTrackPlayer implements Runnable {

	private AudioTrack track = null;
	/**
	 * Created in initTrack, so isBusy throws until initTrack has run.
	 */
	private AtomicInteger pendingBytes; // number of bytes that remain to be written to track. -1 if player idle.
	private byte[] audioData; // pointer to current audio data buffer
	private int writePosition; // internal counter for write position (how many bytes have been written)
	private EoWJNIAudioSystem.AudioSource source; // currently playing source
	/**
	 * Minimum buffer size reported for the track's format, and also the most bytes handed to a
	 * single write call.
	 */
	private int bufferSize; // allocated size of internal playback buffer
	private Future future;
	private ExecutorService executor;
	private Date startTime;

	AudioTrackPlayer(ExecutorService executor) {
		this.executor = executor;
	}

	public final boolean isBusy() {
		return pendingBytes.get() >= 0;
	}

	public final boolean startPlayback(final EoWJNIAudioSystem.AudioSource src, byte[] data) {
		// The compare-and-set from -1 lets only one caller start while idle. A busy player or
		// empty data returns false and leaves the current playback untouched.
		if (track != null && data.length > 0 && pendingBytes.compareAndSet(-1, data.length)) {
			source = src;
			audioData = data;
			writePosition = 0;
			startTime = new Date();
			future = executor.submit(this);
			return true;
		}
		return false;
	}

	public final void pause() {
		if (track != null) {
			track.pause();
		}
	}

	public final void resume() {
		if (track != null) {
			track.play();
		}
	}

	public final void initTrack() {
		final int trackMode = AudioTrack.MODE_STREAM;
		final int streamType = AudioManager.STREAM_MUSIC;
		final int sampleRateInHz = 44100;
		final int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
		final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,channelConfig,audioFormat);
		track = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSize, trackMode);
		pendingBytes = new AtomicInteger(-1);
		startTime = new Date();
	}

	public final void release() {
		// Waiting first keeps the worker from writing to a track that has been freed.
		stopAndWait();
		if (track != null) {
			track.release();
		}
	}

	public final void requestStop() {
		// Setting 0 makes the worker's next getAndSet see 0 and leave its loop. If the player was
		// idle, -1 is put back so it stays idle.
		if (track != null && pendingBytes.getAndSet(0) < 0) {
			pendingBytes.set(-1);
		}
	}

	public final void stopAndWait() {
		if (future != null) {
			try {
				requestStop();
				// Blocks until run has returned, so the track is no longer being written. Any
				// exception while waiting is ignored.
				future.get();
			}
			catch (Exception ex) {
			}
		}
	}

	public final Date getStartTime() {
		return startTime;
	}

	public final EoWJNIAudioSystem.AudioSource getSource() {
		return source;
	}

	/**
	 * Perform playback of the audio data to the audio track
	 */
	public final void run() {
		if (track != null) {
			try {
				// start playing
				track.play();
				// play until no more data remains to be written to track
				int remaining = pendingBytes.get();
				int bytesWritten = 0;
				if (remaining > 0) {
					// The loop condition stores the new remaining count and exits if the previous
					// value was 0, which is how requestStop ends playback between blocks.
					do {
						// set volume at start of every block (flag 4 ignores the wave volume setting)
						float gain = source.gain * EoWJNIAudioSystem.mUserWaveVolume * (((source.flags & 4) != 0) ? 1.0f : EoWJNIAudioSystem.mWaveVolume);
						// For example, gain 0.5, user volume 0.8 and wave volume 0.5 give 0.2, or
						// 0.4 with flag 4. It is set every block so volume changes apply
						// mid-sound.
						track.setStereoVolume(gain, gain);
						// write as much as possible (up to buffer size) to the track and update remaining sample count and write position
						bytesWritten = track.write(audioData, writePosition, remaining > bufferSize ? bufferSize : remaining);
						if (bytesWritten < 0) { // failed write, stop playing
							break;
						}
						writePosition += bytesWritten;
						remaining -= bytesWritten;
						// check if we need to loop (looping flag 1 set and all data written): start again from the start of the buffer
						if (remaining <= 0 && (source.flags & 1) != 0) {
							// A looping sound restarts here, so it ends only through requestStop
							// or a failed write.
							remaining = audioData.length;
							writePosition = 0;
						}
					}	while (remaining > 0 && pendingBytes.getAndSet(remaining) > 0);
				}
				// Also reached after a failed write, since the break only leaves the loop.
				track.stop();
			}
			catch (IllegalStateException ex) {
				// Thrown by the track when it is no longer in a playable state.
				return;
			}
			finally {
				// mark as no longer busy
				pendingBytes.set(-1);
			}
		}
	}
}
