package kjui.util;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class JComponentFactoryTest {

    /** A button placed in a panel of a dialog is found by its name. */
    @Test
    void findsComponentPlacedInDialog() {
        JDialog wDialog = new JDialog();
        JPanel wButtons = new JPanel();
        // The button gets the name "buttonSave" from its text; this is the target its callbacks
        // are looked for on.
        JButton wSave = JComponentFactory.createJButton("Save", this);
        wButtons.add(wSave);
        wDialog.add(wButtons);

        // Found through the panel nested in the dialog's content pane.
        assertSame(wSave, JComponentFactory.find(wDialog, "buttonSave"));
        wDialog.dispose();
    }

    /** When a callback throws and its target has no exception handler, the callback's exception is still reported. */
    @Test
    void callbackExceptionWithoutHandlerIsReported() {
        JButton wButton = JComponentFactory.createJButton("Fail", new FailingTarget());
        PrintStream wErr = System.err;
        ByteArrayOutputStream wOut = new ByteArrayOutputStream();
        // stderr is captured to see the report and restored in the finally so later output goes to
        // the console.
        System.setErr(new PrintStream(wOut, true));
        try {
            // doClick runs the listener on this thread, so the report is written before the stream
            // is restored.
            wButton.doClick();
        } finally {
            System.setErr(wErr);
        }

        assertTrue(wOut.toString().contains("sheet could not be saved"), wOut.toString());
    }

    /**
     * The callback is found by the name "button" plus the text "Fail", even though it is private.
     * The class has no exception handler.
     */
    private static class FailingTarget {
        private void buttonFail(ActionEvent pEvent) {
            throw new IllegalStateException("sheet could not be saved");
        }
    }
}
