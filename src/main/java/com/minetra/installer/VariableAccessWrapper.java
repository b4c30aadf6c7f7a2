package com.minetra.installer;

import com.zerog.ia.api.pub.InstallerProxy;

/**
 * Adapts InstallerProxy variables to MinetraVariableListIf. get returns null for an unset variable,
 * otherwise the value's toString.
 */
final class VariableAccessWrapper implements MinetraVariableListIf {
    private final InstallerProxy ip;

    VariableAccessWrapper(InstallerProxy ip) {
        this.ip = ip;
    }

    @Override
    public String get(String varName) {
        Object value = ip.getVariable(varName);
        if (value == null)
            return null;
        else
            return value.toString();
    }

    @Override
    public void put(String varName, String value) {
        ip.setVariable(varName, value);
    }
}
