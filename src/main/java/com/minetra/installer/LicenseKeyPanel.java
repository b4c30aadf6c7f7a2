/*
 * Asks for a license key and checks it with LicenseKeyCheck.checkLicense when the user continues.
 * The trimmed key is stored in MINETRA_LICENSEKEY only when the check returns null. Any non-null
 * result is shown to the user as the error text and keeps the panel open. The form is built only
 * once, and focus moves to the key field each time the panel is displayed.
 */
package com.minetra.installer;

import com.minetra.util.LicenseKeyCheck;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LicenseKeyPanel extends CustomCodePanel {

    protected static final String ENTER_KEY = "<html>Please enter your license key. If you're using an evaluation copy, you will receive your key by email. If you have questions, please contact support.<br><br>License Key:</html>";
    protected static final String INVALID_KEY = "The license key is not valid";

    private boolean setupDone;
    private JTextField licenseKey;

    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
        if (!setupDone) {
            // The field always starts empty; no stored key is read back into it.
            licenseKey = new JTextField("", 50);
            licenseKey.setText("");


            JPanel mainPanel = new JPanel();
            mainPanel.setOpaque(false);
            BoxLayout layout = new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS);
            mainPanel.setLayout(layout);

            JLabel label = new JLabel(ENTER_KEY);
            label.setAlignmentX(Component.LEFT_ALIGNMENT);
            mainPanel.add(label);
            licenseKey.setAlignmentX(Component.LEFT_ALIGNMENT);
            MinetraInstallUtils.dontEnlarge(licenseKey);
            mainPanel.add(licenseKey);
            // The glue absorbs spare height in the vertical box, keeping the label and the field
            // at the top.
            mainPanel.add(Box.createGlue());
            add(mainPanel);
            validate();
            setupDone = true;
        }
        return true;
    }

    @Override
    public void panelIsDisplayed() {
        super.panelIsDisplayed();
        // Depends on setupUI having already created licenseKey; it puts the caret in the field so
        // the user can type right away.
        licenseKey.requestFocusInWindow();
    }

    public boolean okToContinue() {
        // Surrounding spaces are stripped before both the check and the store, so a pasted key
        // with a trailing space is treated like the bare key.
        String license = licenseKey.getText().trim();
        String licenseCheckResult = LicenseKeyCheck.checkLicense(license);
        if (licenseCheckResult != null) {
            MinetraInstallUtils.showError(this, licenseCheckResult);
            return false;
        } else {
            InstallerConstant.MINETRA_LICENSEKEY.set(customCodePanelProxy, license);
            return true;
        }
    }

    public String getTitle() {
        return "Enter license key";
    }
}
