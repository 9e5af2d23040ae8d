/*
 * Decides from sampled playback frame rates whether the current decoder is too slow. Each accepted
 * sample from setCurrentFrameRate fills a fixed-size array sized from settings. Once the array is
 * full, the next accepted call averages it. A low average notifies the listener; otherwise
 * sampling restarts through initData or checking stops for good. The constructor and
 * setDecoderType both reset state through initData.
 */
package com.alvilin.mediacenter;

import com.alvilin.common.config.AppSettings;
import com.alvilin.common.util.Logger;

public final class DecoderManager {

    private int decoderType;
    private boolean smartDecoderEnabled;
    private int lastPosition = 0;
    private boolean checkComplete;
    private int frameIndex = 0;
    private float[] frameRates;
    private boolean restartOnLowRate = true;
    private int callCount = 0;
    private FrameRateListener listener;

    public DecoderManager(int decoderType, boolean smartDecoderEnabled) {
        this.decoderType = decoderType;
        this.smartDecoderEnabled = smartDecoderEnabled;
        initData();
    }

    /**
     * Resets only when smart decoding is on; otherwise frameRates stays null, which is harmless
     * because setCurrentFrameRate returns first in that case.
     */
    private void initData() {
        if (smartDecoderEnabled) {
            Logger.info("DecoderManager", "initData");
            lastPosition = 0;
            frameIndex = 0;
            callCount = 0;
            checkComplete = false;
            frameRates = new float[AppSettings.decodeFrameRateCount];
            restartOnLowRate = AppSettings.decodeIsContinueCheck == 1;
        }
    }

    public final void setDecoderType(int decoderType) {
        this.decoderType = decoderType;
        initData();
    }

    /**
     * Collects frame rate samples and notifies the listener when their
     * average falls below the configured minimum.
     */
    public final void setCurrentFrameRate(int position, float frameRate) {
        if (!smartDecoderEnabled ||
                decoderType == 1 ||
                frameRate <= 0 ||
                Float.isNaN(frameRate) ||
                checkComplete) {
            Logger.info("DecoderManager", "mIsSmartDecoder = " + smartDecoderEnabled
                    + "; mDecoder = " + decoderType + "; frameRate = " + frameRate
                    + "; mIsCheckComplete = " + checkComplete);
            return;
        }
        if (callCount++ < 0) {
            Logger.info("DecoderManager", "delay time : " + callCount);
            return;
        }
        // lastPosition starts at 0, so samples reported at position 0 are dropped until another
        // position has been recorded.
        if (lastPosition == position) {
            Logger.info("DecoderManager", "mLastPosition = position");
            return;
        }
        if (frameIndex < frameRates.length) {
            Logger.info("DecoderManager", "setCurrentFrameRate frameRate = " + frameRate
                    + "; mTime = " + frameIndex);
            lastPosition = position;
            frameRates[frameIndex++] = frameRate;
            return;
        }
        // Example: samples 20, 24 and 25 average 23, so a configured minimum of 24 fires the
        // listener. The array then stays full and checkComplete stays false, so every later
        // accepted call repeats the average and the notification.
        float sum = 0;
        for (float f : frameRates) {
            sum += f;
        }
        float averageFrame = sum / frameRates.length;
        Logger.info("DecoderManager", "averageFrame = " + averageFrame
                + "; Settings.DECODE_MIN_VIDEO_FRAMES = " + AppSettings.decodeMinVideoFrames);
        if (averageFrame < AppSettings.decodeMinVideoFrames) {
            if (listener != null) {
                listener.onVideoFrameRateTooLow();
            }
        } else {
            // When decodeIsContinueCheck is 1, a good average starts a fresh sampling round;
            // otherwise the good result ends all further checks.
            if (restartOnLowRate) {
                initData();
            } else {
                checkComplete = true;
            }
        }
    }

    public interface FrameRateListener {
        void onVideoFrameRateTooLow();
    }

    public final void setFrameRateListener(FrameRateListener listener) {
        this.listener = listener;
    }
}
