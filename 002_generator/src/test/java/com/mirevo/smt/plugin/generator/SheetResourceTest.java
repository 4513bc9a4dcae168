/*
 * Tests SheetGeneratorResource and SheetFileResource against the bundled smt generators. An empty
 * selection must fail with an error whose message is a key of the generator's language bundle.
 * Committed property values must be read back by a fresh LibraryManager over the same user folder.
 * A missing file must fail with a resource error. Each test gets new temporary folders, and
 * resource() builds a new manager on each call, so values carry over only through what commit
 * writes.
 */
package com.mirevo.smt.plugin.generator;

import static com.mirevo.smt.plugin.generator.SmtLibraryTest.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.smt.config.library.LibraryManager;
import com.mirevo.smt.config.library.property.Property;
import com.mirevo.smt.config.library.property.PropertyList;
import com.mirevo.smt.config.library.property.StatePropertyList;
import com.mirevo.smt.config.resource.SheetFileResource;
import com.mirevo.smt.config.resource.SheetGeneratorResource;
import com.mirevo.smt.config.resource.SheetResourceException;
import com.mirevo.smt.core.model.Chord;
import com.mirevo.smt.core.model.Duration;
import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.generator.SheetGeneratorException;

import java.io.File;
import java.util.List;

import kjui.locale.LocaleAssistant;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sheet resources of the "smt" generators as the application uses them: errors for the main window,
 * properties kept across starts, the recently used list of settings.xml.
 */
class SheetResourceTest {

    /**
     * A plug-in id is the library id, a slash and the generator's qualified class name; callers
     * append the simple class name.
     */
    private static final String PATH = "smt/com.mirevo.smt.plugin.generator.";

    @TempDir
    File userFolder;
    @TempDir
    File pluginFolder;

    /**
     * Each call constructs its own LibraryManager over this test's folders, so a resource sees
     * earlier changes only if they were committed.
     */
    private SheetGeneratorResource resource(String pClass) {
        return new SheetGeneratorResource(new LibraryManager(userFolder, pluginFolder).findPlugin(PATH + pClass));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    void emptySelectionIsAGeneratorErrorWithAKeyOfItsBundle() {
        // Pairs of generator class and selection property; clearing every entry of any one of
        // these lists must make generation fail.
        String[][] wSelections = {{"ChordGenerator", "roots"}, {"ChordGenerator", "chordTypes"},
                {"ScalesSheetGenerator", "clefs"}, {"ScalesSheetGenerator", "scales"},
                {"ScalesSheetGenerator", "direction"}};
        for (String[] wSelection : wSelections) {
            SheetGeneratorResource wResource = resource(wSelection[0]);
            for (Property wEntry : (PropertyList<?>) wResource.getResource().getProperties().getProperty(wSelection[1])) {
                // This deselects every entry of that one list; the other lists keep their
                // defaults, so only this selection is empty.
                wEntry.setValue(false);
            }
            SheetGeneratorException wEx = assertThrows(SheetGeneratorException.class, wResource::getSheet);
            // The exception carries the resource it came from, which is what the bundle lookup
            // below starts from.
            assertSame(wResource, wEx.getSheetResource());
            // As MainDialog.newSheet reads it.
            String wText = LocaleAssistant.getLanguageResourcesFor(wEx.getSheetResource().getResource()).getString(wEx.getMessage());
            // The message must be a key beginning with "error." that resolves to non-empty text;
            // getString throws if the key is missing from the bundle.
            assertTrue(wEx.getMessage().startsWith("error.") && !wText.isEmpty(), wEx.getMessage());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void committedPropertiesComeBackInANewLibraryManager() {
        SheetGeneratorResource wChords = resource("ChordGenerator");
        set(wChords.getResource().getProperties(), "measures", 5);
        set(wChords.getResource().getProperties().getProperty("chordTypes"), "MINOR", false);
        // commit stores the changed properties under userFolder; without it the next manager would
        // read defaults.
        wChords.commit();
        SheetGeneratorResource wNotes = resource("SingleNoteTrebleBassClefSheetGenerator");
        set(wNotes.getResource().getProperties(), "abstractLowestNote", new Note('E', 2));
        wNotes.commit();

        PropertyList<?> wChordProperties = resource("ChordGenerator").getResource().getProperties();
        assertEquals(5, wChordProperties.get("measures"));
        List<Chord.Type> wTypes = ((StatePropertyList<Chord.Type>) wChordProperties.getProperty("chordTypes")).getSelectedProperties();
        // Every chord type except MINOR stays selected, so one fewer than the enum holds.
        assertEquals(Chord.Type.values().length - 1, wTypes.size());
        assertFalse(wTypes.contains(Chord.Type.MINOR));
        PropertyList<?> wNoteProperties = resource("SingleNoteTrebleBassClefSheetGenerator").getResource().getProperties();
        assertEquals(new Note('E', 2), wNoteProperties.get("abstractLowestNote"));
        // Loading the stored values must leave the declared type of an untouched property as it
        // was.
        assertEquals(Duration.class, wNoteProperties.getProperty("abstractNoteLength").getType());
    }

    @Test
    void missingSheetFileIsAResourceError() {
        // The file is never created, so getSheet fails and the exception must point back to this
        // resource.
        SheetFileResource wMissing = new SheetFileResource(new File(userFolder, "missing.smt"));
        assertSame(wMissing, assertThrows(SheetResourceException.class, wMissing::getSheet).getSheetResource());
    }

}
