/*
 * Stand-in for the xDB database engine's licence verification; the engine is not part of this
 * project. It refuses every key.
 */
package com.minetra.tools;

public final class MinetraCreateFederation {

    private MinetraCreateFederation() {
    }

    public static void setLicense(String key, String bootstrapFile, String superuserPassword) throws Exception {
        throw new Exception("The license key is not valid");
    }
}
