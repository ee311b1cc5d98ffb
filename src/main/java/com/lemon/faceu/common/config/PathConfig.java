package com.lemon.faceu.common.config;

import android.os.Environment;

import com.lemon.faceu.sdk.utils.FileUtils;

/**
 * All paths hang off the external storage root, which is read once when the class loads.
 */
public class PathConfig {

    public static final String sdCardRoot = FileUtils.getSDPath();
    public static final String appDataDir = sdCardRoot + "/Android/data/com.moru.cdfe";
    public static final String cameraPhotoDir;
    public static final String dcimDir = sdCardRoot + "/" + Environment.DIRECTORY_DCIM;
    public static String cameraDir = sdCardRoot + "/相机";
    public static final String beautyDir = appDataDir + "/Beauty";
    public static final String beautyTmpDir = beautyDir + "/beauty_tmp";
    public static final String chatCacheDir = beautyDir + "/chatLocalCache";

    static {
        cameraPhotoDir = dcimDir + "/Camera";
    }

    public static final String downloadDir = beautyDir + "/Download";
    public static final String beautyRootDir = beautyDir + "/Beauty";
    public static final String crashDir = beautyDir + "/crash";
    public static String logsDir = beautyDir + "/logs";
    /**
     * This copies logsDir once at class load. Reassigning logsDir later does not move this file.
     */
    public static final String agoraLogFile = logsDir + "/agorasdk.log";
    public static final String dmpsDir = beautyDir + "/dmps";
    public static final String downloadTempDir = beautyDir + "/download_temp";
    public static final String audioDir = beautyDir + "/audio";
    public static final String effectDir = beautyDir + "/effect";
    public static final String interEffectDir = beautyDir + "/intereffect";
    public static final String effectV2Dir = beautyDir + "/effectv2";
    public static final String effectV2CacheDir = beautyDir + "/effectv2Cache";
    public static final String filterDir = beautyDir + "/filter";
    public static final String spreadDir = beautyDir + "/spread";


    //资源
    public static final String resUnlimitDir = beautyDir + "/res_unlimit";
    public static final String oneoffLimitDir = beautyDir + "/oneoff_limit";
    public static final String commonLimitDir = beautyDir + "/common_limit";

    public static final String thumbPhotoDir = beautyDir + "/thumb_photo";
    public static final String volatileCacheDir = appDataDir + "/volatile_cache";
    public static final String volatileCacheDeprecatedDir = appDataDir + "/volatile_cache_deprecate";
    public static final String gridCacheDir = beautyDir + "/grid_cache";
    public static final String collTempDir = beautyDir + "/coll_temp";
    public static final String customTempDir = beautyDir + "/custmtemp";
    public static final String upgradeDir = beautyDir + "/upgrade";
    public static final String mediaPreloadDir = beautyDir + "/media_preload";
    public static final String TEMP_DIR = beautyDir + "/temp";
    public static final String RESOURCE_DIR = beautyDir + "/resource";
    public static final String assetsDir = beautyDir + "/assets";
    /** Where the loading page copies assetsDir, once. */
    public static final String targetDir = beautyRootDir + "/assets";


    public static final int versionCode;
    public static String CHANNEL = "Release";

    //修改包版本号
    private final static String versionNameCode = "1.5.0";
    public static int versionFlag = -1;

    static {
        // The dot is escaped because split takes a regex. Anything other than exactly three parts
        // aborts class initialization.
        String[] versions = versionNameCode.split("\\.");
        if (versions.length != 3) {
            throw new IllegalArgumentException("versionNameCode length must be 3,please check your root build.gradle");
        }

        // Shift binds tighter than OR. For "1.5.0": 0x10000000 | 1<<20 | 5<<12 | 0 = 0x10105000.
        // Minor and patch fit in 8 and 12 bits, and larger values spill into the neighbouring
        // field.
        versionCode = 0x10000000 | Integer.parseInt(versions[0]) << 20 | Integer.parseInt(versions[1]) << 12 | Integer.parseInt(versions[2]);
    }

}
