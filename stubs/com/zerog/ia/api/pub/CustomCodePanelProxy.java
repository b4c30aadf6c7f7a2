/*
 * Stand-in for InstallAnywhere's public API (com.zerog.ia.api.pub), which no registry serves.
 * Only the members that the installer's custom code calls; StandInInstaller is the host.
 */
package com.zerog.ia.api.pub;

import java.util.Map;

/**
 * Handed to a panel: the installer variables.
 */
public class CustomCodePanelProxy extends InstallerProxy {

    public CustomCodePanelProxy(Map<String, Object> variables) {
        super(variables);
    }
}
