package com.mirevo.smt;

import com.mirevo.smt.ui.MainDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Starts the program as SheetMusicTeacher.main does, with user.home in a folder of the test's, and works its
 * windows: menu items by component name, dialogs by type. Each test class that starts the program runs in a
 * JVM of its own (surefire reuseForks=false), since the program keeps its user folder in a constant.
 */
public final class ProgramDriver {

    /**
     * Bound for every await and window wait: 20 s.
     */
    private static final long TIMEOUT_MS = 20000;

    private ProgramDriver() {
    }

    /** Starts the program with pHome as user.home; the program's folder is pHome/.smt. */
    public static SheetMusicTeacher start(File pHome, String... pArgs) throws Exception {
        // Must be set before the program is constructed, since it takes its folder from user.home.
        System.setProperty("user.home", pHome.getAbsolutePath());
        SheetMusicTeacher wApplication = new SheetMusicTeacher(pArgs);
        // An empty task run after everything the constructor queued, so the window is built when
        // start returns.
        EventQueue.invokeAndWait(() -> { });
        return wApplication;
    }

    public static MainDialog mainDialog() {
        // isDisplayable skips main windows already disposed, such as after a restart within the
        // same JVM.
        for (Frame wFrame : Frame.getFrames()) {
            if (wFrame instanceof MainDialog && wFrame.isDisplayable()) {
                return (MainDialog) wFrame;
            }
        }
        throw new AssertionError("The main window is not open");
    }

    /** The menu item (or menu) of the main window with the given component name. */
    public static JMenuItem menuItem(String pName) {
        // Every component of the menu bar is cast to JMenu.
        for (Component wMenu : mainDialog().getJMenuBar().getComponents()) {
            JMenuItem wItem = findMenuItem((JMenu) wMenu, pName);
            if (wItem != null) {
                return wItem;
            }
        }
        throw new AssertionError("No menu item " + pName);
    }

    private static JMenuItem findMenuItem(JMenu pMenu, String pName) {
        // A menu matches too, so submenus such as Precision are found by name.
        if (pName.equals(pMenu.getName())) {
            return pMenu;
        }
        for (Component wItem : pMenu.getMenuComponents()) {
            // Depth first in menu order; the first match wins.
            if (wItem instanceof JMenu) {
                JMenuItem wFound = findMenuItem((JMenu) wItem, pName);
                if (wFound != null) {
                    return wFound;
                }
            }
            else if (wItem instanceof JMenuItem && pName.equals(wItem.getName())) {
                return (JMenuItem) wItem;
            }
        }
        return null;
    }

    /** Clicks later on the event thread, so that a modal dialog the click opens does not block the test. */
    public static void clickLater(AbstractButton pButton) {
        EventQueue.invokeLater(pButton::doClick);
    }

    /** Clicks on the event thread and waits for the click's work to be done. */
    public static void click(AbstractButton pButton) throws Exception {
        // Blocks while a modal dialog the click opens is shown; use clickLater for those.
        EventQueue.invokeAndWait(pButton::doClick);
    }

    /** Waits for a showing window of the given type. */
    public static <T extends Window> T window(Class<T> pType) {
        Window[] wFound = new Window[1];
        await(() -> {
            for (Window wWindow : Window.getWindows()) {
                // Only showing windows count, so hidden or disposed dialogs of the type are
                // skipped.
                if (pType.isInstance(wWindow) && wWindow.isShowing()) {
                    wFound[0] = wWindow;
                    return true;
                }
            }
            return false;
        }, "no " + pType.getSimpleName() + " is shown");
        return pType.cast(wFound[0]);
    }

    /** The first component of the given type under pRoot whose name is pName (any name when null). */
    public static <T extends Component> T find(Container pRoot, Class<T> pType, String pName) {
        // Depth first, each component before its children; returns null when nothing matches.
        for (Component wChild : pRoot.getComponents()) {
            if (pType.isInstance(wChild) && (pName == null || pName.equals(wChild.getName()))) {
                return pType.cast(wChild);
            }
            if (wChild instanceof Container) {
                T wFound = find((Container) wChild, pType, pName);
                if (wFound != null) {
                    return wFound;
                }
            }
        }
        return null;
    }

    /** Reads a private field of the object, such as the original or the played sheet of the application. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object pObject, String pName) throws Exception {
        // Only fields declared by the object's own class are found, not inherited ones.
        Field wField = pObject.getClass().getDeclaredField(pName);
        wField.setAccessible(true);
        return (T) wField.get(pObject);
    }

    public static void await(BooleanSupplier pCondition, String pWhat) {
        long wEnd = System.currentTimeMillis() + TIMEOUT_MS;
        // The condition is checked before the deadline, so one that turns true late still passes;
        // it runs on the caller's thread.
        while (!pCondition.getAsBoolean()) {
            if (System.currentTimeMillis() > wEnd) {
                throw new AssertionError("Timed out: " + pWhat);
            }
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException pEx) {
                throw new AssertionError(pEx);
            }
        }
    }
}
