package com.mirevo.smt.ui;

import com.mirevo.smt.generator.SheetGenerator;
import com.mirevo.smt.ui.swing.SMTOceanTheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import kjui.exception.ExceptionEvent;
import kjui.locale.LocaleAssistant;
import kjui.util.JComponentFactory;

/**
 * Dialog showing the selected sheet generator's name and an editor for its plugin properties.
 * Generate asks the main dialog for a new sheet, and Close only hides the dialog.
 */
public class SheetGeneratorPropertiesDialog extends JDialog {

  /** The field displaying the generator name. */
  protected JTextField generatorName;
  /** The property panel used to edit the plugin properties. */
  protected PluginPropertiesPanel propertyPanel;
  /** The current resource bundle. */
  protected ResourceBundle resources;

  /**
   * Constructs an sheet generator properties dialog object.
   */
  public SheetGeneratorPropertiesDialog(MainDialog pParent) {
    super(pParent);
    initialise();
  }

  /**
   * Changes the language used to display the UI components.
   * 
   * @param pLocale The locale to change to.
   */
  public void changeLocale(Locale pLocale) {
    // Keeps the bundle returned by the translation for later lookups.
    resources = LocaleAssistant.translate(this, pLocale);
  }
  
  /**
   * Returns the main dialog.
   * 
   * @return The main dialog.
   */
  protected MainDialog getMainDialog() {
    return (MainDialog) getParent();
  }
  
  /**
   * Returns the selected sheet generator.
   * 
   * @return The selected sheet generator.
   */
  public SheetGenerator getSheetGenerator() {
    if (propertyPanel != null) {
      // The cast assumes the panel was given a SheetGenerator through setSheetGenerator.
      return (SheetGenerator)propertyPanel.getPlugin();
    }
    return null;
  }
  
  /**
   * Handles any exceptions that may occur.
   * 
   * @param pEe The associated exception event.
   */
  protected void handleException(ExceptionEvent pEe) {
    getMainDialog().handleException(pEe);
  }
  
  /**
   * Initialises the dialog.
   */
  private void initialise() {
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent pEvent) {
        // Closing hides the dialog, so the generator and property panel stay set for the next
        // showing.
        setVisible(false);
      }
    });
    JComponentFactory.installEscapeKeyCloseListener(this);
    setName("dialogSheetGeneratorProperties");
    
    JPanel wOuterPanel = new JPanel(new BorderLayout());
    wOuterPanel.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
    
    // Build generator name panel.
    JPanel wGnp = new JPanel(new BorderLayout());
    wGnp.setBorder(BorderFactory.createEmptyBorder(0,0,8,0));
    generatorName = new JTextField();
    // The left padding separates the name from the bold label.
    generatorName.setBorder(BorderFactory.createEmptyBorder(0,8,0,0));
    generatorName.setEditable(false);
    JLabel wGeneratorLabel = new JLabel();
    wGeneratorLabel.setName("lblGenerator");
    wGeneratorLabel.setFont(UIManager.getFont("Theme.bold.font"));
    wGnp.add(wGeneratorLabel, BorderLayout.WEST);
    wGnp.add(generatorName);
    wOuterPanel.add(wGnp, BorderLayout.NORTH);
    
    // Build property panal and add to wOuterPanel.
    propertyPanel = new PluginPropertiesPanel();
    propertyPanel.setBorder(SMTOceanTheme.getInstance().getMarginsWithBorder());
    // Opaque is required for the white background to be painted.
    propertyPanel.setOpaque(true);
    propertyPanel.setBackground(Color.white);
    wOuterPanel.add(propertyPanel);
    
    // Build bottom button panel.
    JPanel wBottomButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton generateButton = JComponentFactory.createJButton("Generate", this);
    // Enter triggers Generate.
    getRootPane().setDefaultButton(generateButton);
    wBottomButtonPanel.add(generateButton);
    wBottomButtonPanel.add(JComponentFactory.createJLabelSeperator());
    wBottomButtonPanel.add(JComponentFactory.createJButton("Close", this));    
    wOuterPanel.add(wBottomButtonPanel, BorderLayout.SOUTH);
    
    add(wOuterPanel);
    setSize(new Dimension(512,296));
    // This must follow setSize, because centring uses the dialog's size.
    setLocation(JComponentFactory.calculateCenter(getParent().getBounds(), getSize()));
    // Runs last so every named component already exists when translated.
    changeLocale(Locale.getDefault());
  }
  
  /**
   * Sets the current sheet generator to view the properties of.
   * 
   * @param pSheetGenerator The sheet generator.
   */
  public void setSheetGenerator(SheetGenerator pSheetGenerator) {
    // pSheetGenerator and its plugin must be non-null. Unlike the library dialog's setter, there
    // is no null check here.
    propertyPanel.setPlugin(pSheetGenerator);
    generatorName.setText(pSheetGenerator.getPlugin().getName());
  }
  
  /**
   * Method called when the Generate button is clicked.
   * 
   * @param pEvent The associated action event.
   */
  private void buttonGenerate(ActionEvent pEvent) {
    // Generate the sheet in the main dialog.
    getMainDialog().newSheet();
  }
  
  /**
   * Method called when the Close button is clicked.
   * 
   * @param pEvent The associated action event.
   */
  private void buttonClose(ActionEvent pEvent) {
    // Hiding keeps the dialog and its state for reuse.
    setVisible(false);
  }

}
