/*
 * Sheet source backed by a file. The path is made absolute once in the constructor, the sheet is
 * loaded again from it on every getSheet call, and equality and hashing follow that absolute path.
 * commit has nothing to write.
 */
package com.mirevo.smt.config.resource;

import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.util.FileHelper;

import java.io.File;

public class SheetFileResource extends SheetResource<File> {

    private final File file;

    public SheetFileResource(File pFile) {
        file = pFile.getAbsoluteFile();
    }

    @Override
    public File getResource() {
        return file;
    }

    @Override
    public Sheet getSheet() {
        try {

            return (Sheet) FileHelper.loadFile(file, FileHelper.FileType.MODEL);

        } catch (Exception pEx) {

            // Any loading failure, including a loaded object that is not a Sheet, is rethrown as
            // SheetResourceException naming this resource.
            throw new SheetResourceException(this, pEx.toString(), pEx);
        }
    }

    @Override
    public void commit() {
    }

    @Override
    public boolean equals(Object pObject) {
        return pObject instanceof SheetFileResource && file.equals(((SheetFileResource) pObject).file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        // Shows only the file name, so two resources in different folders can look alike.
        return file.getName();
    }

}
