/*
 * Maps the music stream volume to levels, tracks mute, and applies changes from keys or a progress
 * bar. Every change goes through applyVolume, which writes the stream, remembers the last audible
 * level, rereads the level from the system and then calls the listener, so setListener must be
 * called before any change.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

public final class VolumeController {

	public interface VolumeChangeListener {

		void onUpdateUI();

	}

	private AudioManager audioManager;
	private VolumeChangeListener listener;
	private int currentLevel;
	private int maxLevel;
	private int lastNonZeroLevel;
	private float volumeScale;

	public VolumeController(Context context) {
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		maxLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Equals 1 for any nonzero max, so a level equals one stream volume step.
		volumeScale = (float) maxLevel / maxLevel;
		refreshLevel();
		if (isMuted()) {
			// When starting muted, 1 is the level to restore on unmute.
			lastNonZeroLevel = 1;
		}
	}

	public final void refreshLevel() {
		int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Divides and rounds any remainder up; with volumeScale 1, volume 6 gives level 6.
		currentLevel = (int) (vol / volumeScale);
		float mode = vol % volumeScale;
		if (mode > 0) {
			currentLevel++;
		}
	}

	private void applyVolume(int newLevel, boolean fromProgressBar) {
		// When muted, key actions and a progress-bar level of 0 or less restore the saved level
		// instead; e.g. with 7 saved, mute() while muted sets 7, so mute toggles.
		if (isMuted() && (!fromProgressBar || newLevel <= 0)) {
			newLevel = lastNonZeroLevel;
		}
		if (newLevel < 0) {
			newLevel = 0;
		} else if (newLevel > maxLevel) {
			newLevel = maxLevel;
		}
		int newVolume = (int) (volumeScale * newLevel);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
		// Checked before refreshLevel, so it tests the level before this change: muting from 7
		// saves 7.
		if (!isMuted()) {
			lastNonZeroLevel = currentLevel;
		}
		refreshLevel();
		listener.onUpdateUI();
	}

	public static boolean isVolumeKey(KeyEvent keyEvent) {
		boolean result = false;
		switch (keyEvent.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_MUTE:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	public final void setVolume(int level) {
		applyVolume(level, true);
	}

	public final void setListener(VolumeChangeListener listener) {
		this.listener = listener;
	}

	public final boolean handleKeyDown(KeyEvent event) {
		boolean handled = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			increaseVolume();
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			decreaseVolume();
			break;
		case KeyEvent.KEYCODE_MUTE:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			mute();
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	public final int getLevel() {
		return currentLevel;
	}

	public final int getMaxLevel() {
		return maxLevel;
	}

	public final boolean isMuted() {
		return currentLevel == 0;
	}

	public final void increaseVolume() {
		applyVolume(currentLevel + 1, false);
	}

	public final void decreaseVolume() {
		// When muted, this restores the saved level, and only if that level is above 1.
		if (!isMuted() || lastNonZeroLevel > 1) {
			applyVolume(currentLevel - 1, false);
		}
	}

	public final void mute() {
		applyVolume(0, false);
	}

}
