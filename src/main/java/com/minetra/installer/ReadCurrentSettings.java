/*
 * At install time, looks for an existing settings file in the chosen install directory, first
 * xdb.properties and then conf/xdb.properties. The file is loaded into the installer variables
 * through MinetraInstallUtils.readXDBProperties. When the loaded federation path names an existing
 * file, the run is marked as an upgrade and the database path is set to that file's directory,
 * which FederationSettingsPanel then shows as its default. A read failure is logged through
 * CustomError and ends the install with a FatalInstallException. Uninstall does nothing.
 */
package com.minetra.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Read the current settings from the xdb.properties in a previous
 * installation path.
 */
public class ReadCurrentSettings extends CustomCodeAction {

    public String getInstallStatusMessage() {
        return "Reading current settings...";
    }

    public String getUninstallStatusMessage() {
        return "";
    }

    public void install(InstallerProxy ip) throws InstallException {
        CustomError error = (CustomError) ip.getService(CustomError.class);

        String installDirPath = InstallerConstant.USER_INSTALL_DIR.get(ip);

        File xdb9Properties = new File(installDirPath, "xdb.properties");
        File xdb10Properties = new File(installDirPath,
            "conf" + File.separator + "xdb.properties");

        // Only the first file found is read, so if both exist the top-level one wins. When neither
        // exists, nothing is loaded and MINETRA_UPGRADE stays unset.
        if (xdb9Properties.exists()) {
            readProperties(ip, error, xdb9Properties);
        } else if (xdb10Properties.exists()) {
            readProperties(ip, error, xdb10Properties);
        }

    }

    private void readProperties(InstallerProxy ip, CustomError error, File properties)
            throws FatalInstallException {
        try {
            MinetraInstallUtils.readXDBProperties(new VariableAccessWrapper(ip), properties);

            // Check if this looks like a valid federation file.
            // If not, this probably isn't a properly installed Minetra / not an upgrade.
            String fed = InstallerConstant.MINETRA_FEDERATION.get(ip);
            // An unset federation variable reads as "", and new File("").exists() is false, so no
            // upgrade is flagged in that case.
            if (fed != null && new File(fed).exists()) {
                InstallerConstant.MINETRA_UPGRADE.set(ip, "true");

                // Set the database path to the parent directory of the federation file
                String dataPath = new File(fed).getParent();
                // Slashes become backslashes here; FederationSettingsPanel turns them back into
                // forward slashes when it saves the path.
                dataPath = dataPath.replace('/', '\\');
                InstallerConstant.MINETRA_DATABASE_PATH.set(ip, dataPath);
            }
        } catch (IOException e) {
            error.appendError("Error reading settings " + e.getCause(), 97);
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            error.appendError("Error: " + sw.toString(), 97);
            error.log();

            // The message includes the absolute path of the file that failed, so the user can see
            // which of the two candidates was read.
            throw new FatalInstallException("Could not read settings from " +
                properties.getAbsolutePath() + ": " + e.getMessage());
        }
    }

    public void uninstall(UninstallerProxy up) throws InstallException {
    }
}
