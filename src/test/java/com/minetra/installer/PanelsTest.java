/*
 * Tests each installer panel in-process. StandInInstaller.setUp prepares a panel with a
 * CustomCodePanelProxy over the shared HashMap, the panel's text fields, taken in container order,
 * get the user's entries, and okToContinue is called as the Next button would call it. A refusal
 * goes through TestSupport.refusal, which runs okToContinue on the event dispatch thread and
 * returns the message of the error dialog it shows. The tests check that nothing is stored after a
 * refusal and which values are stored after acceptance. Dialogs must actually show, so a display
 * is needed.
 */
package com.minetra.installer;

import static com.minetra.installer.TestSupport.find;
import static com.minetra.installer.TestSupport.refusal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.StandInInstaller;

import java.awt.Checkbox;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The installer's panels, set up as the installer does, with the user's entries typed into their
 * fields and Next pressed.
 */
public class PanelsTest {

    /**
     * The variables shared by the panels of a test, so values stored by one panel are seen by the
     * next, as in the express setup test.
     */
    private final Map<String, Object> vars = new HashMap<String, Object>();

    private List<JTextField> setUp(CustomCodePanel panel) {
        // setUp returns false when the panel asks to be skipped; these panels must be shown, and
        // the fields come back in the order the panel added them.
        assertTrue(StandInInstaller.setUp(panel, new CustomCodePanelProxy(vars)));
        return find(panel, JTextField.class);
    }

    @Test
    public void licenseKeyIsRefusedAndNotStored() throws Exception {
        LicenseKeyPanel panel = new LicenseKeyPanel();
        setUp(panel).get(0).setText("ABCD-1234-EFGH");
        // Any key is refused here, with this message.
        assertEquals("The license key is not valid", refusal(panel));
        assertNull(vars.get("MINETRA_LICENSEKEY"));
    }

    @Test
    public void superUserPasswordMustBeLongEnoughAndRepeated() throws Exception {
        SuperUserPasswordPanel panel = new SuperUserPasswordPanel();
        List<JTextField> fields = setUp(panel);
        // A two-character password is refused as not supplied even when both fields agree.
        fields.get(0).setText("ab");
        fields.get(1).setText("ab");
        assertEquals(SuperUserPasswordPanel.SUPPLY_PASSWORD, refusal(panel));
        fields.get(0).setText("secret");
        // Entries differing only in letter case count as unequal, so the comparison is
        // case-sensitive.
        fields.get(1).setText("secreT");
        assertEquals(SuperUserPasswordPanel.PASSWORDS_UNEQUAL, refusal(panel));
        assertNull(vars.get("MINETRA_SUPERUSER_PASSWD"));
        fields.get(1).setText("secret");
        // Only once both entries match is the password stored.
        assertTrue(panel.okToContinue());
        assertEquals("secret", vars.get("MINETRA_SUPERUSER_PASSWD"));
    }

    @Test
    public void expressSetupSkipsTheAdvancedPanels() throws Exception {
        AdvancedQuestionPanel panel = new AdvancedQuestionPanel();
        setUp(panel);
        // Pressing Next on the untouched panel chooses express setup and stores "no".
        assertTrue(panel.okToContinue());
        assertEquals("no", vars.get("USER_ADVANCED_SETUP"));
        CustomCodePanelProxy proxy = new CustomCodePanelProxy(vars);
        // The same shared map is behind this proxy, so with "no" stored, the federation, JVM and
        // server panels all ask to be skipped.
        assertFalse(StandInInstaller.setUp(new FederationSettingsPanel(), proxy));
        assertFalse(StandInInstaller.setUp(new JVMSettingsPanel(), proxy));
        assertFalse(StandInInstaller.setUp(new ServerSettingsPanel(), proxy));

        // The second AWT checkbox picks the advanced setup, and the value becomes "yes".
        find(panel, Checkbox.class).get(1).setState(true);
        assertTrue(panel.okToContinue());
        assertEquals("yes", vars.get("USER_ADVANCED_SETUP"));
    }

    @Test
    public void federationSettingsCheckPageSizeAndMoveTheFederationOnUpgrade() throws Exception {
        vars.put("USER_INSTALL_DIR", "/opt/xdb");
        vars.put("MINETRA_UPGRADE", "true");
        // An upgrade with a Windows-style old database path, which the entries below replace.
        vars.put("MINETRA_DATABASE_PATH", "\\old\\data");
        FederationSettingsPanel panel = new FederationSettingsPanel();
        List<JTextField> fields = setUp(panel);
        // 33280 is above 32768 and gets the range message; 1000 lies inside the range but is not a
        // whole multiple of 512, and 8192 = 16 × 512 passes.
        fields.get(2).setText("33280");
        assertEquals("The entered value for page size is not in the allowed range (512-32768)", refusal(panel));
        fields.get(2).setText("1000");
        assertEquals("Page size must be a multiple of 512 bytes", refusal(panel));
        assertNull(vars.get("MINETRA_PAGESIZE"));

        fields.get(2).setText("8192");
        fields.get(0).setText("/new/data");
        fields.get(1).setText("journal\\log");
        assertTrue(panel.okToContinue());
        assertEquals("8192", vars.get("MINETRA_PAGESIZE"));
        // The federation file is the entered data directory plus "/MinetraDatabase.bootstrap", and
        // the database path becomes that directory.
        assertEquals("/new/data/MinetraDatabase.bootstrap", vars.get("MINETRA_FEDERATION"));
        assertEquals("/new/data", vars.get("MINETRA_DATABASE_PATH"));
        // The backslash in the journal directory is turned into a forward slash.
        assertEquals("journal/log", vars.get("MINETRA_LOGDIR"));
    }

