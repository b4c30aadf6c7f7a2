/*
 * Stand-in for InstallAnywhere's public API (com.zerog.ia.api.pub), which no registry serves.
 * Only the members that the installer's custom code calls; StandInInstaller is the host.
 */
package com.zerog.ia.api.pub;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers variables to be written, with their descriptions, for a later replay of the install.
 */
public class ReplayVariableService {
    final Map<String, String> descriptions = new HashMap<String, String>();

    public void register(String name, String description) {
        descriptions.put(name, description);
    }
}
