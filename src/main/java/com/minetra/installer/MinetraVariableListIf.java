package com.minetra.installer;

/**
 * A list of variables used for an installation.
 */
public interface MinetraVariableListIf {
	/**
	 * Returns the stored value for name.
	 */
	public String get(String name);
	public void put(String name, String value);
}
