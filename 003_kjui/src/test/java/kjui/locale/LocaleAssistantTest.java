package kjui.locale;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class LocaleAssistantTest {

    /** A consumer's superclass texts come in the asked locale, as its own do, not in the default one. */
    @Test
    void superclassResourcesFollowTheRequestedLocale() {
        Locale wDefault = Locale.getDefault();
        // With English as the default, a fallback to the default locale would show English text
        // and fail the German checks. The finally restores it for other tests.
        Locale.setDefault(Locale.ENGLISH);
        try {
            // subTitle comes from SubConsumer's texts, baseTempo from those of its superclass
            // BaseConsumer; both must be German.
            ResourceBundle wRb = LocaleAssistant.getLanguageResourcesFor(new SubConsumer(), Locale.GERMAN);

            assertEquals("Untertitel", wRb.getString("subTitle"));
            assertEquals("Tempo (Schläge pro Minute)", wRb.getString("baseTempo"));
        } finally {
            Locale.setDefault(wDefault);
        }
    }

    /** A dialog whose tabbed pane scrolls its tabs (the layout adds scroll buttons as children) gets its tab titles. */
    @Test
    void scrollingTabbedPaneGetsItsTitles() {
        TabbedDialog wDialog = new TabbedDialog();

        // The tabs start with empty titles. translate fills them from the names tabGeneral and
        // tabMIDI, stepping over the scroll buttons the layout adds.
        LocaleAssistant.translate(wDialog, Locale.ENGLISH);

        assertEquals("General", wDialog.tabs.getTitleAt(0));
        assertEquals("MIDI", wDialog.tabs.getTitleAt(1));
        // Releases the dialog's native resources.
        wDialog.dispose();
    }
}

class BaseConsumer implements LocaleAssistant.UIResourceConsumer {
}

class SubConsumer extends BaseConsumer {
}

class TabbedDialog extends JDialog {
    final JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

    TabbedDialog() {
        setName("dialogTabbed");
        JPanel wGeneral = new JPanel();
        wGeneral.setName("tabGeneral");
        tabs.addTab("", wGeneral);
        JPanel wMidi = new JPanel();
        wMidi.setName("tabMIDI");
        tabs.addTab("", wMidi);
        add(tabs);
    }
}
