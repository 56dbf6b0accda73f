package com.velrazo.yggp;

public final class BuildConfig {

    public static final boolean DEBUG = Boolean.parseBoolean("false");

    public static final String APPLICATION_ID = "com.velrazo.yggp";

    public static final String BUILD_TYPE = "release";

    public static final String VERSION_NAME = "29.0.187956";

    public static final int VERSION_CODE = 105;
}
