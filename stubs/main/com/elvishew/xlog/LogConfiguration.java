/* Stand-in for the xLog library (com.elvishew:xlog), which no registry served: only the members this app calls. */
package com.elvishew.xlog;

public class LogConfiguration {
    public final int logLevel;
    public final String tag;

    LogConfiguration(Builder b) {
        logLevel = b.logLevel;
        tag = b.tag;
    }

    public static class Builder {
        private int logLevel = 2;
        private String tag = "X-LOG";

        public Builder logLevel(int level) {
            logLevel = level;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogConfiguration build() {
            return new LogConfiguration(this);
        }
    }
}
