/*
 * Stand-in for InstallAnywhere's public API (com.zerog.ia.api.pub), which no registry serves.
 * Only the members that the installer's custom code calls; StandInInstaller is the host.
 */
package com.zerog.ia.api.pub;

@SuppressWarnings("serial")
public class InstallException extends Exception {

    public InstallException(String message) {
        super(message);
    }
}
