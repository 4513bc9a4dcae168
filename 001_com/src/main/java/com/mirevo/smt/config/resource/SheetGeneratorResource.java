/*
 * Sheet source backed by a generator plugin. The plugin is looked up by path, its SheetGenerator
 * instance is created on first use and then reused, getSheet asks it to generate a sheet, and
 * commit saves that instance's properties. Equality and hashing use the plugin path, the same text
 * SheetResource.toString stores. commit does nothing until getResource or getSheet has created the
 * instance.
 */
package com.mirevo.smt.config.resource;

import com.mirevo.smt.SheetMusicTeacher;
import com.mirevo.smt.config.library.Plugin;
import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.generator.SheetGenerator;
import com.mirevo.smt.generator.SheetGeneratorException;

public class SheetGeneratorResource extends SheetResource<SheetGenerator> {

    /**
     * Package-private so that SheetResource.toString can read the plugin path.
     */
    final Plugin plugin;
    private SheetGenerator generator;

    public SheetGeneratorResource(SheetMusicTeacher pApplication, String pPluginPath) {
        // The path is resolved through the application's library manager at construction.
        this(pApplication.getLibraryManager().findPlugin(pPluginPath));
    }

    public SheetGeneratorResource(Plugin pPlugin) {
        plugin = pPlugin;
    }

    // Instantiated on first use, so that it reads the properties the previous resource committed.
    @Override
    public SheetGenerator getResource() {
        if (generator == null) {
            generator = (SheetGenerator) plugin.getInstance();
        }
        return generator;
    }

    @Override
    public Sheet getSheet() {
        try {

            return getResource().generate();

        } catch (IllegalArgumentException pEx) {

            // Only IllegalArgumentException is wrapped, as SheetGeneratorException carrying its
            // message; other runtime exceptions from generate pass through unchanged.
            throw new SheetGeneratorException(this, pEx.getMessage(), pEx);
        }
    }

    @Override
    public void commit() {
        // Nothing to save if the generator was never instantiated.
        if (generator != null) {
            generator.saveProperties();
        }
    }

    @Override
    public boolean equals(Object pObject) {
        return pObject instanceof SheetGeneratorResource
                && plugin.getPath().equals(((SheetGeneratorResource) pObject).plugin.getPath());
    }

    @Override
    public int hashCode() {
        return plugin.getPath().hashCode();
    }

    @Override
    public String toString() {
        return plugin.getName();
    }

}
