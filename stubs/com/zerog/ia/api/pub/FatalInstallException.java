/*
 * Stand-in for InstallAnywhere's public API (com.zerog.ia.api.pub), which no registry serves.
 * Only the members that the installer's custom code calls; StandInInstaller is the host.
 */
package com.zerog.ia.api.pub;

/**
 * Stops the install.
 */
@SuppressWarnings("serial")
public class FatalInstallException extends InstallException {

    public FatalInstallException(String message) {
        super(message);
    }
}
