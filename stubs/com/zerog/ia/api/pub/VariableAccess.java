/*
 * Stand-in for InstallAnywhere's public API (com.zerog.ia.api.pub), which no registry serves.
 * Only the members that the installer's custom code calls; StandInInstaller is the host.
 */
package com.zerog.ia.api.pub;

/**
 * Access to the installer variables by name.
 */
public interface VariableAccess {

    /**
     * Returns the variable's value, or null when it is unset.
     */
    Object getVariable(String name);

    void setVariable(String name, Object value);
}
