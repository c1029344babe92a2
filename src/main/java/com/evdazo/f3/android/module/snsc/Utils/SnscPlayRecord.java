/*
 * Wraps a single MediaPlayer that start recreates for each clip. start releases any current
 * player, prepares the new one asynchronously from the topic's voice URL, and playback begins in
 * onPrepared. Completion, an error callback or a failing setDataSource each release the player and
 * tell the listener. After any of these, isPlaying is false and the next start begins with a new
 * player.
 */
package com.evdazo.f3.android.module.snsc.Utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.evdazo.f3.android.module.snsc.entity.SnsTopicDetailsEntity;
import com.evdazo.f3.android.util.LogManager;

/**
 * Plays the voice clip of a circle's topic from its URL; one clip at a time. The listener hears
 * of it on the main thread.
 */
public class SnscPlayRecord implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	public interface RecordListener {
		void onStart();

		void onError();

		void onCompletion();
	}

	/**
	 * Used only in the log line written by start.
	 */
	private int cid;
	private MediaPlayer player;
	private RecordListener listener;

	public SnscPlayRecord(int cid) {
		this.cid = cid;
	}

	public void setListener(RecordListener listener) {
		this.listener = listener;
	}

	public void start(SnsTopicDetailsEntity entity) {
		// Releasing first frees the clip already loaded, so two clips never play at once.
		release();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			LogManager.d("circle " + cid + " plays " + entity.voice_url);
			player.setDataSource(entity.voice_url);
			// prepareAsync returns at once. Playback begins in onPrepared, or onError is called if
			// preparation fails.
			player.prepareAsync();
		} catch (Exception e) {
			LogManager.logEx(e);
			// The partly set-up player is freed and the listener is told, so a bad URL ends the
			// same way as a playback error.
			release();
			if (listener != null) {
				listener.onError();
			}
		}
	}

	public boolean isPlaying() {
		// Returns false both when no clip is loaded and while a clip is still preparing.
		return player != null && player.isPlaying();
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		if (listener != null) {
			listener.onStart();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		if (listener != null) {
			listener.onCompletion();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		if (listener != null) {
			listener.onError();
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
}
