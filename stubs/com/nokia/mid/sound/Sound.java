package com.nokia.mid.sound;

/**
 * Stand-in for the phone's built-in Nokia sound clip player (a device speaker), which no registry
 * serves. It keeps the clip, its gain and its state, and tells the listener when it starts and
 * stops; no sound is made.
 */
public class Sound {
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private byte[] data;
    private int type;
    private int gain = 255;
    private int state = SOUND_STOPPED;
    private SoundListener listener;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void setGain(int gain) {
        this.gain = Math.max(0, Math.min(255, gain));
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    public void play(int loops) {
        changeState(SOUND_PLAYING);
    }

    public void stop() {
        changeState(SOUND_STOPPED);
    }

    private void changeState(int newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.soundStateChanged(this, newState);
            }
        }
    }
}
