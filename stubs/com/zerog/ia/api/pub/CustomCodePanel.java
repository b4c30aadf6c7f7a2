/*
 * Stand-in for InstallAnywhere's public API (com.zerog.ia.api.pub), which no registry serves.
 * Only the members that the installer's custom code calls; StandInInstaller is the host.
 */
package com.zerog.ia.api.pub;

import java.awt.BorderLayout;
import java.awt.Panel;

/**
 * A panel that the installer shows in its window, filling it with what it adds. The installer
 * sets customCodePanelProxy before it calls setupUI.
 */
@SuppressWarnings("serial")
public abstract class CustomCodePanel extends Panel {

    protected static CustomCodePanelProxy customCodePanelProxy;

    public CustomCodePanel() {
        super(new BorderLayout());
    }

    /**
     * Returns false when the panel is to be skipped.
     */
    public abstract boolean setupUI(CustomCodePanelProxy customCodePanelProxy);

    /**
     * Called when the user presses Next; the installer moves on only on true.
     */
    public abstract boolean okToContinue();

    public abstract String getTitle();

    /**
     * Called once the panel is showing.
     */
    public void panelIsDisplayed() {
    }
}
