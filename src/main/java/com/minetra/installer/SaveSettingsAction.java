/*
 * Installer action that writes the product settings to conf/xdb.properties under the user install
 * directory, and deletes them on uninstall. install first registers every InstallerConstant name
 * and description with the replay variable service. It then ensures the conf directory exists and
 * hands the writing to MinetraInstallUtils.writeXDBProperties through a VariableAccessWrapper over
 * the installer variables. Errors go to the CustomError service with code 97 and are logged before
 * they propagate.
 */
package com.minetra.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.ReplayVariableService;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class SaveSettingsAction extends CustomCodeAction {

    @Override
    public String getInstallStatusMessage() {
        return "Saving xDB settings";
    }

    @Override
    public String getUninstallStatusMessage() {
        return "Removing xDB settings";
    }

    @Override
    public void install(InstallerProxy ip) throws InstallException {
        ReplayVariableService replay = (ReplayVariableService)ip.getService(ReplayVariableService.class);
        // Registration happens before any file work, so it takes effect even if writing the
        // settings fails.
        for (InstallerConstant constant: InstallerConstant.values())
            replay.register(constant.name(), constant.getDescription());
        CustomError error = (CustomError) ip.getService(CustomError.class);
        String xdbHome = InstallerConstant.USER_INSTALL_DIR.get(ip);
        File confDir = new File(xdbHome, "conf");
        File xdbProperties = new File(confDir, "xdb.properties");
        try {
            // A directory that cannot be created is logged, and the write is still attempted
            // afterwards.
            if(!confDir.exists() && !confDir.mkdirs()) {
                error.appendError("Could not create configuration directory at " + confDir.getAbsolutePath(), 97);
                error.log();
            }
            MinetraInstallUtils.writeXDBProperties(new VariableAccessWrapper(ip), xdbProperties);
            // Once the conf copy is written, an xdb.properties lying directly in the install
            // directory is removed.
            File xdb9Properties = new File(xdbHome, "xdb.properties");
            if (xdb9Properties.exists())
                xdb9Properties.delete();
        } catch (IOException e) {
            error.appendError("Error saving settings " + e.getCause(), 97);
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            error.appendError("Error: " + sw.toString(), 97);
            error.log();
            throw new FatalInstallException("Could not save settings to " + xdbProperties.getAbsolutePath() + ": " + e.getMessage());
        } catch (RuntimeException e) {
            error.appendError("Error saving settings " + e.getCause(), 97);
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            error.appendError("Error: " + sw.toString(), 97);
            error.log();
            throw e;
        }
    }

    @Override
    public void uninstall(UninstallerProxy up) throws InstallException {
        String minetraHome = InstallerConstant.USER_INSTALL_DIR.get(up);
        File confDir = new File(minetraHome, "conf");
        File settingsFile = new File(confDir, "xdb.properties");
        // The file goes before the directory because File.delete removes a directory only when it
        // is empty. Results are ignored, so a conf directory that still holds other files remains.
        settingsFile.delete();
        confDir.delete();
    }

}
