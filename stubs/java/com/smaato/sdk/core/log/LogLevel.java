// Stand-in for the Smaato SDK's LogLevel (com.smaato.sdk.core.log), which no registry here serves.
package com.smaato.sdk.core.log;

public enum LogLevel {
    DEBUG, INFO, WARNING, ERROR
}
