/*
 * Advanced settings panel for the heap sizes of the server and of command-line clients, plus extra
 * JVM options, stored in the MINETRA_*_MEMORY and MINETRA_OPTS variables. Like
 * FederationSettingsPanel, it is skipped on the express path and builds its form only once,
 * through createUI. okToContinue parses each size with MinetraInstallUtils.getMemory and requires
 * every value to be at least JAVA_MEM_SIZE_MIN. It also requires each maximum to be no smaller
 * than its minimum. Nothing is written back until all checks pass, so a rejected page leaves the
 * installer variables as they were.
 */
package com.minetra.installer;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Custom panel to be shown within the Installer for configuring the default settings for JVM
 */
public class JVMSettingsPanel extends CustomCodePanel {

    /**
     * 16 * 1024 * 1024 = 16777216, the floor that every size must reach after getMemory has
     * converted it.
     */
    public static final long JAVA_MEM_SIZE_MIN = 16L * 1024 * 1024; // 16M
    public static final String INVALID_PRE = "The entered value for ";
    public static final String INVALID_POST = " is not in the allowed range";
    /**
     * Guards createUI, so that returning to the panel keeps the edited fields instead of adding a
     * second form.
     */
    private boolean setupDone;

    private JTextField serverMemoryMin;
    private JTextField serverMemoryMax;
    private JTextField clientMemoryMax;
    private JTextField clientMemoryMin;
    private JTextField jvmOptions;

    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
        if (FederationSettingsPanel.advancedSkipThisPanel(customCodePanelProxy)) {
            return false;
        }
        if (!setupDone) {
            createUI();
            setupDone = true;
        }
        return true;
    }

    private void createUI() {
        // The standard options are only the default; an MINETRA_OPTS value that is already set takes
        // precedence.
        String jvmOptionsText = MinetraInstallUtils.getStandardJVMOptions();

        // Each field starts from the stored variable when it is set. Otherwise it uses the
        // default: 128M for the minimum and 256M for the maximum, for both server and client.
        serverMemoryMin = new JTextField(InstallerConstant.MINETRA_SERVER_MIN_MEMORY.get(customCodePanelProxy, "128M"), 12);
        serverMemoryMax = new JTextField(InstallerConstant.MINETRA_SERVER_MAX_MEMORY.get(customCodePanelProxy, "256M"), 12);

        clientMemoryMin = new JTextField(InstallerConstant.MINETRA_MIN_MEMORY.get(customCodePanelProxy, "128M"), 12);
        clientMemoryMax = new JTextField(InstallerConstant.MINETRA_MAX_MEMORY.get(customCodePanelProxy, "256M"), 12);

        jvmOptions = new JTextField(InstallerConstant.MINETRA_OPTS.get(customCodePanelProxy, jvmOptionsText), 12);

        JPanel containerPanel = new JPanel();
        containerPanel.setOpaque(false);
        RowGroupLayouter layouter = new RowGroupLayouter(containerPanel);
        
        layouter.row(new JLabel("<html>Server JVM initial memory size (-Xms)</html>"), serverMemoryMin);
        layouter.row(new JLabel("<html>Server JVM maximum memory size (-Xmx)</html>"), serverMemoryMax);
        layouter.row(new JLabel("<html>Client JVM initial memory size (-Xms)</html>"), clientMemoryMin);
        layouter.row(new JLabel("<html>Client JVM maximum memory size (-Xmx)</html>"), clientMemoryMax);
        layouter.row(new JLabel("<html>Extra Java Options</html>"), jvmOptions);
        layouter.build();
        
        add(containerPanel);
        validate();
    }

    public boolean okToContinue() {
        try {
            String serverMinMem = serverMemoryMin.getText().trim();
            String serverMaxMem = serverMemoryMax.getText().trim();
            // The checks run in order and stop at the first failure, so only one error is shown.
            // For example, a server minimum of 512M with a maximum of 256M passes both floors and
            // then fails because the maximum is below the minimum.
            long effectiveMinMem = MinetraInstallUtils.getMemory(serverMinMem);
            if (effectiveMinMem < JAVA_MEM_SIZE_MIN) {
                MinetraInstallUtils.showError(this, "Minimum server memory must be at least 16M");
                return false;
            }
            long effectiveMaxMem = MinetraInstallUtils.getMemory(serverMaxMem);
            if (effectiveMaxMem < JAVA_MEM_SIZE_MIN) {
                MinetraInstallUtils.showError(this, "Maximum server memory must be at least 16M");
                return false;
            } else if (effectiveMaxMem < effectiveMinMem) {
                MinetraInstallUtils.showError(this, "Maximum server memory must be larger than minimum memory");
                return false;
            }

            String clientMinMem = clientMemoryMin.getText().trim();
            String clientMaxMem = clientMemoryMax.getText().trim();

            // The client pair follows the same two rules as the server pair, but independently of
            // the server values.
            long clientEffectiveMinMem = MinetraInstallUtils.getMemory(clientMinMem);
            if (clientEffectiveMinMem < JAVA_MEM_SIZE_MIN) {
                MinetraInstallUtils.showError(this, "Minimum client memory must be at least 16M");
                return false;
            }
            long clientEffectiveMaxMem = MinetraInstallUtils.getMemory(clientMaxMem);
            if (clientEffectiveMaxMem < JAVA_MEM_SIZE_MIN) {
                MinetraInstallUtils.showError(this, "Maximum client memory must be at least 16M");
                return false;
            } else if (clientEffectiveMaxMem < clientEffectiveMinMem) {
                MinetraInstallUtils.showError(this, "Maximum client memory must be larger than minimum memory");
                return false;
            }
        } catch (NumberFormatException e) {
            MinetraInstallUtils.showError(this, "Incorrect format for memory value, example values: '512M', '2G'");
            return false;
        }

        // Values are stored trimmed, as checked, only after all four checks pass; the options field
        // is trimmed but not validated.
        InstallerConstant.MINETRA_SERVER_MIN_MEMORY.set(customCodePanelProxy, serverMemoryMin.getText().trim());
        InstallerConstant.MINETRA_SERVER_MAX_MEMORY.set(customCodePanelProxy, serverMemoryMax.getText().trim());

        InstallerConstant.MINETRA_MIN_MEMORY.set(customCodePanelProxy, clientMemoryMin.getText().trim());
        InstallerConstant.MINETRA_MAX_MEMORY.set(customCodePanelProxy, clientMemoryMax.getText().trim());
        
        // Trimmed but not checked, so a blank field stores "".
        InstallerConstant.MINETRA_OPTS.set(customCodePanelProxy, jvmOptions.getText().trim());
        return true;
    }

    public String getTitle() {
        return "xDB Advanced Settings - Default JVM settings used by clients";
    }
}
