// Stand-in for the FastBle library: the scan rule (advertised names to accept, scan time-out).
package com.clj.fastble.scan;

public class BleScanRuleConfig {
    private String[] mDeviceNames = null;
    private boolean mFuzzy = false;
    private long mScanTimeOut = 10000;

    public String[] getDeviceNames() {
        return mDeviceNames;
    }

    public boolean isFuzzy() {
        return mFuzzy;
    }

    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        /** Only devices advertising one of these names (fuzzy: a name containing one of them). */
        public Builder setDeviceName(boolean fuzzy, String... name) {
            config.mFuzzy = fuzzy;
            config.mDeviceNames = name;
            return this;
        }

        /** The scan ends by itself after this many ms; 0 or less: never. */
        public Builder setScanTimeOut(long timeOut) {
            config.mScanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
