package cn.dorvevia.station.game;

public final class BuildConfig {
    /** Whether or not this is a development build. */
    public static final boolean DEBUG = false;
}
