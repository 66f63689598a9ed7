// Stand-in for the live SDK's native audio/video configuration entry point.
package com.gensee.media;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio settings the native engine would read from the device.
 */
public class AVConfig {

    private static final int DEFAULT_SAMPLE_RATE = 44100;

    /**
     * The device's native output sample rate, or 44100 when the device does not say.
     */
    public static int getSampleRate(Context context) {
        if (context != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                String rate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                if (rate != null) {
                    try {
                        return Integer.parseInt(rate);
                    } catch (NumberFormatException e) {
                        // fall through to the default
                    }
                }
            }
        }
        return DEFAULT_SAMPLE_RATE;
    }
}
