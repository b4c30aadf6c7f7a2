/*
 * Install action that fills in installer variable defaults through MinetraInstallUtils.setDefaults
 * over a VariableAccessWrapper; uninstall does nothing and shows an empty status message.
 */
package com.minetra.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class SetDefaults extends CustomCodeAction {

    @Override
    public String getInstallStatusMessage() {
        return "Setting defaults...";
    }

    @Override
    public String getUninstallStatusMessage() {
        return "";
    }

    @Override
    public void install(InstallerProxy ip) throws InstallException {
        MinetraInstallUtils.setDefaults(new VariableAccessWrapper(ip));
    }

    @Override
    public void uninstall(UninstallerProxy up) throws InstallException {
    }

}
