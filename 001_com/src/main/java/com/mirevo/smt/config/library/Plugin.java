/*
 * Describes one plugin entry of a library: its class id, a type taken from its XML element name,
 * and a localized name and description. Instances and property lists are obtained through the
 * owning Library, which resolves the class and the configuration file from the id.
 */
package com.mirevo.smt.config.library;

import com.mirevo.smt.config.library.property.PropertyList;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.w3c.dom.Element;

public class Plugin {

    private Library library;
    private String name;
    private String description;
    private String id;
    private String type;

    Plugin(Library pLibrary, Element pXml, ClassLoader pResourceLoader, Locale pLocale) {
        library = pLibrary;
        initialize(pXml, pResourceLoader, pLocale);
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Each call has the library create a new instance.
     */
    public PluginInstance getInstance() {
        return library.getPluginInstance(this);
    }

    public Library getLibrary() {
        return library;
    }

    public String getName() {
        return name;
    }

    /**
     * Produces the libraryId/pluginId form that LibraryManager.findPlugin() splits at the first
     * slash.
     */
    public String getPath() {
        return library.getId() + "/" + id;
    }

    public String getType() {
        return type;
    }

    protected void initialize(Element pPd, ClassLoader pResourceLoader, Locale pLocale) {

        id = pPd.getAttribute("id");
        type = pPd.getNodeName();

        // With a loader, text comes from a bundle named by the id with dots as slashes (a.b.C
        // becomes a/b/C); without one, from the element's Locale children. Missing text only logs
        // a message and leaves name and description null.
        if (pResourceLoader != null) {

            try {

                ResourceBundle wRb = ResourceBundle.getBundle(id.replace('.', '/'), pLocale, pResourceLoader);
                name = wRb.getString(".name");
                description = wRb.getString(".description");

            } catch (MissingResourceException pEx) {

                System.err.println("- No locale information found for plugin: '" + id + "'");
            }

        } else {

            Properties wLi = LibraryManager.collectInformationForLocale(pPd, pLocale);
            if (wLi != null) {

                name = wLi.getProperty("Name");
                description = wLi.getProperty("Description");

            } else {

                System.err.println("- No locale information found for plugin: '" + id + "'");
            }

        }

    }

    PropertyList<?> loadProperties() {
        return library.loadPluginProperties(this);
    }

    void saveProperties(PropertyList<?> propertyList) {
        library.savePluginProperties(this, propertyList);
    }

    @Override
    public String toString() {
        return name;
    }
}
