/*
 * Panel for editing one plugin instance: setPlugin stores the instance, then builds editing fields
 * from that instance's property list.
 */
package com.mirevo.smt.ui;

import com.mirevo.smt.config.library.PluginInstance;
import com.mirevo.smt.ui.swing.PropertiesPanel;

public class PluginPropertiesPanel extends PropertiesPanel {

	private PluginInstance plugin;
	
	public PluginInstance getPlugin() {
		return plugin;
	}

	public void setPlugin(PluginInstance pPlugin) {
		plugin = pPlugin;
		createFields(pPlugin, pPlugin.getProperties());
	}

}
