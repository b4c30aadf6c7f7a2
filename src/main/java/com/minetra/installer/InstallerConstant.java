/*
 * Names the installer variables shared by the panels and actions. Each constant has get and set
 * accessors over either the installer's VariableAccess or a MinetraVariableListIf, always keyed by
 * the constant's name(). The VariableAccess getters turn the stored object into a String with
 * toString. get without a default returns "" for an unset VariableAccess variable, while get with
 * a default returns that default. setDefault writes only when the current value is null or empty.
 * The accessors do not use the description strings.
 */
package com.minetra.installer;

import com.zerog.ia.api.pub.VariableAccess;

/**
 * Shared constant object for the xDB Installer.
 *
 */
public enum InstallerConstant {

    /**
     * Holds "yes" or "no"; AdvancedQuestionPanel writes it, and it is read to decide whether to
     * skip the advanced panels.
     */
    USER_ADVANCED_SETUP("Advanced Setup toggle"),
    USER_INSTALL_DIR("Installation directory"),
    MINETRA_DATABASE_PATH("xDB database path"),
    MINETRA_FEDERATION("xDB federaton location"),
    MINETRA_SERVER_PORT("xDB server port"),
    MINETRA_WEBSERVER_PORT("xDB web server port (empty for not running)"),
    MINETRA_WEBSERVER_NO_WEBADMIN("Set to 'true' to disable the web admin application"),
    MINETRA_LOGDIR("xDB federation log/journal directory"),
    MINETRA_PAGESIZE("xDB server page size"),
    JAVA_HOME("Java home directory"),
    MINETRA_SERVER_MIN_MEMORY("xDB server minimum memory (-Xms)"),
    MINETRA_SERVER_MAX_MEMORY("xDB server maximum memory (-Xmx)"),
    MINETRA_OPTS("xDB additional Java VM options"),
    MINETRA_LICENSEKEY("xDB license key"),
    MINETRA_SERVER_CACHEPAGES("xDB server cache pages"),
    MINETRA_SERVER_ADDRESS("xDB server listen address, '*' to accept all connections, 'localhost' to only accept local connections"),
    MINETRA_WEBSERVER_ADDRESS("xDB webserver listen address, '*' to accept all connections, 'localhost' to only accept local connections"),
    MINETRA_SUPERUSER_PASSWD("xDB superuser password"),
    /**
     * Set to "true" by ReadCurrentSettings when the existing settings point at a federation file
     * that exists.
     */
    MINETRA_UPGRADE("true if upgrading an installation"),
    MINETRA_MAX_MEMORY("maximum memory for client processes started on the command line (-Xmx)"),
    MINETRA_MIN_MEMORY("minimum memory for client processes started on the command line (-Xms)"),
    MINETRA_CACHEPAGES("cache pages for client processes"),
    ;

    private String description;

    InstallerConstant(String description) {
        this.description = description;
    }

    public void set(VariableAccess varAcc, String value) {
        varAcc.setVariable(name(), value);
    }

    public void set(MinetraVariableListIf varAcc, String value) {
        varAcc.put(name(), value);
    }

    public String get(VariableAccess varAcc) {
        Object value = varAcc.getVariable(name());
        // An unset variable becomes "" rather than null, so callers can compare it with equals
        // without a null check.
        return value != null ? value.toString() : "";
    }

    public String get(MinetraVariableListIf varAcc) {
        // Returns the list's value unchanged, so a caller may receive null here, unlike with the
        // VariableAccess form.
        return varAcc.get(name());
    }

    public String get(VariableAccess varAcc, String def) {
        Object var = varAcc.getVariable(name());
        if (var == null) {
            return def;
        }
        return var.toString();
    }

    public String get(MinetraVariableListIf varAcc, String def) {
        String var = varAcc.get(name());
        if (var == null) {
            return def;
        }
        return var.toString();
    }

    public void setDefault(MinetraVariableListIf ip, String value) {
        // An empty string counts as unset here, whereas in get with a default only null falls back
        // to the default.
        if (ip.get(name()) == null || "".equals(ip.get(name()))) {
            ip.put(name(), value);
        }
    }

    String getDescription() {
        return description;
    }
}
