// Stand-in for the AdLib SDK's AdlibConfig (com.mocoplex.adlib), which no registry here serves:
// the platform bindings (name to platform view class), in the order they were bound.
package com.mocoplex.adlib;

import java.util.LinkedHashMap;

public class AdlibConfig {

    private static final AdlibConfig INSTANCE = new AdlibConfig();

    final LinkedHashMap<String, String> platforms = new LinkedHashMap<>();

    private AdlibConfig() {
    }

    public static AdlibConfig getInstance() {
        return INSTANCE;
    }

    public void bindPlatform(String name, String className) {
        platforms.put(name, className);
    }
}
