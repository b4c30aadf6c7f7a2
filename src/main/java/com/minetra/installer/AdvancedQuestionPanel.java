/*
 * Asks the user, through two radio-style checkboxes, whether to take the express path or also
 * visit the advanced settings panels. The answer is recorded as "yes" or "no" in the
 * USER_ADVANCED_SETUP installer variable. setupUI builds the widgets only once, so revisiting the
 * panel keeps the earlier choice. okToContinue must run after setupUI, because it reads the
 * checkbox that setupUI creates. FederationSettingsPanel.advancedSkipThisPanel later compares the
 * stored value against "no".
 */
package com.minetra.installer;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Panel;

import javax.swing.JLabel;

/**
 * Panel to show advanced questions or not
 */
public class AdvancedQuestionPanel extends CustomCodePanel {

    private static final String INSTRUCTION_TEXT = "<html>You have entered all the required information for installation. " +
            "It is possible to set some advanced parameters (server memory, port, address), " +
            "although in most cases it is safe to leave these untouched.</html>";

    private static final String EXPRESS_SETUP_TEXT = "Proceed with installation (recommended)";
    private static final String ADVANCED_SETUP_TEXT = "Set some advanced parameters (experts only)";

    /**
     * Set after the first build, so that a later setupUI call does not add a second copy of the
     * widgets to the panel.
     */
    private boolean setupDone;

    private Checkbox expressSetup;
    private Checkbox advancedSetup;

    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
        if (!setupDone) {
            // Putting both boxes in one CheckboxGroup makes them mutually exclusive, with express
            // selected at the start.
            CheckboxGroup radioButtons = new CheckboxGroup();
            expressSetup = new Checkbox(EXPRESS_SETUP_TEXT, true, radioButtons);
            advancedSetup = new Checkbox(ADVANCED_SETUP_TEXT, false, radioButtons);

            Panel mainPanel = new Panel(new BorderLayout(5, 5));
            JLabel info = new JLabel(INSTRUCTION_TEXT);
            mainPanel.add("Center", info);

            Panel subPanel = new Panel(new GridLayout(2, 1));
            subPanel.add(expressSetup);
            subPanel.add(advancedSetup);
            mainPanel.add("South", subPanel);
            add(mainPanel);
            validate();
            setupDone = true;
        }
        return true;
    }

    public boolean okToContinue() {
        String advanced = "no";
        // Only the advanced box is read, because the group guarantees that "not advanced" means
        // express.
        if (advancedSetup.getState()) {
            advanced = "yes";
        }
        InstallerConstant.USER_ADVANCED_SETUP.set(customCodePanelProxy, advanced);
        return true;
    }

    public String getTitle() {
        return "Advanced installation option";
    }
}
