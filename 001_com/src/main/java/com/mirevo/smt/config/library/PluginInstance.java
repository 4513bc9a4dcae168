/*
 * Base for a plugin's runtime object, tying it to its Plugin and to a merged property list.
 * initializePlugin stores the plugin, builds a fresh list filled by the subclass with defaults,
 * then overlays the saved values onto it. Both fields are null until initializePlugin runs, so
 * getPlugin, getProperties and saveProperties depend on it being called first. saveProperties
 * hands the whole merged list back to the plugin.
 */
package com.mirevo.smt.config.library;

import com.mirevo.smt.config.library.property.Property;
import com.mirevo.smt.config.library.property.PropertyList;

import java.util.Locale;

public abstract class PluginInstance {

    private Plugin plugin;
    private PropertyList<?> properties;

    public Plugin getPlugin() {
        return plugin;
    }

    public PropertyList<?> getProperties() {
        return properties;
    }

    public void initializePlugin(Plugin pPlugin, PropertyList<?> pProperties, Locale pLocale) {
        plugin = pPlugin;
        properties = new PropertyList<>("properties");
        // Defaults are added before the merge so that the subclass decides which properties exist;
        // saved entries whose names have no default are dropped, because the merge walks only the
        // defaults.
        initializeProperties(properties);
        applyProperties(properties, pProperties);
    }

    protected abstract void initializeProperties(PropertyList pProperties);

    public void saveProperties() {
        plugin.saveProperties(properties);
    }

    // Saved values replace the defaults of the properties that still exist.
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void applyProperties(PropertyList<?> pDefaults, PropertyList<?> pSaved) {
        for (Property wDefault : pDefaults) {
            Property<?> wSaved = pSaved.getProperty(wDefault.getName());
            // Nested lists are merged entry by entry rather than replaced, so a default added
            // inside a sublist keeps its value; if only one side is a list, a non-null saved value
            // replaces the default's value whole.
            if (wDefault instanceof PropertyList && wSaved instanceof PropertyList) {
                applyProperties((PropertyList<?>) wDefault, (PropertyList<?>) wSaved);
            } else if (wSaved != null) {
                wDefault.setValue(wSaved.getValue());
            }
        }
    }

}
