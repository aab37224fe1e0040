package cn.dalbevia.app;

/**
 * Auto-generated BuildConfig for package cn.dalbevia.app
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "cn.dalbevia.app";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "1.3";
}
