/*
 * Loads each generator of the smt library through LibraryManager and checks the sheets it makes,
 * then checks how libraries are found in jars and in the user's library cache. The in-process
 * tests set properties with set() and generate through generate(), which also checks labels,
 * title, clefs and tempo; they then count beats per staff. The jar tests build jars in temporary
 * folders and start a second JVM through run(), with every class path entry that holds library.xml
 * removed. The nested main classes therefore see libraries only in those jars, and the test checks
 * the line they print.
 */
package com.mirevo.smt.plugin.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mirevo.smt.config.ChordStyle;
import com.mirevo.smt.config.library.LibraryManager;
import com.mirevo.smt.config.library.Plugin;
import com.mirevo.smt.config.library.property.Property;
import com.mirevo.smt.config.library.property.PropertyList;
import com.mirevo.smt.core.model.Accidental;
import com.mirevo.smt.core.model.Beat;
import com.mirevo.smt.core.model.Chord;
import com.mirevo.smt.core.model.Clef;
import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.core.model.NoteBeat;
import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.core.model.Tempo;
import com.mirevo.smt.generator.AbstractSheetGenerator;
import com.mirevo.smt.generator.SheetGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kjui.locale.LocaleAssistant;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each generator of the "smt" library, found by LibraryManager through library.xml and made by class name,
 * makes the sheet its properties ask for.
 */
class SmtLibraryTest {

    @TempDir
    File userFolder;
    @TempDir
    File pluginFolder;

    /**
     * A new manager is built per call over this test's own temporary folders, and the plug-in
     * found by id is instantiated as a generator.
     */
    private SheetGenerator generator(String pClass) {
        LibraryManager wManager = new LibraryManager(userFolder, pluginFolder);
        return (SheetGenerator) wManager.findPlugin("smt/com.mirevo.smt.plugin.generator." + pClass).getInstance();
    }

