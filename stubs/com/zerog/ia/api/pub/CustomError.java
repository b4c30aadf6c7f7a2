/*
 * Stand-in for InstallAnywhere's public API (com.zerog.ia.api.pub), which no registry serves.
 * Only the members that the installer's custom code calls; StandInInstaller is the host.
 */
package com.zerog.ia.api.pub;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects error messages and writes them to the installer's log, here standard error.
 */
public class CustomError {
    private final List<String> errors = new ArrayList<String>();

    public void appendError(String message, int type) {
        errors.add(message);
    }

    public void log() {
        for (String message : errors) {
            System.err.println(message);
        }
        errors.clear();
    }
}
