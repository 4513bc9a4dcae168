/*
 * Panel that puts a text field beside a small button on its east edge, both built by
 * JComponentFactory with the same callback object; getText and setText go straight to the field.
 */
package kjui.component;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import kjui.util.JComponentFactory;

public class TextFieldWithDetails extends JPanel {
    private JTextField textField;

    private JButton detailButton;

    public TextFieldWithDetails(String pName, Object pCallback) {
        super();
        initialize(pName, pCallback);
    }

    public String getText() {
        return textField.getText();
    }

    private void initialize(String pName, Object pCallback) {
        setLayout(new BorderLayout(0, 0));
        setName(pName);

        textField = JComponentFactory.createJTextField("", pCallback);
        // The field takes the panel's name and the button takes it plus ".button", for example
        // "customer" and "customer.button". LocaleAssistant.translate uses these names as resource
        // keys.
        textField.setName(pName);

        detailButton = JComponentFactory.createJButton("", pCallback);
        detailButton.setName(pName + ".button");
        detailButton.setMargin(new Insets(0, 3, 0, 2));

        add(textField);
        add(detailButton, BorderLayout.EAST);
    }

    public void setText(String pText) {
        textField.setText(pText);
    }
}
