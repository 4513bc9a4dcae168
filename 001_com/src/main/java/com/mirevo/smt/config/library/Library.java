/*
 * Describes one plugin library: its id, version, declared locales, plugin list and localized name,
 * description, author, email and website. Package-private constructors take a cached XML element,
 * a jar file, a class loader, or a known library.xml URL. The jar and loader routes read
 * library.xml and take text from a resource bundle named by the library id, while the cached route
 * reads text from Locale child elements. The class also instantiates plugins by class name and
 * loads or saves each plugin's property list as an XML file under the manager's plugin
 * configuration folder.
 */
package com.mirevo.smt.config.library;

import com.mirevo.smt.config.library.property.PropertyList;
import com.mirevo.smt.util.FileHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import kjx.xml.XmlToolkit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Library {

    private LibraryManager manager;
    private File file;
    private String id;
    private String version;
    private String name;
    private String description;
    private String author;
    private String email;
    private String website;
    /**
     * Starts empty, so a library whose definition has no Locales element reports no locales rather
     * than null.
     */
    private List<Locale> locales = Collections.emptyList();
    /**
     * Stays null when the definition has no Plugins element, and getPlugins() then returns null.
     */
    private List<Plugin> plugins;

    Library(LibraryManager pManager, Element pXml, Locale pLocale) {
        manager = pManager;
        initializeFromXml(pXml, pLocale);
    }

    Library(LibraryManager pManager, File pFile, Locale pLocale) {
        manager = pManager;
        initializeFromJar(pFile, pLocale);
    }

    Library(LibraryManager pManager, ClassLoader pResourceLoader, Locale pLocale) {
        manager = pManager;
        initializeFromResourceLoader(pResourceLoader, pLocale);
    }

    Library(LibraryManager pManager, URL pLibraryDefinition, ClassLoader pResourceLoader, Locale pLocale) {
        manager = pManager;
        initializeFromResourceLoader(pLibraryDefinition, pResourceLoader, pLocale);
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public File getFile() {
        return file;
    }

    public String getId() {
        return id;
    }

    public List<Locale> getLocales() {
        return locales;
    }

    public LibraryManager getManager() {
        return manager;
    }

    public String getName() {
        return name;
    }

    /**
     * Loads the class named by the plugin id, then creates it with its no-argument constructor; it
     * must implement PluginInstance. Any failure, including the cast, is wrapped in a
     * LibraryException.
     */
    PluginInstance getPluginInstance(Plugin pPlugin) {

        try {

            ClassLoader wResourceLoader;

            // With no file (a class-path library) the manager's own loader is used; otherwise a
            // fresh URLClassLoader over the jar is built on each call, whose parent is the JVM
            // default loader rather than this class's loader.
            wResourceLoader = manager.getClass().getClassLoader();
            if (file != null) {
                wResourceLoader = new URLClassLoader(new URL[]{file.toURI().toURL()});
            }
            Class<?> wPluginClass = wResourceLoader.loadClass(pPlugin.getId());
            PropertyList<?> wPip = loadPluginProperties(pPlugin);

            PluginInstance wPii = (PluginInstance) wPluginClass.newInstance();
            // Initialized with the JVM default locale, not the locale the library was loaded with.
            wPii.initializePlugin(pPlugin, wPip, Locale.getDefault());

            return wPii;

        } catch (Exception pEx) {

            throw new LibraryException("Unable to instanciate plugin: '" + pPlugin.getId() + "'", pEx);

        }

    }

    public List<Plugin> getPlugins() {
        return plugins;
    }

    /**
     * Builds a new loader over the jar that delegates to this class's loader first; file must
     * already be set.
     */
    protected ClassLoader getResourceLoader() {

        try {

            return new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());

        } catch (MalformedURLException pEx) {

            throw new LibraryException("Error loading library: '" + file + "'", pEx);
        }

    }

    public String getVersion() {
        return version;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * file is assigned first because getResourceLoader() builds its URL from it.
     */
    protected void initializeFromJar(File pFile, Locale pLocale) {
        file = pFile;
        initializeFromResourceLoader(getResourceLoader(), pLocale);
    }

    protected void initializeFromResourceLoader(ClassLoader pResourceLoader, Locale pLocale) {
        // A loader without a library.xml resource makes this a LibraryException.
        URL wLibraryDefinition = pResourceLoader.getResource("library.xml");
        if (wLibraryDefinition == null) {
            throw new LibraryException("Not a valid library, missing 'library.xml' resource.");
        }
        initializeFromResourceLoader(wLibraryDefinition, pResourceLoader, pLocale);
    }

    /**
     * Reading and interpreting are wrapped separately, so the message shows which stage failed.
     */
    protected void initializeFromResourceLoader(URL pLibraryDefinition, ClassLoader pResourceLoader, Locale pLocale) {
        Document wLdd;
        try {

            System.out.println("- Loading library: " + pLibraryDefinition);
            wLdd = XmlToolkit.loadDocument(pLibraryDefinition.openStream());

        } catch (Exception pEx) {

            throw new LibraryException("Unable to load library definition: '" + pLibraryDefinition + "'", pEx);
        }

        try {

            // Parsing comes first because it assigns id, which names the bundle looked up below.
            parseLibraryDefinition(wLdd.getDocumentElement(), pResourceLoader, pLocale);

            // The bundle is searched through the library's own loader, so properties packed in the
            // jar are found; keys start with a dot, and any missing key aborts with a
            // LibraryException.
            ResourceBundle wRb = ResourceBundle.getBundle(id, pLocale, pResourceLoader);
            name = wRb.getString(".name");
            description = wRb.getString(".description");
            author = wRb.getString(".author");
            email = wRb.getString(".email");
            website = wRb.getString(".website");

        } catch (Exception pEx) {

            throw new LibraryException("Error parsing library definition: '" + pLibraryDefinition + "'", pEx);
        }

    }

    /**
     * Used for entries of the library cache: the file attribute is resolved against the manager's
     * library folder, and plugins get no loader, so they also read their text from XML.
     */
    protected void initializeFromXml(Element pLibraryDefinition, Locale pLocale) {

        file = new File(manager.getLibraryFolder(), pLibraryDefinition.getAttribute("file"));
        parseLibraryDefinition(pLibraryDefinition, null, pLocale);

        Properties wLi = LibraryManager.collectInformationForLocale(pLibraryDefinition, pLocale);
        // Property names here are the element names, such as Name, unlike the dotted bundle keys.
        name = wLi.getProperty("Name");
        description = wLi.getProperty("Description");
        author = wLi.getProperty("Author");
        email = wLi.getProperty("Email");
        website = wLi.getProperty("Website");
    }

    protected PropertyList<?> loadPluginProperties(Plugin pPlugin) {

        // Maps the id to a nested path, e.g. a.b.C becomes a/b/C.xml under the configuration
        // folder.
        File wPicf = new File(manager.getPluginConfigurationFolder(), pPlugin.getId().replace('.', '/') + ".xml");
        if (wPicf.exists()) {

            try {

                return (PropertyList<?>) FileHelper.loadFile(wPicf, FileHelper.FileType.CONFIGURATION);

            } catch (Exception pEx) {

                throw new LibraryException("Error loading properties for plugin: '" + pPlugin.getId() + "'", pEx);

            }

        }

        // A missing file yields an empty list with root name properties; an unreadable one throws
        // instead.
        return new PropertyList<>("properties");
    }

    /**
     * Shared by all loading routes; pResourceLoader is null on the cached route and is passed to
     * each Plugin to choose its text source.
     */
    protected void parseLibraryDefinition(Element pLibraryDefinition, ClassLoader pResourceLoader, Locale pLocale) {
        id = pLibraryDefinition.getAttribute("id");
        version = pLibraryDefinition.getAttribute("version");

        Element wLde = XmlToolkit.find(pLibraryDefinition, "Locales");
        if (wLde != null) {
            parseLocaleDefinitions(wLde);
        }

        Element wPde = XmlToolkit.find(pLibraryDefinition, "Plugins");
        if (wPde != null) {
            parsePluginDefinitions(wPde, pResourceLoader, pLocale);
        }
    }

    protected void parseLocaleDefinitions(Element pLde) {
        List<Locale> wLocales = new ArrayList<>();
        Iterator<Element> wPei = XmlToolkit.getElements(pLde);
        while (wPei.hasNext()) {
            Element wPe = wPei.next();
            // Only Locale children count; other elements are skipped, and absent attributes give
            // empty locale parts.
            if (wPe.getNodeName().equals("Locale")) {
                wLocales.add(new Locale(wPe.getAttribute("language"), wPe.getAttribute("country"), wPe
                        .getAttribute("variant")));
            }
        }
        locales = Collections.unmodifiableList(wLocales);
    }

    protected void parsePluginDefinitions(Element pPde, ClassLoader pResourceLoader, Locale pLocale) {
        List<Plugin> wPlugins = new ArrayList<>();
        Iterator<Element> wPei = XmlToolkit.getElements(pPde);
        while (wPei.hasNext()) {
            Element wPe = wPei.next();
            // Every child element becomes a Plugin, whatever its element name; that name becomes
            // the plugin's type.
            wPlugins.add(new Plugin(this, wPe, pResourceLoader, pLocale));
        }
        plugins = Collections.unmodifiableList(wPlugins);
    }

    protected void savePluginProperties(Plugin pPlugin, PropertyList<?> propertyList) {
        File wPicf = new File(manager.getPluginConfigurationFolder(), pPlugin.getId().replace('.', '/') + ".xml");
        // Creates missing parent folders first, since a dotted id maps to nested directories.
        wPicf.getParentFile().mkdirs();
        try {

            FileHelper.saveFile(propertyList, wPicf);

        } catch (Exception pEx) {

            throw new LibraryException("Error saving properties for plugin: '" + pPlugin.getId() + "'", pEx);

        }

    }

    @Override
    public String toString() {
        return name;
    }

}
