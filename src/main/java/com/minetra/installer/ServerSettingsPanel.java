/*
 * Installer panel for the server port, the server and client cache sizes, host access, and the web
 * server port. setupUI shows nothing when FederationSettingsPanel.advancedSkipThisPanel says so;
 * otherwise it builds the fields once from installer variables or defaults and lays them out with
 * RowGroupLayouter. okToContinue checks the cache sizes against limits derived from memory and
 * page size, then checks the ports through definePort. It writes the server port once that port
 * passes, and the remaining variables only after the web port passes too.
 */
package com.minetra.installer;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class ServerSettingsPanel extends CustomCodePanel {
    /**
     * Values stored in the address variables; an access checkbox starts selected only when the
     * stored value equals this one.
     */
    public static final String SERVER_ADDRESS_ALL = "*";
    public static final String SERVER_ADDRESS_RESTRICT = "localhost";
    public static final long MIN_PORT_NUMBER = 1025L;
    public static final long MAX_PORT_NUMBER = 65535L;
    public static final long MIN_CACHE_SIZE = 256L;
    public static final String INVALID_PRE="The entered value for ";
    public static final String INVALID_POST=" is not in the allowed range ";
    public static final String PORT_RANGE="["+MIN_PORT_NUMBER+", "+MAX_PORT_NUMBER+"]";
    public static final String MINETRA_SERVER_PORT_DEFINE = "port";
    public static final String MINETRA_WEBSERVER_PORT_DEFINE = "web port";
    /**
     * A blank web port means the web server is not run; definePort accepts it unchecked.
     */
    public static final String MINETRA_WEBSERVER_PORT_NOT_RUNNING = "";
    /**
     * Keeps repeated setupUI calls from building and adding the fields again.
     */
    private boolean setupDone;
    private JTextField portNumberField;
    private JTextField cacheSizeField;
    private JTextField clientCacheSizeField;
    private JCheckBox allowOtherHostsToServerCheckbox;
    private JCheckBox allowOtherHostsToWebServerCheckbox;
    private JCheckBox runWebServerCheckbox;
    private JTextField webPortNumberField;

    public ServerSettingsPanel() {
        super();
    }

    @Override
    public boolean setupUI(final CustomCodePanelProxy ccpp) {
        // Checked on every call, before the setupDone guard.
        if (FederationSettingsPanel.advancedSkipThisPanel(ccpp))
            return false;
        if (!setupDone) {
            // The definePort argument is evaluated before get runs, so the free-port search for
            // the default 1235 happens even when the variable is already set.
            portNumberField = new JTextField(InstallerConstant.MINETRA_SERVER_PORT.get(ccpp, definePort("1235", MINETRA_SERVER_PORT_DEFINE, false)), 12);
            cacheSizeField = new JTextField(InstallerConstant.MINETRA_SERVER_CACHEPAGES.get(ccpp, "0"), 12);
            clientCacheSizeField = new JTextField(InstallerConstant.MINETRA_CACHEPAGES.get(ccpp, "0"), 12);
            allowOtherHostsToServerCheckbox = new JCheckBox("Other hosts may access the server");
            allowOtherHostsToServerCheckbox.setOpaque(false);
            allowOtherHostsToServerCheckbox.setSelected(SERVER_ADDRESS_ALL.equals(InstallerConstant.MINETRA_SERVER_ADDRESS.get(ccpp, SERVER_ADDRESS_RESTRICT)));
            // remembered so it can be restored when the web server is switched back on
            final String initWebPortNumber = InstallerConstant.MINETRA_WEBSERVER_PORT.get(ccpp, definePort("1280", MINETRA_WEBSERVER_PORT_DEFINE, false));
            webPortNumberField = new JTextField(initWebPortNumber, 12);

            runWebServerCheckbox = new JCheckBox("Run web server (RESTful API, web admin)");
            runWebServerCheckbox.setOpaque(false);
            // Switching off blanks and disables the port field. Switching on restores the initial
            // port, not what was typed before. An item listener hears only these switches, not
            // the mouse moving over or pressing the checkbox.
            runWebServerCheckbox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (runWebServerCheckbox.isSelected()) {
                        webPortNumberField.setText(initWebPortNumber);
                    } else {
                        webPortNumberField.setText(MINETRA_WEBSERVER_PORT_NOT_RUNNING);
                    }
                    webPortNumberField.setEnabled(runWebServerCheckbox.isSelected());
                }
            });
            // The checkbox starts unselected, so selecting it after the listener is attached fires
            // that listener, which fills in the initial web port and enables the field.
            runWebServerCheckbox.setEnabled(true);
            runWebServerCheckbox.setSelected(true);
            allowOtherHostsToWebServerCheckbox = new JCheckBox("Other hosts may access the web server");
            allowOtherHostsToWebServerCheckbox.setOpaque(false);
            allowOtherHostsToWebServerCheckbox.setSelected(SERVER_ADDRESS_ALL.equals(InstallerConstant.MINETRA_WEBSERVER_ADDRESS.get(ccpp, SERVER_ADDRESS_RESTRICT)));

            JPanel mainPanel = new JPanel();
            mainPanel.setOpaque(false);
            RowGroupLayouter layouter = new RowGroupLayouter(mainPanel);
            layouter.row(new JLabel("Server port number"), portNumberField);
            String cacheExplanation = "<html>Server cache size (in pages, or <b>0</b> for 50% of VM memory (recommended))</html>";
            layouter.row(new JLabel(cacheExplanation), cacheSizeField);
            layouter.row(new JLabel("<html>Client cache size (pages, <b>0</b> recommended)</html>"), clientCacheSizeField);
            layouter.row(allowOtherHostsToServerCheckbox);
            // An empty label row adds vertical space between the server and web server groups.
            layouter.row(new JLabel(""));
            layouter.row(new JLabel("Web server port number"), webPortNumberField);
            layouter.row(runWebServerCheckbox);
            layouter.row(allowOtherHostsToWebServerCheckbox);
            layouter.build();
            mainPanel.validate();
            mainPanel.doLayout();

            add(mainPanel);
            validate();
            doLayout();
            setupDone = true;
        }
        return true;
    }

    /**
     * Result is memory divided by page size. For example, if getMemory returns 1048576 and the
     * page size is 4096, the result is 256. Missing values, unparsable values or a zero page size
     * all give 0.
     */
    private long calcMaxCacheSize(CustomCodePanelProxy proxy, String maxMemStr) {
        String pageSizeStr = InstallerConstant.MINETRA_PAGESIZE.get(proxy);
        if (pageSizeStr == null || maxMemStr == null)
            return 0L;
        try {
            int pageSize = Integer.parseInt(pageSizeStr);
            long memory = MinetraInstallUtils.getMemory(maxMemStr);
            return memory / pageSize;
        } catch (Exception e) {
            return 0L;
        }
    }

    @Override
    public boolean okToContinue() {
        String cacheSize = cacheSizeField.getText().trim();
        long maxCacheSize = calcMaxCacheSize(customCodePanelProxy, InstallerConstant.MINETRA_SERVER_MAX_MEMORY.get(customCodePanelProxy));
        // 0 means the limit could not be worked out, so 25000 is used instead.
        long localMaxCacheSize = maxCacheSize != 0 ? maxCacheSize : 25000;
        // A blank entry or "0" skips the range check, since 0 selects the automatic size described
        // on the label.
        if (!("".equals(cacheSize) || "0".equals(cacheSize))) {
            // checkNumber signals an entry outside the range with -1. For example, with the 25000
            // limit, 100 fails because it is below 256.
            if (MinetraInstallUtils.checkNumber(MIN_CACHE_SIZE,  localMaxCacheSize, cacheSize) == -1) {
                MinetraInstallUtils.showError(this, INVALID_PRE+"server cache size"+INVALID_POST+"["+MIN_CACHE_SIZE+", "+localMaxCacheSize+"]");
                return false;
            }
        }
        String clientCacheSize = clientCacheSizeField.getText().trim();
        long clientMaxCacheSize = calcMaxCacheSize(customCodePanelProxy, InstallerConstant.MINETRA_MAX_MEMORY.get(customCodePanelProxy));
        long clientLocalMaxCacheSize = clientMaxCacheSize != 0 ? clientMaxCacheSize : 25000;
        if (!("".equals(clientCacheSize) || "0".equals(clientCacheSize))) {
            if (MinetraInstallUtils.checkNumber(MIN_CACHE_SIZE, clientLocalMaxCacheSize, clientCacheSize) == -1) {
                MinetraInstallUtils.showError(this, INVALID_PRE+"client cache size"+INVALID_POST+"["+MIN_CACHE_SIZE+", "+clientLocalMaxCacheSize+"]");
                return false;
            }
        }

        String portCandidate = portNumberField.getText().trim();
        // With skipAutoCheck true, the typed port must be free as it is; no other port is
        // substituted.
        String port = definePort(portCandidate, MINETRA_SERVER_PORT_DEFINE, true);
        if (port == null) {
            return false;
        }
        // Stored before the web port is checked, so a rejected web port leaves this update in
        // place.
        InstallerConstant.MINETRA_SERVER_PORT.set(customCodePanelProxy, port);

        String webPortCandidate = webPortNumberField.getText().trim();
        String webPort = definePort(webPortCandidate, MINETRA_WEBSERVER_PORT_DEFINE, true);
        if (webPort == null) {
            return false;
        }
        InstallerConstant.MINETRA_WEBSERVER_PORT.set(customCodePanelProxy, webPort);
        // Cache sizes are stored as typed after trimming, so a blank entry stays blank.
        InstallerConstant.MINETRA_CACHEPAGES.set(customCodePanelProxy, clientCacheSize);
        InstallerConstant.MINETRA_SERVER_CACHEPAGES.set(customCodePanelProxy, cacheSize);
        if (allowOtherHostsToServerCheckbox.isSelected()) {
            InstallerConstant.MINETRA_SERVER_ADDRESS.set(customCodePanelProxy, SERVER_ADDRESS_ALL);
        } else {
            InstallerConstant.MINETRA_SERVER_ADDRESS.set(customCodePanelProxy, SERVER_ADDRESS_RESTRICT);
        }
        if (allowOtherHostsToWebServerCheckbox.isSelected()) {
            InstallerConstant.MINETRA_WEBSERVER_ADDRESS.set(customCodePanelProxy, SERVER_ADDRESS_ALL);
        } else {
            InstallerConstant.MINETRA_WEBSERVER_ADDRESS.set(customCodePanelProxy, SERVER_ADDRESS_RESTRICT);
        }
        return true;
    }

    /**
     * Returns the port to use, or null after showing an error. The checks run in order: a blank
     * web port is accepted, then the range is checked, then upgrades skip availability. Finally,
     * either a free port is searched for, or the given port is tested.
     */
    private String definePort(String port, String portDefine, boolean skipAutoCheck) {
        // an empty web port means the web server is not run
        if ("".equals(port) && MINETRA_WEBSERVER_PORT_DEFINE.equals(portDefine)) {
            return port;
        }

        // For example, "80" is rejected because it is below 1025, and "1235" passes.
        long portNumberLong = MinetraInstallUtils.checkNumber(MIN_PORT_NUMBER, MAX_PORT_NUMBER, port);
        if (portNumberLong == -1) {
            MinetraInstallUtils.showError(this, INVALID_PRE+portDefine+" number"+INVALID_POST+PORT_RANGE);
            return null;
        }
        // when upgrading, no availability checks are done
        if (isUpgrade(customCodePanelProxy)) {
            return port;
        }
        boolean portAvailable;
        if (!skipAutoCheck) {
            // findAvailablePort may return a different port, which is used and treated as
            // available without another test.
            port = MinetraInstallUtils.findAvailablePort(port, false);
            portAvailable = true;
        }
        else {
            portAvailable = MinetraInstallUtils.portAvailable((int)portNumberLong);
        }
        if (!portAvailable) {
            MinetraInstallUtils.showError(this, "The port " + port + " is already taken up by another running process");
            return null;
        }
        return port;
    }

    private static boolean isUpgrade(CustomCodePanelProxy ccpp) {
        // Counts as an upgrade only when the variable is exactly "true"; an unset variable reads
        // as "false".
        return "true".equals(InstallerConstant.MINETRA_UPGRADE.get(ccpp, "false"));
    }

    @Override
    public String getTitle() {
        return "xDB Advanced Settings - Server settings";
    }

}
