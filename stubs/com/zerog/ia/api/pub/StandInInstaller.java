/*
 * Stand-in for the InstallAnywhere installer itself, the host that loads the custom code by class
 * name. It is not rebuilt: this runner does the host's part and no more.
 */
package com.zerog.ia.api.pub;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * Usage: StandInInstaller install|uninstall [NAME=VALUE ...] CLASS ...
 *
 * Each NAME=VALUE sets an installer variable. Each CLASS (a full class name) is created in order:
 * an action is installed or uninstalled with a proxy onto the variables, a panel is shown in the
 * installer window until its okToContinue accepts. At the end every variable is printed as
 * NAME=value, those registered for replay under a "# description" line.
 */
public final class StandInInstaller {

    private static final String USAGE = "Usage: StandInInstaller install|uninstall [NAME=VALUE ...] CLASS ...";

    private StandInInstaller() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0 || !("install".equals(args[0]) || "uninstall".equals(args[0]))) {
            System.err.println(USAGE);
            System.exit(-1);
        }
        boolean install = "install".equals(args[0]);
        Map<String, Object> variables = new HashMap<String, Object>();
        InstallerProxy installer = new InstallerProxy(variables);
        UninstallerProxy uninstaller = new UninstallerProxy(variables);
        CustomCodePanelProxy panelProxy = new CustomCodePanelProxy(variables);
        JFrame window = null;
        try {
            for (int i = 1; i < args.length; i++) {
                int equals = args[i].indexOf('=');
                if (equals != -1) {
                    variables.put(args[i].substring(0, equals), args[i].substring(equals + 1));
                    continue;
                }
                Object custom = Class.forName(args[i]).newInstance();
                if (custom instanceof CustomCodeAction) {
                    CustomCodeAction action = (CustomCodeAction) custom;
                    if (install) {
                        System.out.println(action.getInstallStatusMessage());
                        action.install(installer);
                    } else {
                        System.out.println(action.getUninstallStatusMessage());
                        action.uninstall(uninstaller);
                    }
                } else if (setUp((CustomCodePanel) custom, panelProxy)) {
                    if (window == null) {
                        window = new JFrame();
                        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                        window.setSize(720, 480);
                    }
                    display(window, (CustomCodePanel) custom);
                }
            }
        } catch (FatalInstallException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        ReplayVariableService replay = (ReplayVariableService) installer.getService(ReplayVariableService.class);
        Set<String> names = new TreeSet<String>(variables.keySet());
        names.addAll(replay.descriptions.keySet());
        for (String name : names) {
            if (replay.descriptions.containsKey(name)) {
                System.out.println("# " + replay.descriptions.get(name));
            }
            Object value = variables.get(name);
            System.out.println(name + "=" + (value == null ? "" : value));
        }
        System.exit(0);
    }

    /**
     * Hands the panel its proxy, as the installer does before showing it, and returns setupUI's
     * answer: false skips the panel.
     */
    public static boolean setUp(CustomCodePanel panel, CustomCodePanelProxy proxy) {
        CustomCodePanel.customCodePanelProxy = proxy;
        return panel.setupUI(proxy);
    }

    /**
     * Shows the panel in the window under its title and returns once Next is pressed and the
     * panel's okToContinue accepts.
     */
    private static void display(JFrame window, final CustomCodePanel panel) throws InterruptedException {
        final CountDownLatch accepted = new CountDownLatch(1);
        JButton next = new JButton("Next");
        next.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (panel.okToContinue()) {
                    accepted.countDown();
                }
            }
        });
        window.getContentPane().removeAll();
        window.add(panel, BorderLayout.CENTER);
        window.add(next, BorderLayout.SOUTH);
        window.setTitle(panel.getTitle());
        window.validate();
        window.repaint();
        window.setVisible(true);
        panel.panelIsDisplayed();
        accepted.await();
    }
}
