package com.fenravan.sdk.util;

public final class LogFormatter {

    /** Appends value, separator and the next label to sb, so calls chain into "a : 1, b : 2, c : ". */
    public static StringBuilder appendSegment(StringBuilder sb, String value, String separator, StringBuilder outer, String nextLabel) {
        return sb.append(value).append(separator).append(nextLabel);
    }
}
