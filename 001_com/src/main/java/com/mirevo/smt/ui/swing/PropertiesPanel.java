/*
 * Builds an editable form for a PropertyList. Each property becomes a row with a bold label from
 * the language resources and an editor chosen by the property's value type. createEditor looks the
 * type up in a static table, falls back to the free text editor, builds the editor by reflection
 * and initializes it. createFields then hands the labels and editors to the superclass's ledger
 * layout. Editors write user changes straight into their Property and redraw from it in
 * updateEditor.
 */
package com.mirevo.smt.ui.swing;

import com.mirevo.smt.config.library.property.Property;
import com.mirevo.smt.config.library.property.PropertyList;
import com.mirevo.smt.core.model.Accidental;
import com.mirevo.smt.core.model.Duration;
import com.mirevo.smt.core.model.KeySignature;
import com.mirevo.smt.core.model.Note;
import com.mirevo.smt.generator.AbstractSheetGenerator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import kjui.locale.LocaleAssistant;

public class PropertiesPanel extends LedgerListScrollPane {

    /**
     * Preferred height, in pixels, that every editor gives its main component.
     */
    private static final int DEFAULT_FIXED_FIELD_HEIGHT = 20;
    private static final Class DEFAULT_EDITOR_CLASS = FreeTextPropertyEditor.class;
    /**
     * Maps a property's getType() to its editor class. Types not listed get the free text editor.
     */
    private static final Map<Class, Class> editorsForPropertyType = new HashMap<Class, Class>();

    static {
        editorsForPropertyType.put(Boolean.class, BooleanPropertyEditor.class);
        editorsForPropertyType.put(Duration.class, DurationPropertyEditor.class);
        editorsForPropertyType.put(Note.class, NotePropertyEditor.class);
        editorsForPropertyType.put(KeySignature.class, KeySignaturePropertyEditor.class);
        // List-valued properties are edited as a row of nested editors, one per element.
        editorsForPropertyType.put(ArrayList.class, SubPropertyEditor.class);
    }

    public PropertiesPanel() {
    }

    /**
     * Builds the rows at once, while the no-argument constructor leaves the pane empty.
     */
    public PropertiesPanel(Object parent, PropertyList<?> propertyList) {
        createFields(parent, propertyList);
    }

    protected <T> PropertyEditor<T> createEditor(Property<T> pProperty, ResourceBundle resources) {
		// Lookup is by exact class, so a subclass of a mapped type falls back to the default
		// editor.
		Class<?> wEditorClass = editorsForPropertyType.get(pProperty.getType());

		if (wEditorClass == null) {
			wEditorClass = DEFAULT_EDITOR_CLASS;
		}
		try {
			// Each editor class here has a single public constructor taking the Property, so the
			// first constructor is that one. initialize must run before use because it creates the
			// component that updateEditor touches. On any failure the trace is printed and null is
			// returned.
			PropertyEditor wPe = (PropertyEditor) wEditorClass.getConstructors()[0].newInstance(new Object[] {pProperty});
			wPe.initialize(this, resources);

			return wPe;
		} catch (Exception pEx) {
			pEx.printStackTrace();
		}
		return null;
	}

