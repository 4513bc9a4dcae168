/*
 * Localizes Swing component trees from resource bundles, using each component's name as the lookup
 * key. translate on a frame or dialog loads the bundle named after the window's class and sets the
 * title from the window's name. It then walks the root pane recursively and, by component type,
 * sets label text, button text and mnemonics, tooltips, titled-border titles, tab titles and menu
 * accelerators. getLanguageResourcesFor builds a merged bundle from an object's class and its
 * qualifying superclasses, caching one per class. Keys that are missing show up as the key wrapped
 * in "[!" and "]".
 */
package kjui.locale;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

public class LocaleAssistant {
    /**
     * Keyed by the object's runtime class, so each subclass gets its own entry; each entry holds
     * only the locale requested last.
     */
    private final static Map<Class, UIResourceBundle> resourceBundles = new HashMap<Class, UIResourceBundle>();

    public static ResourceBundle getLanguageResourcesFor(Object pObject) {
        return getLanguageResourcesFor(pObject, Locale.getDefault());
    }

    public static ResourceBundle getLanguageResourcesFor(Object pObject, Class<?> pOfClassType) {
        return getLanguageResourcesFor(pObject, Locale.getDefault(), pOfClassType);
    }

    public static ResourceBundle getLanguageResourcesFor(Object pObject, Locale pLocale) {
        return getLanguageResourcesFor(pObject, pLocale, UIResourceConsumer.class);
    }

    /**
     * The cache is used only when the stored bundle's locale equals the requested one; otherwise a
     * new bundle replaces the entry. pOfClassType decides how far up the superclass chain bundles
     * are gathered.
     */
    public static ResourceBundle getLanguageResourcesFor(Object pObject, Locale pLocale, Class<?> pOfClassType) {
        Class wClass = pObject.getClass();

        UIResourceBundle wRb = resourceBundles.get(wClass);
        if (wRb == null || !wRb.getLocale().equals(pLocale)) {
            wRb = new UIResourceBundle(wClass, pLocale, pOfClassType);
            resourceBundles.put(wClass, wRb);
        }

        return wRb;
    }

    public static ResourceBundle translate(JDialog pDialog) {
        return translate(pDialog, Locale.getDefault());
    }

    public static ResourceBundle translate(JDialog pDialog, Locale pLocale) {
        // The base name is the class's fully qualified name with dots turned into slashes, loaded
        // through that class's own loader, so a.b.MainDialog maps to a/b/MainDialog. getBundle
        // throws MissingResourceException if no such bundle exists.
        ResourceBundle wRb = ResourceBundle.getBundle(pDialog.getClass().getName().replace('.', '/'), pLocale,
                pDialog.getClass().getClassLoader());

        pDialog.setTitle(translateText(pDialog.getName(), wRb));

        translate(pDialog.getRootPane(), wRb);

        return wRb;
    }

    public static ResourceBundle translate(JFrame pFrame) {
        return translate(pFrame, Locale.getDefault());
    }

    public static ResourceBundle translate(JFrame pFrame, Locale pLocale) {
        ResourceBundle wRb = ResourceBundle.getBundle(pFrame.getClass().getName().replace('.', '/'), pLocale,
                pFrame.getClass().getClassLoader());

        pFrame.setTitle(translateText(pFrame.getName(), wRb));

        translate(pFrame.getRootPane(), wRb);

        return wRb;
    }

    public static void translate(Component pComponent, ResourceBundle pRb) {
        translate(pComponent, pComponent.getName(), pRb);
    }

    /**
     * A class annotated with Localized switches to its own class-named bundle, in the same locale,
     * for itself and everything below it. The switch is local to this call, so siblings keep the
     * parent's bundle. After the component's own text is set, menu bars recurse through their
     * menus, tabbed panes through their tabs, and other containers through every child under that
     * child's own name.
     */
    public static void translate(Component pComponent, String pName, ResourceBundle pRb) {
        if (pComponent.getClass().isAnnotationPresent(Localized.class)) {
            pRb = ResourceBundle.getBundle(pComponent.getClass().getName().replace('.', '/'), pRb.getLocale(),
                    pComponent.getClass().getClassLoader());
        }

        translateComponent(pComponent, pName, pRb);
        if (pComponent instanceof JMenuBar) {
            for (int i = 0; i < ((JMenuBar)pComponent).getMenuCount(); i++) {
                translateMenu(((JMenuBar)pComponent).getMenu(i), pRb);
            }
        } else if (pComponent instanceof JTabbedPane) {
            translateTabbedPane((JTabbedPane)pComponent, pRb);
        } else if (pComponent instanceof Container) {
            for (int i = 0; i < ((Container)pComponent).getComponentCount(); i++) {
                translate(((Container)pComponent).getComponent(i), pRb);
            }
        }
    }

