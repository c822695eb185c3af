/*
 * Holds one module entry of the tree: its class name, label, tooltip, help file name and an icon
 * loaded on first use.
 */
package core;

import javax.swing.ImageIcon;

public class ModuleTreeNode implements Globals {

	String simpleClassName;
	String iconFileName;
	String description;
	String toolTip;
	String helpFileName;
	/**
	 * Set after the first icon lookup, so a null result is kept as well and never looked up again.
	 */
	boolean resolved;
	ImageIcon icon;

	public ModuleTreeNode(String simpleClassName, String iconFileName, String description, String toolTip) {
		this.simpleClassName = simpleClassName;
		this.iconFileName = iconFileName;
		this.description = description;
		this.toolTip = toolTip;
		// Derived from the class name, e.g. "Adder" gives "Adder.html".
		this.helpFileName = simpleClassName + ".html";
		this.resolved = false;
		this.icon = null;
	}

	public String getSimpleClassName() {
		return simpleClassName;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public ImageIcon getIcon() {
		if (resolved) {
			return icon;
		}
		icon = AbstractGui.applicationGui.getImageIcon(iconFileName, true);
		resolved = true;
		return icon;
	}

	public String getDescription() {
		return description;
	}

	public String getToolTip() {
		return toolTip;
	}

	public String getHelpFileName() {
		return helpFileName;
	}

	/**
	 * The default tree renderer uses this text as the row label.
	 */
	@Override public String toString() {
		return description;
	}

}