    protected void createFields(Object parent, PropertyList<?> properties) {
        List<JComponent> wDescriptions = new ArrayList<JComponent>();
        List<JComponent> wFields = new ArrayList<JComponent>();
        // Label texts are looked up by property name in the bundle LocaleAssistant resolves for
        // the parent and AbstractSheetGenerator.
        ResourceBundle resources = LocaleAssistant.getLanguageResourcesFor(parent, AbstractSheetGenerator.class);

        for (Property<?> property : properties) {
            JLabel description = new JLabel("<html><b>" + resources.getString(property.getName()) + ":</b></html>");
            PropertyEditor<?> editor = createEditor(property, resources);
            description.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // Clicking the label calls toggle, which does nothing in the base editor, so only
            // boolean and sub-property rows react.
            description.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    editor.toggle();
                }
            });

            wDescriptions.add(description);
            wFields.add(editor);
        }
        setDescriptionsAndFields(wDescriptions, wFields);
    }

    /**
     * Base for all field editors: a BorderLayout panel holding the Property it edits. Subclasses
     * create their component in initialize and copy the property value into it in updateEditor.
     */
    public static abstract class PropertyEditor<T> extends JPanel {
        protected Property<T> property;

        public PropertyEditor(Property<T> pProperty) {
            property = pProperty;
            setLayout(new BorderLayout(2, 0));
            setOpaque(true);
        }

        protected abstract void initialize(PropertiesPanel pOwner, ResourceBundle resources);

        protected abstract void updateEditor();

        protected void toggle() {
        }

        /**
         * Sets a group of properties at once. The sub-property editor calls it on its first nested
         * editor.
         */
        protected void toggleAll(List<Property<T>> properties) {
        }
    }

    public static class BooleanPropertyEditor extends PropertyEditor<Boolean> implements ItemListener {
        protected JCheckBox editor;

        public BooleanPropertyEditor(Property<Boolean> pProperty) {
            super(pProperty);
        }

        protected void initialize(PropertiesPanel pOwner, ResourceBundle resources) {
            editor = new JCheckBox();
            editor.setOpaque(false);
            editor.addItemListener(this);
            // Keeps the check box's natural width but fixes its height.
            editor.setPreferredSize(new Dimension((int) editor.getPreferredSize().getWidth(), DEFAULT_FIXED_FIELD_HEIGHT));
            updateEditor();
            add(editor);
        }

        public void itemStateChanged(ItemEvent pEvent) {
            // Also runs when updateEditor changes the check box, which writes the same value back.
            property.setValue(pEvent.getStateChange() == ItemEvent.SELECTED);
        }

        protected void toggle() {
            property.setValue(!property.getValue());
            updateEditor();
        }

        /**
         * If any value is false, all become true; otherwise all become false. With 2 of 3 true, 2
         * != 3, so all three are set true. Only the properties change, and callers redraw
         * afterwards.
         */
        protected void toggleAll(List<Property<Boolean>> properties) {
            int trueValues = 0;
            for (Property<Boolean> aProperty : properties) {
                if (aProperty.getValue()) {
                    trueValues++;
                }
            }
            boolean toggle = (trueValues != properties.size());
            for (Property<Boolean> aProperty : properties) {
                aProperty.setValue(toggle);
            }
        }

        protected void updateEditor() {
            editor.setSelected(property.getValue());
        }
    }

    public static class DurationPropertyEditor extends PropertyEditor<Duration> implements ItemListener {
        private JComboBox<Duration> editor;

        public DurationPropertyEditor(Property<Duration> pProperty) {
            super(pProperty);
        }

        protected void initialize(PropertiesPanel pOwner, ResourceBundle resources) {
            // Eight fixed choices, each half the one before it, from 128 down to 1.
            editor = new JComboBox<Duration>(new Duration[] {
                    new Duration(128), new Duration(64), new Duration(32),
                    new Duration(16), new Duration(8), new Duration(4),
                    new Duration(2), new Duration(1)});
            editor.addItemListener(this);
            editor.setFont(UIManager.getFont("TextField.font"));
            editor.setBackground(UIManager.getColor("TextField.background"));
            // Zero preferred width lets the layout stretch the box, and only the height is fixed.
            editor.setPreferredSize(new Dimension(0, DEFAULT_FIXED_FIELD_HEIGHT));
            updateEditor();
            add(editor);
        }

        public void itemStateChanged(ItemEvent pEvent) {
            // Runs for both the deselect and the select event. Each run reads the current
            // selection, so the property ends with the new choice.
            updateProperty();
        }

        protected void updateProperty() {
            property.setValue((Duration) editor.getSelectedItem());
        }

        protected void updateEditor() {
            editor.setSelectedItem(property.getValue());
        }
    }

    /**
     * Edits any value type that has a public constructor taking one String. Each edit re-parses
     * the text, and the text turns red while it cannot be converted.
     */
    public static class FreeTextPropertyEditor<T> extends PropertyEditor<T> implements DocumentListener, FocusListener {
        protected JTextField editor;

        public FreeTextPropertyEditor(Property<T> pProperty) {
            super(pProperty);
        }

        protected void initialize(PropertiesPanel pOwner, ResourceBundle resources) {
            editor = new JTextField();
            editor.setPreferredSize(new Dimension(0, DEFAULT_FIXED_FIELD_HEIGHT));
            editor.getDocument().addDocumentListener(this);
            editor.addFocusListener(this);
            updateEditor();
            add(editor);
        }

        public void changedUpdate(DocumentEvent pEvent) {
            updateProperty(editor.getText());
        }

        public void insertUpdate(DocumentEvent pEvent) {
            updateProperty(editor.getText());
        }

        public void removeUpdate(DocumentEvent pEvent) {
            updateProperty(editor.getText());
        }

        protected T stringToProperty(String pText) throws Exception {
            // Parses by reflection: for an Integer property, "12" becomes 12, while "1x" throws
            // and leaves the property at its old value.
            return property.getType().getConstructor(new Class[] {String.class}).newInstance(pText);
        }

        protected void updateEditor() {
            editor.setText(String.valueOf(property.getValue()));
        }

        /**
         * A null result also counts as failure. On failure the property keeps its last valid
         * value.
         */
        protected void updateProperty(String pText) {
            try {
                T wPropertyValue = stringToProperty(pText);
                if (wPropertyValue != null) {
                    property.setValue(wPropertyValue);
                    editor.setForeground(UIManager.getColor("TextField.foreground"));
                    return;
                }
            } catch (Exception pEx) {
            }
            editor.setForeground(Color.red);
        }

        public void focusGained(FocusEvent pEvent) {
        }

        public void focusLost(FocusEvent pEvent) {
            // Rewrites the text from the property, so unparsable input is replaced by the last
            // accepted value once focus leaves.
            updateEditor();
        }
    }

    public static class KeySignaturePropertyEditor extends PropertyEditor<KeySignature> {
        private JButton[] ksButtons;

        public KeySignaturePropertyEditor(Property<KeySignature> pProperty) {
            super(pProperty);
        }

        protected void initialize(PropertiesPanel pOwner, ResourceBundle resources) {
            // One button per index 0 to 6, each showing the note for that index followed by its
            // accidental symbol.
            JPanel wKeySignaturePanel = new JPanel(new GridLayout(1, 7));
            ksButtons = new JButton[7];

            for (int index = 0; index < 7; index++) {
                ksButtons[index] = new JButton();
                ksButtons[index].addActionListener(new KeySignatureAction(index));
                ksButtons[index].setPreferredSize(new Dimension(0, DEFAULT_FIXED_FIELD_HEIGHT));
                wKeySignaturePanel.add(ksButtons[index]);
            }
            add(wKeySignaturePanel);
            updateEditor();
        }

        protected void updateEditor() {
            for (int index = 0; index < 7; index++) {
                updateEditorButton(index);
            }
        }

        protected void updateEditorButton(int pIndex) {
            ksButtons[pIndex].setText(Note.pitchToNote(pIndex) + property.getValue().getAccidental(pIndex).getSymbol());
        }

        protected void updateKeysignature(int pIndex, Accidental pAccidental) {
            // Edits the current KeySignature in place through its accidentals array, without
            // calling setValue.
            property.getValue().getAccidentals()[pIndex] = pAccidental;
            updateEditorButton(pIndex);
        }

        private class KeySignatureAction implements ActionListener {
            private int index;

            public KeySignatureAction(int pIndex) {
                index = pIndex;
            }

            public void actionPerformed(ActionEvent pEvent) {
                // Steps to the next Accidental in declaration order, wrapping from the last back
                // to the first, and skips any that Note.isAccidentalValid rejects for this index.
                Accidental wAcd = property.getValue().getAccidental(index);
                int ordinal = wAcd.ordinal();
                do {
                    ordinal++;
                    if (ordinal >= Accidental.values().length) {
                        ordinal = 0;
                    }
                    wAcd = Accidental.values()[ordinal];
                }
                while (!Note.isAccidentalValid(index, wAcd));
                updateKeysignature(index, wAcd);
            }
        }
    }

    public static class NotePropertyEditor extends FreeTextPropertyEditor<Note> {
        public NotePropertyEditor(Property<Note> pProperty) {
            super(pProperty);
        }

        /**
         * Parses through Note.parse instead of a String constructor. A null result turns the text
         * red.
         */
        protected Note stringToProperty(String pText) {
            return Note.parse(pText);
        }

        protected void updateEditor() {
            editor.setText(property.getValue().toString(true));
        }
    }

    /**
     * Edits a property whose value is a list of sub-properties, with one nested editor per
     * sub-property in a wrapping row.
     */
    public static class SubPropertyEditor<T> extends PropertyEditor<T> {
        private List<PropertyEditor<T>> propertyEditors = new ArrayList<PropertyEditor<T>>();

        public SubPropertyEditor(Property<T> pProperty) {
            super(pProperty);
        }

        protected List<Property<T>> getProperties() {
            return (List<Property<T>>) property.getValue();
        }

        protected void initialize(final PropertiesPanel pOwner, ResourceBundle resources) {
            JPanel subPropertyPanel = new JPanel(new WrapLayout(FlowLayout.LEFT, 3, 0));
            subPropertyPanel.setOpaque(false);

            for (Property<T> subProperty : getProperties()) {
                // Nested editors come from the owner's createEditor, so they follow the same type
                // table. The sub-property label goes WEST of the editor's own component, and a
                // right-hand line separates neighbours.
                PropertyEditor wPe = pOwner.createEditor(subProperty, resources);
                wPe.add(new JLabel(resources.getString(subProperty.getName())), BorderLayout.WEST);
                wPe.setOpaque(false);
                wPe.setBorder(SUB_PROPERTY_SEPARATOR);
                propertyEditors.add(wPe);
                subPropertyPanel.add(wPe);
            }
            add(subPropertyPanel, BorderLayout.CENTER);
        }

        @Override
        protected void toggle() {
            // Applies the first nested editor's toggleAll to every sub-property, so a list of
            // booleans flips together while other types do nothing. At least one sub-property is
            // required. updateEditor then redraws every nested editor.
            propertyEditors.get(0).toggleAll(getProperties());
            updateEditor();
        }

        protected void updateEditor() {
            // The redraw is queued on the event dispatch thread rather than run during the current
            // event.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    for (PropertyEditor<T> propertyEditor : propertyEditors) {
                        propertyEditor.updateEditor();
                    }
                }
            });
        }
    }

    /**
     * Created when the class initializes, so SMTOceanTheme must already be the current Metal theme
     * by then.
     */
    private static final Border SUB_PROPERTY_SEPARATOR = BorderFactory.createMatteBorder(0, 0, 0, 1,
            SMTOceanTheme.getInstance().getDefaultBorderColor());
}
