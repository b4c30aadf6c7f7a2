/*
 * Stand-in for InstallAnywhere's public API (com.zerog.ia.api.pub), which no registry serves.
 * Only the members that the installer's custom code calls; StandInInstaller is the host.
 */
package com.zerog.ia.api.pub;

import java.util.Map;

/**
 * Handed to an action's uninstall: the variables of the installation being removed.
 */
public class UninstallerProxy extends InstallerProxy {

    public UninstallerProxy(Map<String, Object> variables) {
        super(variables);
    }
}
