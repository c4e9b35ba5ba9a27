package com.actions.ibluz.ota.updater;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Actions iBluz SDK (no registry serves it): one update job for OTAUpdater, the
 * firmware files, the listener and the part config.
 */
public class Update {

    final List<String> firmwares;
    final OnUpdateListener listener;
    final UpdatePartConfig partConfig;

    private Update(Builder builder) {
        firmwares = new ArrayList<>(builder.firmwares);
        listener = builder.listener;
        partConfig = builder.partConfig;
    }

    public static class Builder {
        private final List<String> firmwares = new ArrayList<>();
        private OnUpdateListener listener;
        private UpdatePartConfig partConfig;

        public Builder addFirmware(String path) {
            firmwares.add(path);
            return this;
        }

        public Builder listener(OnUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder partConfig(UpdatePartConfig partConfig) {
            this.partConfig = partConfig;
            return this;
        }

        public Update build() {
            return new Update(this);
        }
    }
}
