/*
 * Stand-in for xDB's licence key verification, which is not part of this project. It refuses
 * every key.
 */
package com.minetra.util;

public final class LicenseKeyCheck {

    private LicenseKeyCheck() {
    }

    /**
     * Returns null for an accepted key, else the message to show; here always the refusal.
     */
    public static String checkLicense(String key) {
        return "The license key is not valid";
    }
}