    /**
     * Components with no name are left unchanged, though translate still visits their children.
     * setName matters when the caller passes a name different from the component's own.
     */
    private static void translateComponent(Component pComponent, String pName, ResourceBundle pRb) {
        if (pName == null) {
            return;
        }
        pComponent.setName(pName);
        // The first matching type wins, so JScrollPane and JPanel are handled before the general
        // JComponent tooltip case, and a JLayeredPane gets nothing.
        if (pComponent instanceof JLabel) {
            ((JLabel)pComponent).setText(translateText(pName, pRb));
        } else if (pComponent instanceof JScrollPane) {
            translateScrollPane((JScrollPane)pComponent, pName, pRb);
        } else if (pComponent instanceof JPanel) {
            translatePanelBorder((JComponent)pComponent, pName, pRb);
        } else if (pComponent instanceof AbstractButton) {
            AbstractButton wAb = (AbstractButton)pComponent;
            String wText = translateText(pName, pRb);
            // The first '&' marks the mnemonic: it is removed and the character after it becomes
            // the mnemonic, so "&File" yields text "File" and mnemonic 'F'.
            int wMp = wText.indexOf('&');
            if (wMp != -1) {
                wText = wText.substring(0, wMp) + wText.substring(wMp + 1);
                wAb.setMnemonic(wText.charAt(wMp));
            }
            // Buttons whose name starts with "toolbar" receive the translated text as a tooltip
            // instead of as their label.
            if (pComponent.getName().startsWith("toolbar")) {
                wAb.setToolTipText(wText);
            } else {
                wAb.setText(wText);
            }
        } else if (pComponent instanceof JComponent && !(pComponent instanceof JLayeredPane)) {
            ((JComponent)pComponent).setToolTipText(translateText(pName, pRb));
        }
    }

    /**
     * Submenus recurse. Separators come back from getItem as null and are skipped.
     */
    private static void translateMenu(JMenu pMenu, ResourceBundle pRb) {
        translate(pMenu, pRb);
        for (int i = 0; i < pMenu.getItemCount(); i++) {
            JMenuItem wMenuItem = pMenu.getItem(i);
            if (wMenuItem != null) {
                if (wMenuItem instanceof JMenu) {
                    translateMenu((JMenu)wMenuItem, pRb);
                    continue;
                }

                translate(wMenuItem, pRb);
                try {
                    // An optional "<item name>.accelerator" key is parsed with
                    // KeyStroke.getKeyStroke, for example "control S". A missing key is ignored
                    // silently, and any other error is printed.
                    wMenuItem.setAccelerator(KeyStroke
                            .getKeyStroke(pRb.getString(wMenuItem.getName() + ".accelerator")));
                } catch (MissingResourceException ex) {
                } catch (Exception ex) {
                    System.out.println("Error setting acelerator: " + ex);
                }
            }
        }
    }

    /**
     * Only a TitledBorder is retitled; other borders and borderless panels are ignored.
     */
    private static void translatePanelBorder(JComponent pPanel, String pName, ResourceBundle pRb) {
        if (pPanel.getBorder() instanceof TitledBorder) {
            TitledBorder wTb = (TitledBorder)pPanel.getBorder();
            wTb.setTitle(translateText(pName, pRb));
        }
    }

    /**
     * The scroll pane's name titles its border, and the component shown in the viewport is
     * translated under its own name.
     */
    private static void translateScrollPane(JScrollPane pScrollPane, String pName, ResourceBundle pRb) {
        translatePanelBorder(pScrollPane, pName, pRb);

        Component wSpv = pScrollPane.getViewport().getView();
        if (wSpv != null) {
            translate(wSpv, pRb);
        }
    }

    /**
     * Each tab title is looked up by the name of that tab's component, and the tab component is
     * then translated as well.
     */
    private static void translateTabbedPane(JTabbedPane pTabbedPane, ResourceBundle pRb) {
        for (int i = 0; i < pTabbedPane.getTabCount(); i++) {
            Component wTc = pTabbedPane.getComponentAt(i);
            pTabbedPane.setTitleAt(i, translateText(wTc.getName(), pRb));
            translate(wTc, pRb);
        }
    }

