/*
 * Installer panel that asks for the superuser password twice. setupUI builds the prompt and two
 * masked fields once, and panelIsDisplayed puts the cursor in the first field. okToContinue lets
 * the user go on only when the password has at least three characters and both entries match, and
 * then stores it in MINETRA_SUPERUSER_PASSWD.
 */
package com.minetra.installer;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

@SuppressWarnings("serial")
public class SuperUserPasswordPanel extends CustomCodePanel {

    protected static final int PASSWORD_MIN_CHARS = 3;
    protected static final String SUPPLY_PASSWORD = "<html>You must supply a superuser password of at least " + PASSWORD_MIN_CHARS + " characters</html>";
    protected static final String PASSWORDS_UNEQUAL = "Passwords do not match. Please try again";

    /**
     * Keeps repeated setupUI calls from adding a second set of fields.
     */
    private boolean setupDone;
    private JPasswordField password1;
    private JPasswordField password2;

    public SuperUserPasswordPanel() {
        super();
    }

    @Override
    public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
        if (!setupDone) {
            JLabel label = new JLabel(SUPPLY_PASSWORD);
            password1 = new JPasswordField("", 10);
            password1.setEchoChar('*');
            password2 = new JPasswordField("", 10);
            password2.setEchoChar('*');
            JPanel main = new JPanel();
            main.setOpaque(false);
            RowGroupLayouter layouter = new RowGroupLayouter(main);
            layouter.row(label);
            layouter.row(new JLabel("Superuser password"), password1);
            layouter.row(new JLabel("Superuser password (repeat)"), password2);
            layouter.build();

            add(main);
            validate();
            setupDone = true;
        }
        return true;
    }


    @Override
    public void panelIsDisplayed() {
        super.panelIsDisplayed();
        // Relies on setupUI having run first, since password1 is created there.
        password1.requestFocusInWindow();
    }

    @Override
    public boolean okToContinue() {
        String superuserPassword = new String(password1.getPassword());
        // The length check runs first, so "ab" is rejected with the supply message even when both
        // entries match, while "abc" passes on to the comparison.
        if (superuserPassword.length() < PASSWORD_MIN_CHARS) {
            MinetraInstallUtils.showError(this, SUPPLY_PASSWORD);
            return false;
        }
        String passwordConfirm = new String(password2.getPassword());
        // Compares the two entries as strings built from the fields' character arrays.
        if (!superuserPassword.equals(passwordConfirm)) {
            MinetraInstallUtils.showError(this, PASSWORDS_UNEQUAL);
            return false;
        }
        InstallerConstant.MINETRA_SUPERUSER_PASSWD.set(customCodePanelProxy, superuserPassword);
        return true;
    }

    @Override
    public String getTitle() {
        return "Superuser password (Remember!)";
    }

}