    /**
     * Looks up pName in pList, which must be a PropertyList, and sets its value through a raw
     * cast, so callers need not match the property's type parameter; SheetResourceTest uses this
     * too.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void set(Property<?> pList, String pName, Object pValue) {
        ((Property) ((PropertyList<?>) pList).getProperty(pName)).setValue(pValue);
    }

    // Every property and sub-property has a label where PropertiesPanel looks for it.
    private static void assertLabels(ResourceBundle pLabels, PropertyList<?> pProperties) {
        // getString throws for a missing key and the assert fails on an empty one, so each
        // property at every nesting depth needs real label text.
        for (Property<?> wProperty : pProperties) {
            assertFalse(pLabels.getString(wProperty.getName()).isEmpty());
            if (wProperty instanceof PropertyList) {
                assertLabels(pLabels, (PropertyList<?>) wProperty);
            }
        }
    }

    private static Sheet generate(SheetGenerator pGenerator, int pTempo, Clef... pClefs) {
        assertLabels(LocaleAssistant.getLanguageResourcesFor(pGenerator, AbstractSheetGenerator.class), pGenerator.getProperties());
        Sheet wSheet = pGenerator.generate();
        assertNotNull(pGenerator.getPlugin().getName());
        // The sheet title must be the plug-in name, which must itself be set.
        assertEquals(pGenerator.getPlugin().getName(), wSheet.getTitle());
        assertEquals(pClefs.length, wSheet.getStaffs().size());
        for (int i = 0; i < pClefs.length; i++) {
            // Staff i must contain the clef pClefs[i], so pClefs has to list the clefs in staff
            // order.
            assertTrue(wSheet.getStaff(i).getElements().contains(pClefs[i]));
        }
        // Only the first Tempo element of the first staff is checked; get() fails the test if that
        // staff has none.
        Tempo wTempo = (Tempo) wSheet.getStaff(0).getElements().stream().filter(Tempo.class::isInstance).findFirst().get();
        assertEquals(pTempo, wTempo.getValue());
        return wSheet;
    }

    private static List<?> beats(Sheet pSheet, int pStaff) {
        // Clefs, tempo and any other non-Beat elements are filtered out, so the list size is the
        // staff's number of beats.
        return pSheet.getStaff(pStaff).getElements().stream().filter(Beat.class::isInstance).toList();
    }

    @Test
    void singleNoteGenerator() {
        SheetGenerator wGenerator = generator("SingleNoteTrebleBassClefSheetGenerator");
        set(wGenerator.getProperties(), "abstractTempo", 90);
        set(wGenerator.getProperties(), "abstractBeatCount", 10);
        set(wGenerator.getProperties(), "abstractUseSemitones", true);
        Sheet wSheet = generate(wGenerator, 90, Clef.TREBLE, Clef.BASS);
        // The beat count applies to each staff: 10 beats on the treble staff and 10 on the bass
        // staff.
        assertEquals(10, beats(wSheet, 0).size());
        assertEquals(10, beats(wSheet, 1).size());

        // Lowest and highest note the same, no semitones: that note throughout.
        set(wGenerator.getProperties(), "abstractUseSemitones", false);
        set(wGenerator.getProperties(), "abstractLowestNote", new Note('E', 4));
        set(wGenerator.getProperties(), "abstractHighestNote", new Note('E', 4));
        // With a range of a single pitch, generate must still finish; the preemptive timeout stops
        // it after ten seconds and fails the test instead of hanging the run.
        Sheet wOnePitch = assertTimeoutPreemptively(Duration.ofSeconds(10), wGenerator::generate);
        assertEquals(10, beats(wOnePitch, 0).size());
        for (Object wBeat : beats(wOnePitch, 0)) {
            // Notes are compared by pitch only, so their lengths and other attributes play no
            // part.
            assertEquals(new Note('E', 4).getPitch(), ((NoteBeat) wBeat).getNote(0).getPitch());
        }
    }

    @Test
    void rythmGenerator() {
        SheetGenerator wGenerator = generator("RythmSheetGenerator");
        set(wGenerator.getProperties(), "abstractTempo", 100);
        set(wGenerator.getProperties(), "abstractBeatCount", 40);
        set(wGenerator.getProperties(), "abstractUseSemitones", true);
        Sheet wSheet = generate(wGenerator, 100, Clef.TREBLE, Clef.BASS);
        assertEquals(40, beats(wSheet, 0).size());
        assertEquals(40, beats(wSheet, 1).size());
    }

    @Test
    void scalesGenerator() {
        // Unlike the single-note and rhythm generators, this generator's properties carry no
        // "abstract" prefix.
        SheetGenerator wGenerator = generator("ScalesSheetGenerator");
        set(wGenerator.getProperties(), "tempo", 80);
        set(wGenerator.getProperties(), "scaleCount", 2);
        set(wGenerator.getProperties(), "semitones", true);
        set(wGenerator.getProperties().getProperty("clefs"), "treble", false);
        set(wGenerator.getProperties().getProperty("direction"), "descending", true);
        // With treble deselected the sheet has a single staff, the bass one, at index 0.
        Sheet wSheet = generate(wGenerator, 80, Clef.BASS);
        // A scale count of 2 must give 2 * 16 = 32 beats on that staff.
        assertEquals(2 * 16, beats(wSheet, 0).size());
    }

    @Test
    void chordGenerator() {
        SheetGenerator wGenerator = generator("ChordGenerator");
        set(wGenerator.getProperties(), "tempo", 60);
        set(wGenerator.getProperties(), "measures", 3);
        Sheet wSheet = generate(wGenerator, 60, Clef.TREBLE, Clef.BASS);
        // With one hand, 3 measures give 3 beats on the treble staff and 3 Chord elements on the
        // bass staff.
        assertEquals(3, beats(wSheet, 0).size());
        assertEquals(3, beats(wSheet, 1).stream().filter(Chord.class::isInstance).count());

        // Two-handed: the treble staff plays each chord an octave higher; with semitones some roots are sharp.
        set(wGenerator.getProperties(), "measures", 40);
        set(wGenerator.getProperties(), "twoHanded", true);
        set(wGenerator.getProperties(), "semitones", true);
        Sheet wTwoHanded = generate(wGenerator, 60, Clef.TREBLE, Clef.BASS);
        List<?> wRight = beats(wTwoHanded, 0);
        List<?> wLeft = beats(wTwoHanded, 1);
        assertEquals(40, wRight.size());
        boolean wSharp = false;
        // Staffs are paired beat by beat, so the i-th chord of each hand belongs to the same
        // measure.
        for (int i = 0; i < wLeft.size(); i++) {
            Chord wLower = (Chord) wLeft.get(i);
            Chord wUpper = (Chord) wRight.get(i);
            assertEquals(wLower.getType(), wUpper.getType());
            // toIndex rises by 12 per octave, so the upper root must be exactly 12 above the lower
            // one and carry the same chord type.
            assertEquals(wLower.getRoot().toIndex() + 12, wUpper.getRoot().toIndex());
            wSharp |= wLower.getRoot().getAccidental() == Accidental.SHARP;
            // The chord symbol above the staff names the root with its accidental.
            assertTrue(ChordStyle.STANDARD.getChordName(wLower).startsWith(wLower.getRoot().toString(false)));
        }
        // The loop ORs in every measure, so one sharp root in any of the 40 measures is enough.
        assertTrue(wSharp);
    }

    /**
     * The library as a jar in the bundled plug-in folder, run in a JVM whose class path holds no library.xml:
     * library.xml, the bundles and the generator classes come from the jar.
     */
    @Test
    void jarLibrary() throws Exception {
        // Finds the class path entry that holds library.xml, which holds the compiled library, and
        // copies every regular file under it into smt.jar in the plug-in folder.
        Path wClasses = Stream.of(System.getProperty("java.class.path").split(File.pathSeparator)).map(Path::of)
                .filter(p -> Files.exists(p.resolve("library.xml"))).findFirst().get();
        try (JarOutputStream wJar = new JarOutputStream(new FileOutputStream(new File(pluginFolder, "smt.jar")));
             Stream<Path> wFiles = Files.walk(wClasses)) {
            for (Path wFile : (Iterable<Path>) wFiles.filter(Files::isRegularFile)::iterator) {
                // Jar entry names use "/" on every platform, hence the separator is replaced.
                wJar.putNextEntry(new JarEntry(wClasses.relativize(wFile).toString().replace(File.separatorChar, '/')));
                Files.copy(wFile, wJar);
            }
        }
        // The child JVM drops that class path entry, so the library it prints can only come from
        // smt.jar.
        String wOutput = run(JarLibrary.class);
        // The Chords plug-in must make two staffs, and its library's file must be the jar.
        assertTrue(wOutput.contains("Chords: 2 staffs from smt.jar"), wOutput);
    }

