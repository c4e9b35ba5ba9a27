/*
 * Value object describing a device's update state: whether an update is involved, the current and
 * latest version numbers, and the file's MD5, name, path and size. It is made only through the
 * nested Builder, whose setters chain and whose build copies every field. Fields never set keep
 * the Java defaults of false, 0 and null. There are no setters, but the fields are package-private
 * and not final, so code in the same package can still change them.
 */
package com.nortetia.roav.spectrum.ota;

public class UpdateDeviceInfo {

    boolean withUpdate;
    boolean needUpdate;
    int currentVersion;
    int latestVersion;
    String fileMD5;
    String fileName;
    String filePath;
    int fileSize;

    public boolean isWithUpdate() {
        return withUpdate;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }


    public int getCurrentVersion() {
        return currentVersion;
    }


    public int getLatestVersion() {
        return latestVersion;
    }


    public String getFileMD5() {
        return fileMD5;
    }


    public String getFileName() {
        return fileName;
    }


    public String getFilePath() {
        return filePath;
    }

    public int getFileSize() {
        return fileSize;
    }



    /**
     * Private so that instances come only from Builder.build. Values are copied, so later builder
     * calls do not affect an instance already built.
     */
    private UpdateDeviceInfo(Builder builder) {
        withUpdate = builder.withUpdate;
        needUpdate = builder.needUpdate;
        currentVersion = builder.currentVersion;
        latestVersion = builder.latestVersion;
        fileMD5 = builder.fileMD5;
        fileName = builder.fileName;
        filePath = builder.filePath;
        fileSize = builder.fileSize;
    }


    public static final class Builder {
        private boolean withUpdate;
        private boolean needUpdate;
        private int currentVersion;
        private int latestVersion;
        private String fileMD5;
        private String fileName;
        private String filePath;
        private int fileSize;

        public Builder() {
        }

        public Builder withUpdate(boolean val) {
            withUpdate = val;
            return this;
        }

        public Builder needUpdate(boolean val) {
            needUpdate = val;
            return this;
        }

        public Builder currentVersion(int val) {
            currentVersion = val;
            return this;
        }

        public Builder latestVersion(int val) {
            latestVersion = val;
            return this;
        }

        public Builder fileMD5(String val) {
            fileMD5 = val;
            return this;
        }

        public Builder fileName(String val) {
            fileName = val;
            return this;
        }

        public Builder filePath(String val) {
            filePath = val;
            return this;
        }

        public Builder fileSize(int val) {
            fileSize = val;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several objects.
         */
        public UpdateDeviceInfo build() {
            return new UpdateDeviceInfo(this);
        }
    }
}
