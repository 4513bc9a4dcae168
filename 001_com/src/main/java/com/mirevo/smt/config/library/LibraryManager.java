/*
 * Discovers plugin libraries and keeps them as an unmodifiable list, together with the set of
 * locales they declare. The file-based constructor treats the first path as the main folder and
 * creates it and its config subfolder. It reads libraries.xml there as a cache if present, then
 * adds libraries found as library.xml on the class path and as jars in the main folder and each
 * further existing path. When a cache was read, a jar matching a cached entry is skipped unless it
 * was modified after the cache file; in that case the cached entry is dropped and the jar
 * reloaded. The Document constructor builds everything from a given cache document alone.
 */
package com.mirevo.smt.config.library;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import kjx.xml.XmlToolkit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LibraryManager {

    /**
     * Cache file in the main library folder; its modification time is what jars are compared
     * against.
     */
    static final String LIBRARIES_RESOURCE = "libraries.xml";
    private static final String CONFIGURATION_FOLDER = "config";
    private static final FileFilter JAR_FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pFile) {
            // Compares case-insensitively, so Tools.JAR is accepted as well.
            return pFile.getName().toLowerCase().endsWith(".jar");
        }
    };
    private File libraryFolder;
    /**
     * The config subfolder of the main folder, holding per-plugin property files; stays null when
     * built from a Document.
     */
    private File pluginConfigurationFolder;
    private List<Library> libraries;
    private List<Locale> locales;

    /**
     * At least one path is required; index 0 is the main folder, and the rest are scanned only for
     * jars.
     */
    public LibraryManager(File... pLibraryPath) {
        initialize(pLibraryPath);
        initializeLocales();
    }

    public LibraryManager(Document pLibraryCache) {
        List<Library> wLibraries = new ArrayList<>();
        initializeFromXml(pLibraryCache, wLibraries);
        libraries = Collections.unmodifiableList(wLibraries);
        initializeLocales();
    }

    protected void addOrUpdateLibrary(File pLibraryFile, boolean pValidateCache, List<Library> pLibraries) {
        // The condition reduces to: load unless a cache was read and the jar is a current cache
        // entry.
        if ((pValidateCache && !validateLibraryInCache(pLibraryFile)) || (!pValidateCache)) {
            try {
                // A jar that fails to load is reported on standard error and skipped, so one bad
                // file does not stop discovery.
                pLibraries.add(new Library(this, pLibraryFile, Locale.getDefault()));
            } catch (LibraryException pEx) {
                System.err.println("Not a valid library file: '" + pLibraryFile + "'");
                System.err.println("    " + pEx.toString());
            }
        } else {
            System.out.println("Library already in cache: '" + pLibraryFile + "'");
        }
    }

    /**
     * Merges the entries of Locale children that equal the root locale, pLocale's language, its
     * language plus country, or the full pLocale. Each match wraps the previous Properties as
     * defaults, so a later match wins on lookup: for de_DE with children '' then de, a Name under
     * de shadows one under ''. XML order decides, not specificity, and null is returned when
     * nothing matches.
     */
    static Properties collectInformationForLocale(Element pElement, Locale pLocale) {

        List<Locale> wLt = new ArrayList<>();
        for (int i = 0; i <= 3; i++) {

            Locale wLl = null;
            if (i == 0) { // Default Locale
                wLl = new Locale("");
            } else if (i == 1) { // Language portion of locale
                if (!pLocale.getLanguage().isEmpty()) {
                    wLl = new Locale(pLocale.getLanguage());
                }
            } else if (i == 2) { // Language and Country of locale
                if (!pLocale.getCountry().isEmpty()) {
                    wLl = new Locale(pLocale.getLanguage(), pLocale.getCountry());
                }
            } else if (i == 3) {
                // The full locale is added only when it has a variant; otherwise steps 1 and 2
                // already cover it.
                if (!pLocale.getVariant().isEmpty()) {
                    wLl = pLocale;
                }
            }

            if (wLl != null) {
                wLt.add(wLl);
            }
        }

        Iterator<Element> wIi = XmlToolkit.getElements(pElement);
        Properties wLi = null;
        while (wIi.hasNext()) {

            Element wLe = wIi.next();
            if (wLe.getNodeName().equals("Locale")) {

                Locale wLocale = new Locale(wLe.getAttribute("language"), wLe.getAttribute("country"), wLe
                        .getAttribute("variant"));
                for (Locale wCl : wLt) {

                    if (wLocale.equals(wCl)) {

                        wLi = new Properties(wLi);
                        Iterator<Element> wLei = XmlToolkit.getElements(wLe);

                        while (wLei.hasNext()) {
                            Element wIe = wLei.next();
                            wLi.put(wIe.getNodeName(), wIe.getTextContent());
                        }
                    }

                }
            }

        }

        return wLi;
    }

    /**
     * Expects libraryId/pluginId split at the first slash, so lib/a.b.C finds plugin a.b.C in
     * library lib. Every library with that id is searched in list order; with no slash or no match
     * it throws LibraryException.
     */
    public Plugin findPlugin(String pPluginPath) {

        int wSeparatorIndex = pPluginPath.indexOf('/');
        if (wSeparatorIndex != -1) {

            String wLibraryId = pPluginPath.substring(0, wSeparatorIndex);
            String wPluginId = pPluginPath.substring(wSeparatorIndex + 1);

            for (Library wLibrary : libraries) {

                if (wLibrary.getId().equals(wLibraryId)) {

                    for (Plugin wPlugin : wLibrary.getPlugins()) {

                        if (wPlugin.getId().equals(wPluginId)) {
                            return wPlugin;
                        }
                    }
                }
            }

            throw new LibraryException("Plugin not found: '" + pPluginPath + "'");

        } else {

            throw new LibraryException("Not a vaild plugin path: '" + pPluginPath + "'");
        }

    }

    public List<Library> getLibraries() {
        return libraries;
    }

    public File getLibraryFolder() {
        return libraryFolder;
    }

    public List<Locale> getLocales() {
        return locales;
    }

    public File getPluginConfigurationFolder() {
        return pluginConfigurationFolder;
    }

    /**
     * libraries points at the mutable working list during discovery, because
     * validateLibraryInCache() reads and removes cached entries through this field; it is wrapped
     * as unmodifiable only at the end.
     */
    protected void initialize(File[] pLibraryPath) {

        libraryFolder = pLibraryPath[0];
        if (!libraryFolder.exists()) {
            libraryFolder.mkdirs();
        }

        pluginConfigurationFolder = new File(libraryFolder, CONFIGURATION_FOLDER);
        if (!pluginConfigurationFolder.exists()) {
            pluginConfigurationFolder.mkdirs();
        }

        List<Library> wLibraries = new ArrayList<>();
        libraries = wLibraries;
        // True only when a cache was read; without one, validation is off and every jar found is
        // loaded.
        boolean wValidateCache = initializeFromLibraryCache(libraryFolder, wLibraries);

        initializeFromClassPath(wValidateCache, wLibraries);
        initializeFromLibraryFolder(libraryFolder, wValidateCache, wLibraries);
        initializeFromLibraryPath(pLibraryPath, wValidateCache, wLibraries);

        libraries = Collections.unmodifiableList(wLibraries);
    }

    /**
     * Paths after the first are scanned only if they exist; the main folder is scanned by
     * initialize() itself.
     */
    protected void initializeFromLibraryPath(File[] pLibraryPath, boolean pValidateCache, List<Library> pLibraries) {

        if (pLibraryPath.length > 1) {


            for (int i = 1; i < pLibraryPath.length; i++) {

                if (pLibraryPath[i].exists()) {
                    initializeFromLibraryFolder(pLibraryPath[i], pValidateCache, pLibraries);
                }
            }

        }

    }

    protected void initializeFromClassPath(boolean pValidateCache, List<Library> pLibraries) {

        try {

            // Every library.xml visible to this class's loader is loaded, whether or not a cache
            // was read.
            Enumeration<URL> wLds = getClass().getClassLoader().getResources("library.xml");
            while (wLds.hasMoreElements()) {
                // These libraries get this class's loader and keep a null file, so their plugin
                // classes are loaded from the class path.
                pLibraries.add(new Library(this, wLds.nextElement(), getClass().getClassLoader(), Locale.getDefault()));
            }

        } catch (IOException pEx) {

            // Only the IOException from the search is wrapped; a failure building a Library
            // propagates as thrown.
            throw new LibraryException("Error searching for libraries on class path.", pEx);

        }

    }

    protected boolean initializeFromLibraryCache(File pLibraryFolder, List<Library> pLibraries) {

        File wLibraryCache = new File(libraryFolder, LIBRARIES_RESOURCE);
        if (wLibraryCache.exists()) {

            // Returns true once the cache document has been turned into libraries; an IOException
            // while reading becomes a LibraryException.
            try (FileInputStream wFis = new FileInputStream(wLibraryCache)) {

                Document wLcd = XmlToolkit.loadDocument(wFis);
                initializeFromXml(wLcd, pLibraries);
                return true;

            } catch (IOException pEx) {

                throw new LibraryException("Error loading library cache: '" + wLibraryCache + "'", pEx);
            }

        }
        return false;
    }

    protected void initializeFromLibraryFolder(File pLibraryFolder, boolean pValidateCache, List<Library> pLibraries) {

        File[] wJarFiles = pLibraryFolder.listFiles(JAR_FILE_FILTER);
        // Jars are handled in the order listFiles returns them, which is not specified.
        for (File wJarFile : wJarFiles) {
            addOrUpdateLibrary(wJarFile, pValidateCache, pLibraries);
        }

    }

    protected void initializeFromXml(Document pLibraryDefinitions, List<Library> pLibraries) {

        // Each child of the root element becomes a Library, whatever its element name.
        Iterator<Element> wLi = XmlToolkit.getElements(pLibraryDefinitions.getDocumentElement());
        while (wLi.hasNext()) {
            pLibraries.add(new Library(this, wLi.next(), Locale.getDefault()));
        }
    }

    /**
     * The root locale is always included; the HashSet removes duplicates, so the resulting list
     * order is unspecified.
     */
    protected void initializeLocales() {

        List<Locale> wLocales = new ArrayList<>();
        HashSet<Locale> wUniqueLocales = new HashSet<>();
        wUniqueLocales.add(new Locale(""));

        for (Library wLibrary : libraries) {

            List<Locale> wLibraryLocales = wLibrary.getLocales();
            for (Locale wLocale : wLibraryLocales) {
                wUniqueLocales.add(wLocale);
            }

        }

        Iterator<Locale> wLi = wUniqueLocales.iterator();
        while (wLi.hasNext()) {
            wLocales.add(wLi.next());
        }
        locales = Collections.unmodifiableList(wLocales);
    }

    /**
     * Returns true only when the jar matches a cached entry's file and is not newer than
     * libraries.xml; false means it should be loaded. Returning immediately after the removal
     * keeps the for-each loop from continuing over the modified list.
     */
    protected boolean validateLibraryInCache(File pLibraryFile) {

        for (Library wLibrary : libraries) {

            if (pLibraryFile.equals(wLibrary.getFile())) {
                // E.g. a jar modified at time 200 against a cache written at time 100 counts as
                // changed.
                if (pLibraryFile.lastModified() > new File(libraryFolder, LIBRARIES_RESOURCE).lastModified()) {
                    // Changed since the cache was written: the jar replaces the cached definition
                    libraries.remove(wLibrary);
                    return false;
                }
                return true;
            }

        }

        return false;
    }

}