    /** A jar that is no library is passed over; a library whose definition has no Locales is listed. */
    @Test
    void jarsThatAreNoLibraryOrHaveNoLocales() throws Exception {
        // A jar without library.xml must be skipped without breaking the listing.
        jar(new File(pluginFolder, "notes.jar"), "notes.txt", "no library");
        extraLibrary(new File(pluginFolder, "extra.jar"));
        String wOutput = run(Libraries.class);
        // Only extra is listed; with no Locales in library.xml, its name "Extra" comes from the
        // .name key of extra.properties.
        assertTrue(wOutput.contains("Libraries: [extra Extra extra.jar]"), wOutput);
    }

    /**
     * A library jar in the user's library folder is taken from the library cache there while the jar is not newer
     * than the cache, and from the jar, in place of the cached definition, once it is.
     */
    @Test
    void libraryCache() throws Exception {
        File wJar = new File(userFolder, "extra.jar");
        extraLibrary(wJar);
        File wCache = new File(userFolder, "libraries.xml");
        // A cache entry for extra.jar that names the library "Extra 0.9", so the printed name
        // tells whether the cache or the jar was read.
        Files.writeString(wCache.toPath(), "<Libraries><Library file=\"extra.jar\" id=\"extra\" version=\"0.9\">"
                + "<Locales/><Plugins/><Locale language=\"\" country=\"\" variant=\"\"><Name>Extra 0.9</Name></Locale>"
                + "</Library></Libraries>");
        // The jar is made a minute older than the cache, so the cached definition is used.
        assertTrue(wJar.setLastModified(wCache.lastModified() - 60000));
        String wOutput = run(Libraries.class);
        assertTrue(wOutput.contains("Libraries: [extra Extra 0.9 extra.jar]"), wOutput);

        // The jar is made a minute newer than the cache, so the manager reads the jar again and
        // lists the name from its bundle.
        assertTrue(wJar.setLastModified(wCache.lastModified() + 60000));
        wOutput = run(Libraries.class);
        assertTrue(wOutput.contains("Libraries: [extra Extra extra.jar]"), wOutput);
    }

