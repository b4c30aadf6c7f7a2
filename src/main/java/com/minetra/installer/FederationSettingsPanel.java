/*
 * Advanced settings panel that collects the database path, the journal path and the page size, and
 * writes them back to installer variables when the user continues. The fields are pre-filled from
 * those variables or from defaults. setupUI returns false, which skips the panel, when the user
 * chose the express path; otherwise it builds the form once with RowGroupLayouter. okToContinue
 * first validates the page size, then stores both paths with forward slashes. During an upgrade
 * where the data path changed, it also points MINETRA_FEDERATION at the bootstrap file in the new
 * directory. JVMSettingsPanel reuses the static advancedSkipThisPanel.
 */
package com.minetra.installer;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Custom panel to be shown within the Installer for configuring the default settings for the
 * federation settings.
 */
public class FederationSettingsPanel extends CustomCodePanel {

    /**
     * Bounds passed to checkNumber. okToContinue also requires a multiple of 512, so the valid
     * sizes are 512, 1024, and so on up to 32768.
     */
    public static final long MIN_PAGE_SIZE = 512L;
    public static final long MAX_PAGE_SIZE = 32768L;

    private boolean setupDone;

    private JTextField pageSizeField;
    private JTextField dataPath;
    private JTextField journalPath;
    /**
     * The data path shown when the form was built, kept so that okToContinue can tell whether the
     * user changed it.
     */
    private String oldDataPathValue;

    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
        if (advancedSkipThisPanel(customCodePanelProxy)) {
            return false;
        }
        if (!setupDone) {
            String baseDir = customCodePanelProxy.getVariable(InstallerConstant.USER_INSTALL_DIR.name()).toString();
            // Used only when the variable is unset: the install directory plus "data", so /opt/xdb
            // gives /opt/xdb/data.
            oldDataPathValue = InstallerConstant.MINETRA_DATABASE_PATH.get(customCodePanelProxy, baseDir + File.separatorChar + "data");
            dataPath = new JTextField(oldDataPathValue, 40);

            journalPath = new JTextField(InstallerConstant.MINETRA_LOGDIR.get(customCodePanelProxy, "log"), 40);
            pageSizeField = new JTextField(InstallerConstant.MINETRA_PAGESIZE.get(customCodePanelProxy, "4096"), 40);
            
            JPanel mainPanel = new JPanel();
            mainPanel.setOpaque(false);
            RowGroupLayouter layouter = new RowGroupLayouter(mainPanel);
            layouter.row(new JLabel("xDB database path"), dataPath);
            layouter.row(new JLabel(
                    "<html>It is wise to store the database files on a different drive from the journal files for" +
                    " better performance. If the journal path is not an absolute path, it is interpreted relative" +
                    " to the database path.</html>")
            );
            layouter.row(new JLabel("xDB journal path (relative)"), journalPath); 
            layouter.row(new JLabel("<html>The pagesize should match the pagesize of the filesystem where the " +
                    "databases will be placed - this is typically <b>4096</b> bytes on Windows systems. " +
                    "Page size must be a multiple of 512 and less than 32768</html>"));
            layouter.row(new JLabel("Page size"), pageSizeField);
            layouter.build();
            add(mainPanel);

            validate();
            setupDone = true;
        }

        return true;
    }

    public static boolean advancedSkipThisPanel(CustomCodePanelProxy proxy) {
        String advanced = InstallerConstant.USER_ADVANCED_SETUP.get(proxy);
        // Any value other than exactly "no", including an unset variable (which reads as ""),
        // shows the advanced panels.
        return "no".equals(advanced);
    }

    public boolean okToContinue() {
        String pageSize = pageSizeField.getText().trim();
        long pageSizeLong = MinetraInstallUtils.checkNumber(MIN_PAGE_SIZE, MAX_PAGE_SIZE, pageSize);
        // A result of -1 from checkNumber is treated as outside 512 to 32768. A value in range
        // still fails the next test unless it divides evenly: 4096 passes, while 1000 leaves 1000
        // % 512 = 488 and is rejected.
        if (pageSizeLong == -1) {
            MinetraInstallUtils.showError(this, "The entered value for page size is not in the allowed range (512-32768)");
            return false;
        } else if ((pageSizeLong % 512L) != 0L) {
            MinetraInstallUtils.showError(this, "Page size must be a multiple of 512 bytes");
            return false;
        }

        // The two paths are compared as File objects rather than as raw strings. Only an upgrade
        // whose data path moved rewrites the federation variable, so that the bootstrap file is
        // expected in the new directory.
        if ("true".equals(InstallerConstant.MINETRA_UPGRADE.get(customCodePanelProxy)) &&
                ! new File(oldDataPathValue).equals(new File(dataPath.getText()))) {
            File bootstrap = new File(dataPath.getText(), "MinetraDatabase.bootstrap");
            String federation = bootstrap.getAbsolutePath().replace('\\', '/');
            InstallerConstant.MINETRA_FEDERATION.set(customCodePanelProxy, federation);
        }
        InstallerConstant.MINETRA_DATABASE_PATH.set(customCodePanelProxy, dataPath.getText().replace('\\', '/'));
        InstallerConstant.MINETRA_LOGDIR.set(customCodePanelProxy, journalPath.getText().replace('\\', '/'));
        InstallerConstant.MINETRA_PAGESIZE.set(customCodePanelProxy, pageSize);
        return true;
    }

    public String getTitle() {
        return "xDB Advanced Settings - Database-directory";
    }
}
