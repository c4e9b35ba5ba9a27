/*
 * Holds the logger's settings as mutable public fields, each starting at the matching default
 * constant on Log, so a caller assigns only what differs before handing the object on.
 */
package com.dortevex.base.infra.log;

/**
 * Settings for Log.init; the defaults are the ones Log names.
 */
public class LogConfig {

    public enum StoragePolicy {
        ChangelessFile, DateFile, LevelFile
    }

    public String commonTag = Log.DEFAULT_LOG_TAG;
    public int level = Log.DEFAULT_LOG_LEVEL;
    public String storagePath = Log.DEFAULT_LOG_PATH;
    public String storageName = Log.DEFAULT_LOG_NAME;
    public long storageSize = Log.DEFAULT_LOG_SIZE;
    public StoragePolicy storagePolicy = Log.DEFAULT_LOG_POLICY;

    @Override
    public String toString() {
        // Prints every field, so the settings in effect can be logged and checked by eye.
        return "LogConfig{commonTag=" + commonTag + ", level=" + level + ", storagePath=" + storagePath
                + ", storageName=" + storageName + ", storageSize=" + storageSize
                + ", storagePolicy=" + storagePolicy + "}";
    }
}
