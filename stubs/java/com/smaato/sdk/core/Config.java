// Stand-in for the Smaato SDK's Config (com.smaato.sdk.core), which no registry here serves:
// the settings SmaatoSdk.init is given.
package com.smaato.sdk.core;

import com.smaato.sdk.core.log.LogLevel;

public class Config {

    final boolean httpsOnly;
    final boolean loggingEnabled;
    final LogLevel logLevel;

    private Config(Builder builder) {
        httpsOnly = builder.httpsOnly;
        loggingEnabled = builder.loggingEnabled;
        logLevel = builder.logLevel;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean httpsOnly = true;
        private boolean loggingEnabled;
        private LogLevel logLevel = LogLevel.INFO;

        public Builder setHttpsOnly(boolean httpsOnly) {
            this.httpsOnly = httpsOnly;
            return this;
        }

        public Builder enableLogging(boolean enable) {
            loggingEnabled = enable;
            return this;
        }

        public Builder setLogLevel(LogLevel level) {
            logLevel = level;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