    /** Writes a jar of the given entries, each a name and its text. */
    private static void jar(File pFile, String... pEntries) throws IOException {
        try (JarOutputStream wJar = new JarOutputStream(new FileOutputStream(pFile))) {
            // pEntries alternates name and text, so it must have an even length; i steps by 2.
            for (int i = 0; i < pEntries.length; i += 2) {
                wJar.putNextEntry(new JarEntry(pEntries[i]));
                wJar.write(pEntries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The library "extra" as a jar, without plug-ins; its definition has no Locales. */
    private static void extraLibrary(File pFile) throws IOException {
        // A library.xml with an id, a version and no plug-ins, plus a bundle whose .name value
        // "Extra" is what the tests look for.
        jar(pFile, "library.xml", "<Library id=\"extra\" version=\"1.0\"><Plugins/></Library>", "extra.properties",
                ".name=Extra\n.description=No plug-ins\n.author=Author\n.email=author@example.org\n.website=example.org\n");
    }

    /**
     * Runs pMain with the user and the plug-in folder in a JVM whose class path holds no library.xml, so that a
     * library comes only from its jar, and returns its output.
     */
    private String run(Class<?> pMain) throws Exception {
        // Every entry that holds library.xml is removed, so the child cannot load the library from
        // the test classes.
        List<String> wClassPath = Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(p -> !Files.exists(Path.of(p, "library.xml"))).collect(Collectors.toList());
        // Runs the java binary of this JVM's home with pMain, passing the user folder and the
        // plug-in folder as its two arguments; stderr is merged into the output.
        Process wJava = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                String.join(File.pathSeparator, wClassPath), pMain.getName(), userFolder.toString(),
                pluginFolder.toString()).redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot stall the child.
        String wOutput = new String(wJava.getInputStream().readAllBytes());
        // A non-zero exit fails the test with the output, which holds the child's stack trace if
        // its main threw.
        assertEquals(0, wJava.waitFor(), wOutput);
        return wOutput;
    }

    /** Runs in the JVM of {@link #jarLibrary()}. */
    static class JarLibrary {

        public static void main(String[] pArgs) {
            LibraryManager wManager = new LibraryManager(new File(pArgs[0]), new File(pArgs[1]));
            // Takes the first library the manager lists, the only one placed in the plug-in folder
            // here, and generates a sheet with each of its plug-ins.
            for (Plugin wPlugin : wManager.getLibraries().get(0).getPlugins()) {
                SheetGenerator wGenerator = (SheetGenerator) wPlugin.getInstance();
                System.out.println(wPlugin.getName() + ": " + wGenerator.generate().getStaffs().size() + " staffs from "
                        + wPlugin.getLibrary().getFile().getName());
            }
        }

    }

    /** Runs in the JVM of {@link #jarsThatAreNoLibraryOrHaveNoLocales()} and {@link #libraryCache()}. */
    static class Libraries {

        public static void main(String[] pArgs) {
            LibraryManager wManager = new LibraryManager(new File(pArgs[0]), new File(pArgs[1]));
            // Prints the id, name and file name of each library found, in the order the manager
            // returns them.
            System.out.println("Libraries: " + wManager.getLibraries().stream()
                    .map(l -> l.getId() + " " + l.getName() + " " + l.getFile().getName()).collect(Collectors.toList()));
        }

    }

}
