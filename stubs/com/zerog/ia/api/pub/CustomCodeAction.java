/*
 * Stand-in for InstallAnywhere's public API (com.zerog.ia.api.pub), which no registry serves.
 * Only the members that the installer's custom code calls; StandInInstaller is the host.
 */
package com.zerog.ia.api.pub;

/**
 * An action that the installer runs at install and at uninstall, showing its status message.
 */
public abstract class CustomCodeAction {

    public abstract void install(InstallerProxy ip) throws InstallException;

    public abstract void uninstall(UninstallerProxy up) throws InstallException;

    public abstract String getInstallStatusMessage();

    public abstract String getUninstallStatusMessage();
}
