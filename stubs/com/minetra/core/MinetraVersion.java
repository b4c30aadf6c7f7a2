/*
 * Stand-in for the xDB database engine's version class; the engine is not part of this project.
 */
package com.minetra.core;

public final class MinetraVersion {

    private MinetraVersion() {
    }

    /**
     * The product name and version, the same as the version in pom.xml.
     */
    public static String getMinetraVersionNumber() {
        return "xDB 10.0";
    }
}
