package com.cyvorio.library.camera;

public enum  Audio {
    /** Mute audio recording. */
    OFF(0),

    /** Record audio. */
    ON(1);

    /**
     * Audio is recorded unless a caller chooses OFF.
     */
    public static final Audio DEFAULT = Audio.ON;

    /**
     * OFF stores 0 and ON stores 1.
     */
    private int value;

    Audio(int value) {
        this.value = value;
    }


}
