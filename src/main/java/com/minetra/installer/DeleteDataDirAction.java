/*
 * Runs only at uninstall, where it removes the database directory and the directory holding the
 * federation file; install does nothing. Both paths come from installer variables, and each one is
 * skipped when its variable is null or empty. deleteRecursively empties a directory depth-first
 * and then hands each entry to SimpleDelete.
 */
package com.minetra.installer;

import com.minetra.util.SimpleDelete;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Action that deletes the data directories
 */
public class DeleteDataDirAction extends CustomCodeAction {

    /**
     * Install method should do nothing
     */
    public void install(InstallerProxy ip) throws InstallException {
    }

    public String getInstallStatusMessage() {
        return "";
    }

    public String getUninstallStatusMessage() {
        return "Deleting data directory";
    }

    /**
     * At uninstall, delete the data directory
     */
    public void uninstall(UninstallerProxy up) throws InstallException {

        // The database path is removed as a whole directory, for example /opt/xdb/data together
        // with everything inside it.
        String dataPath = InstallerConstant.MINETRA_DATABASE_PATH.get(up);
        if (dataPath != null && !"".equals(dataPath)) {
            File dataDirectory = new File(dataPath);
            if (dataDirectory.exists()) {
                deleteRecursively(dataDirectory);
            }
        }

        String federationPath = InstallerConstant.MINETRA_FEDERATION.get(up);
        if (federationPath != null && !"".equals(federationPath)) {
            File federation = new File(federationPath);
            // The federation variable names a file, so its parent directory is what gets removed;
            // for example, .../data/MinetraDatabase.bootstrap removes .../data.
            File federationDirectory = federation.getParentFile();
            if (federationDirectory.exists()) {
                deleteRecursively(federationDirectory);
            }
        }
    }

    /**
     * Children are deleted before their directory, because a directory that still has entries
     * generally cannot be removed. The outcome of each deletion is not checked here.
     */
    private void deleteRecursively(File file) {
        if (file.isDirectory()) {
            // null when the directory cannot be listed: the rest is still deleted
            File[] files = file.listFiles();
            if (files != null) {
                for (File currFile : files) {
                    deleteRecursively(currFile);
                }
            }
        }
        SimpleDelete.attemptDeletion(file);
    }
}
