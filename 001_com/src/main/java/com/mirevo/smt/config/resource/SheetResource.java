/*
 * Abstraction over where a sheet comes from, with getResource, getSheet and commit implemented by
 * each source. Two static helpers convert a resource to and from the single string kept in the
 * recently used list.
 */
package com.mirevo.smt.config.resource;

import com.mirevo.smt.SheetMusicTeacher;
import com.mirevo.smt.core.model.Sheet;

import java.io.File;
import java.net.URI;

public abstract class SheetResource<T> {

    private static final String FILE_SCHEME = "file:";

    public abstract T getResource();

    public abstract Sheet getSheet();

    public abstract void commit();

    // A recently used entry is either a sheet file URI or a plugin path ("library id/plugin id").
    public static SheetResource<?> toSheetResource(SheetMusicTeacher pApplication, String pSheetResource) {
        // The "file:" prefix selects a file resource; any other text is taken as a plugin path.
        if (pSheetResource.startsWith(FILE_SCHEME)) {
            return new SheetFileResource(new File(URI.create(pSheetResource)));
        }
        return new SheetGeneratorResource(pApplication, pSheetResource);
    }

    public static String toString(SheetResource<?> pSheetResource) {
        if (pSheetResource instanceof SheetFileResource) {
            // The absolute file URI starts with "file:", so toSheetResource reads it back as a
            // file resource.
            return ((SheetFileResource) pSheetResource).getResource().toURI().toString();
        }
        // Any other resource is cast to SheetGeneratorResource; another subclass would throw
        // ClassCastException here.
        return ((SheetGeneratorResource) pSheetResource).plugin.getPath();
    }

}