    /**
     * A missing key returns "[!key]", for example "[!okButton]", so untranslated text shows up on
     * screen instead of throwing.
     */
    private static String translateText(String pText, ResourceBundle pRb) {
        try {
            return pRb.getString(pText);
        } catch (MissingResourceException pEx) {
            return "[!" + pText + "]";
        }
    }

    /**
     * Marker interface and the default limit for the superclass walk: gathering stops at the first
     * superclass that does not implement it.
     */
    public static interface UIResourceConsumer {
    }

    /**
     * ResourceBundle that chains the bundles of a class and its qualifying superclasses, most
     * specific first. A lookup returns the value from the first bundle in the chain that has the
     * key.
     */
    public static class UIResourceBundle extends ResourceBundle {
        List<ResourceBundle> resourceBundles;

        private UIResourceBundle(Class<?> pClass, Locale pLocale, Class<?> pOfClassType) {
            resourceBundles = findResourceBundlesForClass(pClass, pLocale, pOfClassType);
        }

        /**
         * The class's own bundle is tried whatever pOfClassType is. A missing single bundle is
         * only logged to stderr, and MissingResourceException is thrown only when none is found at
         * all.
         */
        protected List<ResourceBundle> findResourceBundlesForClass(Class<?> pClass, Locale pLocale, Class<?> pOfClassType) {
            List<ResourceBundle> wResourceBundles = new ArrayList<ResourceBundle>();
            try {
                wResourceBundles.add(ResourceBundle.getBundle(pClass.getName().replace('.', '/'), pLocale, pClass
                        .getClassLoader()));
            } catch (MissingResourceException pEx) {
                System.err.println(pEx.toString());
            }

            findResourceBundlesForClassType(pClass.getSuperclass(), pLocale, wResourceBundles, pOfClassType);
            if (wResourceBundles.isEmpty()) {
                throw new MissingResourceException("No resources found for class: '" + pClass.getName() + "'", null,
                        null);
            }
            return wResourceBundles;
        }

        protected void findResourceBundlesForClassType(Class<?> pClass, Locale pLocale, List<ResourceBundle> pResourceBundles, Class<?> pOfClassType) {
            // The walk ends at the first superclass that is not assignable to pOfClassType, or
            // when getSuperclass returns null.
            while (pClass != null && pOfClassType.isAssignableFrom(pClass)) {
                try {
                    pResourceBundles.add(ResourceBundle.getBundle(pClass.getName().replace('.', '/'), pLocale, pClass
                            .getClassLoader()));
                } catch (MissingResourceException pEx) {
                    System.err.println(pEx.toString());
                }
                pClass = pClass.getSuperclass();
            }
        }

        @Override
        public Enumeration<String> getKeys() {
            return new EnumerationImpl();
        }

        @Override
        public Locale getLocale() {
            // The constructor throws on an empty list, so the locale of the most specific bundle
            // is returned.
            if (!resourceBundles.isEmpty()) {
                return resourceBundles.get(0).getLocale();
            }
            return null;
        }

        /**
         * Returning null tells ResourceBundle.getObject that the key is absent; with no parent set
         * here, it then throws MissingResourceException.
         */
        @Override
        protected Object handleGetObject(String pKey) {
            for (ResourceBundle wResourceBundle : resourceBundles) {
                try {
                    return wResourceBundle.getObject(pKey);
                } catch (MissingResourceException pEx) {
                }
            }

            return null;
        }

        /**
         * Joins the key enumerations of all chained bundles in order, so a key defined in several
         * bundles appears once for each of them.
         */
        private class EnumerationImpl implements Enumeration<String> {
            private int resourceBundleIndex;

            private Enumeration<String> currentKeys;

            private EnumerationImpl() {
                checkCurrentKeySet();
            }

            /**
             * Skips past enumerations that are exhausted or empty. Once every bundle is used up it
             * stays on the last one, so hasMoreElements returns false and nextElement throws that
             * enumeration's NoSuchElementException.
             */
            protected void checkCurrentKeySet() {
                if (currentKeys == null || !currentKeys.hasMoreElements()) {
                    while (currentKeys == null || !currentKeys.hasMoreElements()) {
                        if (resourceBundleIndex == resourceBundles.size()) {
                            break;
                        }
                        currentKeys = resourceBundles.get(resourceBundleIndex++).getKeys();
                    }
                }
            }

            public boolean hasMoreElements() {
                checkCurrentKeySet();
                return currentKeys.hasMoreElements();
            }

            public String nextElement() {
                checkCurrentKeySet();
                return currentKeys.nextElement();
            }
        }
    }
}