    @Test
    public void jvmSettingsCheckMemorySizes() throws Exception {
        JVMSettingsPanel panel = new JVMSettingsPanel();
        List<JTextField> fields = setUp(panel);
        // Fields in order: server minimum, server maximum, client minimum, client maximum and
        // options; 8M is below the 16M floor.
        fields.get(0).setText("8M");
        assertEquals("Minimum server memory must be at least 16M", refusal(panel));
        // With the maximum field as the panel filled it, a 1G minimum is refused as not smaller
        // than the maximum.
        fields.get(0).setText("1G");
        assertEquals("Maximum server memory must be larger than minimum memory", refusal(panel));
        fields.get(1).setText("2G");
        fields.get(3).setText("15M");
        assertEquals("Maximum client memory must be at least 16M", refusal(panel));
        // An unknown unit such as K gives the format message instead of a range message.
        fields.get(3).setText("512K");
        assertEquals("Incorrect format for memory value, example values: '512M', '2G'", refusal(panel));
        assertNull(vars.get("MINETRA_SERVER_MIN_MEMORY"));

        // A bare byte count is accepted, and the values are stored as typed ("1G", not a byte
        // count).
        fields.get(2).setText("20000000");
        fields.get(3).setText("64M");
        fields.get(4).setText(" -server -Xss1m ");
        assertTrue(panel.okToContinue());
        assertEquals("1G", vars.get("MINETRA_SERVER_MIN_MEMORY"));
        assertEquals("2G", vars.get("MINETRA_SERVER_MAX_MEMORY"));
        assertEquals("20000000", vars.get("MINETRA_MIN_MEMORY"));
        // The options are stored trimmed of surrounding spaces.
        assertEquals("-server -Xss1m", vars.get("MINETRA_OPTS"));
    }

    @Test
    public void serverSettingsCheckCacheAndPorts() throws Exception {
        // Page size and server maximum memory as earlier panels would leave them.
        vars.put("MINETRA_PAGESIZE", "4096");
        vars.put("MINETRA_SERVER_MAX_MEMORY", "256M");
        ServerSettingsPanel panel = new ServerSettingsPanel();
        List<JTextField> fields = setUp(panel);
        // Field 1 is the cache size and 65537 exceeds 65536; field 0 is the port, where 1024 falls
        // below 1025.
        fields.get(1).setText("65537");
        assertEquals("The entered value for server cache size is not in the allowed range [256, 65536]", refusal(panel));
        fields.get(1).setText("300");
        fields.get(0).setText("1024");
        assertEquals("The entered value for port number is not in the allowed range [1025, 65535]", refusal(panel));
        // A port bound by this test must be refused as taken.
        ServerSocket taken = new ServerSocket(0);
        try {
            fields.get(0).setText(String.valueOf(taken.getLocalPort()));
            assertEquals("The port " + taken.getLocalPort() + " is already taken up by another running process",
                    refusal(panel));
        } finally {
            taken.close();
        }
        // No refusal stores the port; once the socket is closed, the same port is free and
        // accepted below.
        assertNull(vars.get("MINETRA_SERVER_PORT"));

        List<JCheckBox> boxes = find(panel, JCheckBox.class);
        fields.get(3).setText("1300");
        // Rolling over the second checkbox leaves field 3 as typed; only a change of selection
        // affects it.
        boxes.get(1).getModel().setRollover(true);
        assertEquals("1300", fields.get(3).getText());
        // With box 0 selected and box 1 cleared, field 3 is emptied, and Next stores "*" as server
        // address, "localhost" as web server address and an empty web server port.
        boxes.get(0).setSelected(true);
        boxes.get(1).setSelected(false);
        assertEquals("", fields.get(3).getText());
        assertTrue(panel.okToContinue());
        assertEquals(String.valueOf(taken.getLocalPort()), vars.get("MINETRA_SERVER_PORT"));
        assertEquals("300", vars.get("MINETRA_SERVER_CACHEPAGES"));
        assertEquals("*", vars.get("MINETRA_SERVER_ADDRESS"));
        assertEquals("localhost", vars.get("MINETRA_WEBSERVER_ADDRESS"));
        assertEquals("", vars.get("MINETRA_WEBSERVER_PORT"));
    }
}
