/*
 * Immutable download description built through a nested builder. The builder's setters can be
 * called in any order, and build copies their values into final fields. Nothing is validated, so
 * unset strings stay null and an unset splitter stays 0.
 */
package com.nortetia.roav.downloader;

/**
 * 下载任务描述：地址、保存目录、文件名与分段数
 */
public class LoaderInfo {

    private final String mUrl;
    private final String mDir;
    private final String mName;
    private final int mSplitter;

    /**
     * Private, so instances come only from Builder.build.
     */
    private LoaderInfo(Builder builder) {
        mUrl = builder.url;
        mDir = builder.dir;
        mName = builder.name;
        mSplitter = builder.splitter;
    }

    public String url() {
        return mUrl;
    }

    public String dir() {
        return mDir;
    }

    public String name() {
        return mName;
    }

    public int splitter() {
        return mSplitter;
    }

    public static class Builder {
        private String url;
        private String dir;
        private String name;
        //分段数，未设置时取 LoaderConfig 的下载线程数；服务器不支持断点续传时按单段下载
        private int splitter;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder dir(String dir) {
            this.dir = dir;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder splitter(int splitter) {
            this.splitter = splitter;
            return this;
        }

        /**
         * Each call makes a new instance; later builder changes don't affect objects already
         * built.
         */
        public LoaderInfo build() {
            return new LoaderInfo(this);
        }
    }
}
