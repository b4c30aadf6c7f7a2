/*
 * Stand-in for InstallAnywhere's public API (com.zerog.ia.api.pub), which no registry serves.
 * Only the members that the installer's custom code calls; StandInInstaller is the host.
 */
package com.zerog.ia.api.pub;

import java.util.Map;

/**
 * Handed to an action's install: the installer variables and the installer's services.
 */
public class InstallerProxy implements VariableAccess {
    private final Map<String, Object> variables;
    private final CustomError error = new CustomError();
    private final ReplayVariableService replay = new ReplayVariableService();

    public InstallerProxy(Map<String, Object> variables) {
        this.variables = variables;
    }

    public Object getVariable(String name) {
        return variables.get(name);
    }

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    /**
     * Returns the CustomError or the ReplayVariableService of this proxy, null for any other
     * class.
     */
    public Object getService(Class<?> service) {
        if (service == CustomError.class) {
            return error;
        }
        if (service == ReplayVariableService.class) {
            return replay;
        }
        return null;
    }
}
