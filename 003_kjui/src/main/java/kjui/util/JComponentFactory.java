/*
 * Builds AWT and Swing components whose names are a fixed prefix plus the letters and digits of a
 * caller-given name, and wires each one's events to a method of that same name on a callback
 * object by reflection. The private ReflectedCallback listeners look up that method on the
 * target's own class. While it runs, they show a wait cursor on the target's window, and they pass
 * any failure to the target's handleException method as an ExceptionEvent. The overloads that take
 * a Map also record each component under its name, and find searches a dialog's or frame's
 * component tree by name. Images are loaded from the class path, cached in a static map and given
 * one transparent color. Further helpers center windows, close dialogs on Escape, set default
 * buttons, hit-test mouse events against a transformed unit square and show a trimmed color
 * chooser.
 */
package kjui.util;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import kjui.component.TextFieldWithDetails;
import kjui.exception.ExceptionEvent;

public class JComponentFactory
{
  /**
   * Name of the method the reflective listeners call on the callback target, passing an
   * ExceptionEvent, when an event callback throws.
   */
  public static final String HANDLE_EXCEPTION_CALLBACK = "handleException";

  // Listens for <ENTER> key and transfers the KeyBoard focus
  // to the next component in a Container.
  public static final KeyListener ENTER_KEY_FOCUS_CHANGE_LISTENER = new EnterKeyFocusChangeListener();

  // Listens for the FocusGain event to auto select all text (works with AWT TextField only). 
  public static final FocusListener SELECT_ALL_ON_FOCUS_GAIN = new SelectAllOnFocusGain();

  /**
   * Pixels of exactly this mid gray in a loaded image become transparent, and every other pixel is
   * made fully opaque.
   */
  private static final Color
    TRANSPARENT_COLOR = new java.awt.Color(128, 128, 128);

  /**
   * Zero margin, so a hyperlink button takes no more room than its text.
   */
  private static final Insets
    NO_INSETS = new Insets(0, 0, 0, 0);

  /**
   * Image cache keyed by resource name. An image is stored only after a successful load and
   * entries are never removed, so every caller gets the same instance for a name.
   */
  private static final Map<String, BufferedImage>
    images = new HashMap<String, BufferedImage>();

  /**
   * Only the window-closing event is forwarded. The window itself is the target, so its own class
   * must declare a method named pCallback that takes a WindowEvent, and the wait cursor shows on
   * that window while the method runs.
   */
  public static void attachWindowListener(Window pWindow, String pCallback)
  {
    pWindow.addWindowListener(new GenericWindowListener(pWindow, pCallback));
  }

  /**
   * Places the child in the middle of the parent's bounds, and the shift by one halves the spare
   * space, rounding down. For a parent at (100, 50) sized 800x600 and a child of 200x100, x =
   * (600>>1)+100 = 400 and y = (500>>1)+50 = 300. A child larger than the parent gets a point left
   * of or above the parent's corner.
   */
  public static Point calculateCenter(Rectangle pParentBounds, Dimension pChildSize)
  {
    return new Point(((pParentBounds.width - pChildSize.width) >> 1) + pParentBounds.x,
        ((pParentBounds.height - pChildSize.height) >> 1) + pParentBounds.y);
  }

  /**
   * Centers against the default toolkit's full screen size and ignores any parent. A 400x300
   * window on a 1920x1080 screen goes to (760, 390).
   */
  public static Point calculateScreenCenter(Dimension pSize)
  {
    Dimension wScrSz = Toolkit.getDefaultToolkit().getScreenSize();
    return new Point((wScrSz.width-pSize.width)/2, (wScrSz.height-pSize.height)/2);
  }

  /**
   * The component must have a parent, or getParent().getBounds() throws NullPointerException. For
   * a window, the parent is its owner, so the window is centered over that owner.
   */
  public static void center(Component pComponent)
  {
    pComponent.setLocation(calculateCenter(pComponent.getParent().getBounds(),
        pComponent.getSize()));
  }

  /**
   * true centers the component on the whole screen, and false centers it over its parent as in the
   * one-argument form.
   */
  public static void center(Component pComponent, boolean pOnScreen)
  {
    if (pOnScreen)
      pComponent.setLocation(calculateScreenCenter(pComponent.getSize()));
    else
      center(pComponent);
  }

  //--------------------------------------------------------------------------------------------
  //  AWT Component Factories [BEGIN]
  //--------------------------------------------------------------------------------------------

  public static CheckboxMenuItem createCheckboxMenuItem(String pName, Object pCallback)
  {
    // Uses the label as the callback name too, and the item starts unchecked.
    return createCheckboxMenuItem(pName, false, pCallback);
  }

  public static CheckboxMenuItem createCheckboxMenuItem(String pName, String pCallbackName, Object pCallback)
  {
    return createCheckboxMenuItem(pName, pCallbackName, false, pCallback);
  }

  public static CheckboxMenuItem createCheckboxMenuItem(String pName, boolean pState, Object pCallback)
  {
    return createCheckboxMenuItem(pName, pName, pState, pCallback);
  }

  /**
   * pName is only the visible label, while pCallbackName sets both the component name and the
   * method called. For createCheckboxMenuItem("Show grid", this) the name is
   * checkboxMenuItemShowgrid, and each toggle calls checkboxMenuItemShowgrid(ItemEvent) on this.
   * The state is set before the listener is attached, so the initial state never reaches the
   * callback.
   */
  public static CheckboxMenuItem createCheckboxMenuItem(String pName, String pCallbackName, boolean pState, Object pCallback)
  {
    String
      wCin = "checkboxMenuItem" + formatForMethodName(pCallbackName);

    CheckboxMenuItem
      wMi = new CheckboxMenuItem(pName);

    wMi.setName(wCin);
    wMi.setState(pState);
    wMi.addItemListener(new GenericItemListener(pCallback, wCin));

    return wMi;
  }
  

  /**
   * This is the factory method that will create a panel using the following basic form:
   * <pre>
   * +--------------+---------------+
   * | Label (West) | Field (Center)|
   * +--------------+---------------+
   * | Label        | Field         |
   * +--------------+---------------+
   * | Label        | Field         |
   * +--------------+---------------+
   * </pre>
   * Each label is named after its field.
   */
  public static JPanel createLabelledFieldPanel(JComponent... pFields)
  {
    // Labels form a column on the west, and the fields fill the center and take the remaining
    // width.
    JPanel
      wMain = new JPanel(new BorderLayout(8, 8));

    // There is one row per argument, so label i lines up with field i.
    JPanel
      wFields = new JPanel(new GridLayout(pFields.length, 1));

    JPanel
      wValues = new JPanel(new GridLayout(pFields.length, 1, 8, 4));

    // Build up the 2 panels
    for (int i=0; i < pFields.length; i++)
    {
      // Labels are created without text. Only their name, copied from the field, ties them to it,
      // so any text has to be set on them afterwards. A null entry gets no label.
      if (pFields[i] != null)
        wFields.add(new JLabel()).setName(pFields[i].getName());

      wValues.add(pFields[i]);
    }

    // The height is fixed at 24 pixels per row, so three fields give 72. The width is the column's
    // preferred width.
    wFields.setSize(new Dimension(wFields.getPreferredSize().width, pFields.length * 24));
    wValues.setSize(new Dimension(wValues.getPreferredSize().width, pFields.length * 24));

    wMain.add(wFields, BorderLayout.WEST);
    wMain.add(wValues);

    return wMain;
  }

  //--------------------------------------------------------------------------------------------
  //  AWT Component Factories [END]
  //--------------------------------------------------------------------------------------------

  //--------------------------------------------------------------------------------------------
  //  Swing Component Factories [BEGIN]
  //--------------------------------------------------------------------------------------------

  public static JLabel createJLabel(String pName)
  {
    JLabel
      wLabel = new JLabel();

    // The label gets no text. "User name" gives the name labelUsername, since case is kept and the
    // space is dropped.
    wLabel.setName("label" + formatForMethodName(pName));

    return wLabel;
  }
  

  public static JButton createJButton(String pName, Object pCallback)
  {
    return createJButton(pName, pCallback, null);
  }

  /**
   * The component name, such as buttonOk for "Ok", is both the key stored in pCcm and the method
   * called on pCallback with the ActionEvent on each press. A null pCcm skips the registration,
   * and an existing entry with the same name is replaced. The button has no text yet.
   */
  public static JButton createJButton(String pName, Object pCallback, Map<String, JComponent> pCcm)
  {
    String
      wBn = "button" + formatForMethodName(pName);

    JButton
      wButton = new JButton();
      
    wButton.setName(wBn);
    wButton.addActionListener(new GenericActionListener(pCallback, wBn));

    if (pCcm != null)
      pCcm.put(wBn, wButton);

    return wButton;
  }
  
  
  /**
   * Creates a JButton that looks like a hyperlink.
   * The button name will be prefixed with "hyperlink"
   * so hyperlinkOk for "Ok".
   */
  public static JComponent createHyperlink(String pName, Object pCallback)
  {
    String
      hyperlinkName = "hyperlink" + formatForMethodName(pName);
    
    // This anonymous subclass wraps all text set through setText in underlined dark-blue HTML, so
    // callers pass plain text. getText then returns the HTML form.
    JButton
      hyperlink = new JButton() {
        public void setText(String text) {
          super.setText("<HTML><FONT color=\"#000099\"><U>" + text + "</U></FONT></HTML>");
        }};

    hyperlink.setName(hyperlinkName);
    // Removing the border, focus ring and fill leaves only the underlined text, and the hand
    // cursor marks it as clickable.
    hyperlink.setBorderPainted(false);
    hyperlink.setFocusPainted(false);
    hyperlink.setContentAreaFilled(false);
    hyperlink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    hyperlink.setMargin(NO_INSETS);
    hyperlink.addActionListener(new GenericActionListener(pCallback, hyperlinkName));
    // Only a height of 16 is set here, and the width is left to the layout.
    hyperlink.setSize(0, 16);
    
    return hyperlink;
  }
  

  public static JButton createJToolbarButton(String pName, String pImage, Object pCallback)
  {
    return createJToolbarButton(pName, pImage, pCallback, null);
  }

  /**
   * The width is fixed at 26 and the height is two pixels below the default, so all toolbar
   * buttons share one size. The button is not focusable, so clicking it leaves keyboard focus
   * where it was. The icon comes from the shared image cache, and a missing resource throws a
   * RuntimeException before any button exists.
   */
  public static JButton createJToolbarButton(String pName, String pImage, Object pCallback, Map<String, JComponent> pCcm)
  {
    String
      wBn = "toolbarButton" + formatForMethodName(pName);

    JButton wButton = new JButton(getIcon(pImage));

    wButton.setName(wBn);
    wButton.setPreferredSize(new Dimension(26, wButton.getPreferredSize().height - 2));
    wButton.setFocusable(false);
    wButton.addActionListener(new GenericActionListener(pCallback, wBn));

    if (pCcm != null)
      pCcm.put(wBn, wButton);

    return wButton;
  }
  

  public static JToggleButton createJToolbarToggleButton(String pName, String pImage, Object pCallback)
  {
    return createJToolbarToggleButton(pName, pImage, pCallback, null);
  }

  /**
   * This uses the same toolbarButton prefix as createJToolbarButton, so a toggle and a plain
   * toolbar button with the same pName get the same name, and the later one replaces the earlier
   * in pCcm. The callback gets an ActionEvent on every press, whichever way the toggle flips.
   */
  public static JToggleButton createJToolbarToggleButton(String pName, String pImage, Object pCallback, Map<String, JComponent> pCcm)
  {
    String
      wBn = "toolbarButton" + formatForMethodName(pName);

    JToggleButton wButton = new JToggleButton(getIcon(pImage));

    wButton.setName(wBn);
    wButton.setPreferredSize(new Dimension(26, wButton.getPreferredSize().height - 2));
    wButton.setFocusable(false);
    wButton.addActionListener(new GenericActionListener(pCallback, wBn));

    if (pCcm != null)
      pCcm.put(wBn, wButton);

    return wButton;
  }

  public static JCheckBox createJCheckBox(String pName, Object pCallback)
  {
    return createJCheckBox(pName, pCallback, null);
  }

  /**
   * The callback gets an ItemEvent on each change of the selected state. "Bold", for example,
   * gives the name and method checkboxBold.
   */
  public static JCheckBox createJCheckBox(String pName, Object pCallback, Map<String, JComponent> pCcm)
  {
    String
      wCin = "checkbox" + formatForMethodName(pName);

    JCheckBox
      wCheckbox = new JCheckBox();

    wCheckbox.setName(wCin);
    wCheckbox.addItemListener(new GenericItemListener(pCallback, wCin));

    if (pCcm != null)
      pCcm.put(wCin, wCheckbox);

    return wCheckbox;
  }
  

  public static JComboBox createJComboBox(String pName, ComboBoxModel pModel, Object pCallback)
  {
    return createJComboBox(pName, pModel, pCallback, null);
  }

  /**
   * Item listeners on a combo box are told once about the item deselected and once about the item
   * selected, so one user choice normally makes two calls. The callback can check
   * ItemEvent.getStateChange to act on only one of them.
   */
  public static JComboBox createJComboBox(String pName, ComboBoxModel pModel, Object pCallback, Map<String, JComponent> pCcm)
  {
    String wCin = "comboBox" + formatForMethodName(pName);

    JComboBox wComboBox = new JComboBox(pModel);
    
    wComboBox.setName(wCin);
    wComboBox.addItemListener(new GenericItemListener(pCallback, wCin));

    if (pCcm != null)
      pCcm.put(wCin, wComboBox);

    return wComboBox;
  }

  public static JComboBox createJToolbarComboBox(String pName, ComboBoxModel pModel, Object pCallback)
  {
    return createJToolbarComboBox(pName, pModel, pCallback, null);
  }

  /**
   * The box is not focusable, so picking a value on the toolbar does not take focus from the
   * component being edited.
   */
  public static JComboBox createJToolbarComboBox(String pName, ComboBoxModel pModel, Object pCallback, Map<String, JComponent> pCcm)
  {
    String
      wCin = "toolbarComboBox" + formatForMethodName(pName);

    JComboBox
      wComboBox = new JComboBox(pModel);

    wComboBox.setName(wCin);
    wComboBox.setFocusable(false);
    wComboBox.addItemListener(new GenericItemListener(pCallback, wCin));

    if (pCcm != null)
      pCcm.put(wCin, wComboBox);

    return wComboBox;
  }


  //---------------
  // Menu Creation
  //---------------
  
  public static JCheckBoxMenuItem createJCheckBoxMenuItem(String pName, Object pCallback)
  {
    return createJCheckBoxMenuItem(pName, pCallback, null);
  }

  /**
   * Shares the checkboxMenuItem prefix with the AWT createCheckboxMenuItem, but here both the name
   * and the callback come from pName, and no label text is set.
   */
  public static JCheckBoxMenuItem createJCheckBoxMenuItem(String pName, Object pCallback, Map<String, JComponent> pCcm)
  {
    String
      wCin = "checkboxMenuItem" + formatForMethodName(pName);

    JCheckBoxMenuItem
      wMi = new JCheckBoxMenuItem();

    wMi.setName(wCin);
    wMi.addItemListener(new GenericItemListener(pCallback, wCin));

    if (pCcm != null)
      pCcm.put(wCin, wMi);

    return wMi;
  }
  

  public static JMenu createJMenu(String pName)
  {
    return createJMenu(pName, null);
  }

  /**
   * A menu gets only a name and no listener, and it can still be recorded in pCcm.
   */
  public static JMenu createJMenu(String pName, Map<String, JComponent> pCcm)
  {
    String
      wMin = "menu" + formatForMethodName(pName);

    JMenu
      wMenu = new JMenu();

    wMenu.setName(wMin);

    if (pCcm != null)
      pCcm.put(wMin, wMenu);

    return wMenu;
  }
  

  public static JMenuItem createJMenuItem(String pName, Object pCallback)
  {
    return createJMenuItem(pName, pCallback, null);
  }

  /**
   * Each activation calls menuItemX(ActionEvent) on pCallback, where X is pName reduced to its
   * letters and digits.
   */
  public static JMenuItem createJMenuItem(String pName, Object pCallback, Map<String, JComponent> pCcm)
  {
    String
      wMin = "menuItem" + formatForMethodName(pName);

    JMenuItem
      wMi = new JMenuItem();

    wMi.setName(wMin);
    wMi.addActionListener(new GenericActionListener(pCallback, wMin));

    if (pCcm != null)
      pCcm.put(wMin, wMi);

    return wMi;
  }


  //--------------
  // Heavy Weight
  //--------------

  public static MenuItem createMenuItem(String pName, Object pCallback)
  {
    return createMenuItem(pName, pName, pCallback);
  }

  /**
   * For this AWT menu item, pName is the label, and pCallbackName sets the name and the method
   * called. The overloads take no map because MenuItem is not a JComponent.
   */
  public static MenuItem createMenuItem(String pName, String pCallbackName, Object pCallback)
  {
    String
      wMim = "menuItem" + formatForMethodName(pCallbackName);

    MenuItem
      wMi = new MenuItem(pName);

    wMi.setName(wMim);
    wMi.addActionListener(new GenericActionListener(pCallback, wMim));

    return wMi;
  }

  //-------------------------------
  // Labels, Text Areas and Fields
  //-------------------------------

  public static TextFieldWithDetails createTextFieldWithDetails(String pName, Object pCallback)
  {
    return createTextFieldWithDetails(pName, pCallback, null);
  }

  /**
   * The built name and the callback target go to the TextFieldWithDetails constructor, and only
   * the registration in pCcm happens here.
   */
  public static TextFieldWithDetails createTextFieldWithDetails(String pName, Object pCallback, Map<String, JComponent> pCcm)
  {
    String
      wTdn = "textFieldWithDetails" + formatForMethodName(pName);

    TextFieldWithDetails
      wTfwd = new TextFieldWithDetails(wTdn, pCallback);

    if (pCcm != null)
      pCcm.put(wTdn, wTfwd);

    return wTfwd;
  }
  

  public static JLabel createJLabelSeperator()
  {
    return createJLabelSeperator(true);
  }

  /**
   * true gives a vertical bar and false a short dash, each padded with spaces. Disabling the label
   * draws it in the look and feel's disabled color.
   */
  public static JLabel createJLabelSeperator(boolean pVertical)
  {
    JLabel
      wLabel = new JLabel(pVertical ? "  |  " : "  -- ");

    wLabel.setEnabled(false);

    return wLabel;
  }
  

  public static JTextArea createJTextArea(String pName)
  {
    return createJTextArea(pName, null, null);
  }

  public static JTextArea createJTextArea(String pName, Object pCallback)
  {
    return createJTextArea(pName, pCallback, null);
  }

  /**
   * A listener is added only when pCallback is not null. It then calls the method on every insert,
   * remove or attribute change of the document, so replacing the whole text with setText usually
   * gives a remove call followed by an insert call.
   */
  public static JTextArea createJTextArea(String pName, Object pCallback, Map<String, JComponent> pCcm)
  {
    String
      wTan = "textArea" + formatForMethodName(pName);

    JTextArea
      wTa = new JTextArea();

    wTa.setName(wTan);

    if (pCallback != null)
      wTa.getDocument().addDocumentListener(new GenericDocumentListener(pCallback, wTan));

    if (pCcm != null)
      pCcm.put(wTan, wTa);

    return wTa;
  }
  

  public static JTextField createJTextField(String pName)
  {
    return createJTextField(pName, null, null);
  }

  public static JTextField createJTextField(String pName, Object pCallback)
  {
    return createJTextField(pName, pCallback, null);
  }

  /**
   * The listener rules are the same as in createJTextArea. "Amount", for example, gives
   * textFieldAmount and the callback textFieldAmount(DocumentEvent).
   */
  public static JTextField createJTextField(String pName, Object pCallback, Map<String, JComponent> pCcm)
  {
    String wTfn = "textField" + formatForMethodName(pName);

    JTextField
      wTf = new JTextField();

    wTf.setName(wTfn);

    if (pCallback != null)
      wTf.getDocument().addDocumentListener(new GenericDocumentListener(pCallback, wTfn));

    if (pCcm != null)
      pCcm.put(wTfn, wTf);

    return wTf;
  }

  //--------------------------------------------------------------------------------------------
  //  Swing Component Factories [END]
  //--------------------------------------------------------------------------------------------

  /**
   * Performs component lookup.  Attached method only works with JDialog.
   */
  public static JComponent find(JDialog pSource, String pComponentName)
  {
    // Starting at the root pane covers the content pane, the menu bar and the glass pane.
    return find(pSource.getRootPane(), pComponentName);
  }

  /**
   * Performs component lookup.  Attached method only works with JFrame.
   */
  public static JComponent find(JFrame pSource, String pComponentName)
  {
    return find(pSource.getRootPane(), pComponentName);
  }

  /**
   * Performs component lookup.  The given component and, depth first, all its children are checked;
   * the first one whose name matches is returned, otherwise a null reference is returned.
   */
  private static JComponent find(JComponent pSource, String pComponentName)
  {
    // This node is checked before its children, so a matching container is returned rather than a
    // matching child inside it.
    if (pSource.getName() != null && pSource.getName().equals(pComponentName))
      return pSource;

    for (Component wChild : pSource.getComponents())
    {
      // Children that are not JComponents, such as AWT components, are skipped along with
      // everything inside them.
      JComponent
        wFound = wChild instanceof JComponent ? find((JComponent)wChild, pComponentName) : null;

      if (wFound != null)
        return wFound;
    }

    return null;
  }

  /**
   * Keeps letters and digits in their original case and drops everything else, so "Save As..."
   * becomes SaveAs. A name with none of them yields an empty string, and the component name is
   * then the bare prefix. A null name throws NullPointerException.
   */
  public static String formatForMethodName(String pName)
  {
    String
      wMethodName = "";

    for (int i=0; i < pName.length(); i++)
      if (Character.isLetterOrDigit(pName.charAt(i)))
        wMethodName += pName.charAt(i);

    return wMethodName;
  }

  public static Icon getIcon(String pResourceName)
  {
    // Each call wraps the cached image in a new ImageIcon.
    return new ImageIcon(getImage(pResourceName));
  }

  /**
   * A failed load throws before the put, so nothing is cached for that name and the next call
   * tries again.
   */
  public static Image getImage(String pName)
  {
    BufferedImage
      wImage = images.get(pName);

    // Load it
    if (wImage == null)
    {
      wImage = loadImageResource(pName);
      images.put(pName, wImage);
    }

    return wImage;
  }

  /**
   * Traverses up the parent hierarchy attempting to locate the containing window component.  If this method
   * cannot trace the context to a window, a null reference is returned.
   */
  public static Window getWindow(Object pSource)
  {
    // Anything that is not a component, such as a plain callback object, always gives null.
    if (pSource instanceof Component)
    {
      Component wCs;
      
      // Climbs until it reaches a Window or the top of the hierarchy. The check after the loop
      // covers a component that was never added to a window.
      for (wCs = (Component)pSource;
              !(wCs instanceof Window) && wCs.getParent() != null;
              wCs = wCs.getParent()
          );
        
      if (wCs instanceof Window)
        return (Window)wCs;
    }
    
    return null;
  }

  public static void installEscapeKeyCloseListener(JDialog dialog)
  {
    // Dispatching WINDOW_CLOSING makes Escape act like the close box, so the dialog's default
    // close operation and any window listeners, such as one from attachWindowListener, run as
    // usual.
    ActionListener
      escListener = new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)); }};

    // WHEN_IN_FOCUSED_WINDOW makes the key work whichever child of the dialog holds focus.
    dialog.getRootPane().registerKeyboardAction(
        escListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }


  /**
   * Makes the button the dialog's default button and gives it the keyboard
   * focus whenever the dialog is shown.
   */
  public static JButton setAsDefaultButtonOf(final JButton button, JDialog dialog)
  {  
    // The root pane then presses this button when Enter is pressed in the dialog.
    dialog.getRootPane().setDefaultButton(button);
    
    // componentShown fires every time the dialog becomes visible, so focus returns to the button
    // on each showing, not only the first.
    dialog.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentShown(ComponentEvent e) {
        button.requestFocusInWindow();
      }});
    
    return button;
  }
  
  /**
   * pAt maps the unit square onto a region on screen. The event point is mapped back and tested
   * against 0..1 on both axes, edges included. With a translation of (10, 20) followed by a scale
   * of (100, 50), the point (60, 45) maps to (0.5, 0.5) and is inside. A transform that cannot be
   * inverted, such as one with a zero scale, prints its stack trace and gives false.
   */
  public static final boolean isMouseInRegion(MouseEvent pEvent, AffineTransform pAt)
  {
    // Transform the coordinates back into the image coordinates
    Point2D   wPoint = new Point2D.Double(pEvent.getX(), pEvent.getY());

    // Source and destination are the same object, so the point is overwritten in place.
    try {pAt.inverseTransform(wPoint, wPoint);}
    catch (NoninvertibleTransformException e) {e.printStackTrace(); return false;}

    return (wPoint.getX() >= 0 && wPoint.getX() <= 1 && wPoint.getY() >= 0 && wPoint.getY() <= 1);
  }

  private static BufferedImage convertToTransparentImage(BufferedImage pImage, Color pTransparentColor)
  {
    // A BITMASK image stores each pixel as either fully opaque or fully transparent, and pixels
    // never written below stay transparent.
    BufferedImage
      wNi = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().
                getDefaultConfiguration().createCompatibleImage(pImage.getWidth(), pImage.getHeight(), Transparency.BITMASK);

    // Copy every pixel except the transparent color, fully opaque, into a new BufferedImage
    int
      wMc = pTransparentColor.getRGB();

    // Both values are compared as ARGB ints. The key color from the Color constructor carries full
    // alpha, so a source pixel matches only if it is fully opaque and exactly that gray.
    for (int y=0; y < pImage.getHeight(); y++)
      for (int x=0; x < pImage.getWidth(); x++)
      {
        // Setting the top byte forces full opacity, so a source pixel 0x7f102030 is written as
        // 0xff102030. A pixel equal to the key color is skipped and stays transparent.
        int
          rgbna = pImage.getRGB(x, y);

        // Convert the image from a non-alpha image into an image supporting opacity
        if (rgbna != wMc)
          wNi.setRGB(x, y, rgbna |= 0xff000000);
      }

    return wNi;
  }

  private static BufferedImage loadImageResource(String pResourceName)
  {
    InputStream
      wIs = null;

    try
    {
      // The class loader resolves the name from the class-path root, so the name takes no leading
      // slash. A missing resource gives a null stream, on which ImageIO.read throws
      // IllegalArgumentException, and that is reported below like an I/O failure.
      wIs = JComponentFactory.class.getClassLoader().getResourceAsStream(pResourceName);
      return convertToTransparentImage(ImageIO.read(wIs), TRANSPARENT_COLOR);
    }
    catch (IOException | IllegalArgumentException pEx)
    {
      // Both kinds of failure become an unchecked exception naming the resource, so callers such
      // as the toolbar factories need no try block.
      throw new RuntimeException("Error loading image: '" + pResourceName + "'", pEx);
    }
    finally
    {
      // The stream is closed even after a failure, and a failing close is ignored so it cannot
      // replace the result or the original exception.
      try {if (wIs != null) wIs.close();}
      catch (IOException pEx) {/*ignore*/}
    }
  }

  /**
   * Shows a simple modal JColorChooser with the first and third chooser panels removed
   * and action buttons for 'Ok' or 'Cancel'.  This is just a convenience method that
   * wraps the complex appearance and behavior description into a single method call.
   * @return A null reference will be returned if the 'Cancel' button is pressed.
   */
  public static Color showJColorChooserSimpleDialog(Component pParent, String pTitle, Color pInitialColor)
  {
    // Create and customize a new JColorChooser
    JColorChooser
      wCc = new JColorChooser(pInitialColor);

    // The panel array is fetched before any removal, and panels are removed by reference, so index
    // 2 still means the third original panel after the first one is gone. The chooser must offer
    // at least three panels, or the array access throws.
    AbstractColorChooserPanel[]
      wCcps = wCc.getChooserPanels();

    // Remove the first and third chooser panels
    wCc.removeChooserPanel(wCcps[0]);
    wCc.removeChooserPanel(wCcps[2]);

    // Create a custom event listener to find out which button was pressed
    JColorChooserActionListener
      wCcal = new JColorChooserActionListener();

    // The dialog is modal, so setVisible below blocks until it closes. Only the OK button gets a
    // listener, and the cancel listener is null.
    JDialog
      wCcd = JColorChooser.createDialog(pParent, pTitle, true, wCc, wCcal, null);
    // The position is worked out from the chooser's preferred size, not from the full dialog with
    // its buttons and title.
    Point
      wCcp = calculateScreenCenter(wCc.getPreferredSize());

    wCcd.setLocation(wCcp.x, wCcp.y);
    wCcd.setVisible(true);

    // Only OK sets the flag. Cancel and the close box both leave it false and give null.
    if (wCcal.isColorAccepted())
      return wCc.getColor();

    return null;
  }

  //--------------------------------------------------------------------------------------------
  //  Private [BEGIN]
  //--------------------------------------------------------------------------------------------

  private static class GenericActionListener extends ReflectedCallback implements ActionListener
  {
    /**
     * pTarget is the object whose method is called, and pCallback is the component name used as
     * the method name.
     */
    public GenericActionListener(Object pTarget, String pCallback)
    {
      super(pTarget, pCallback);
    }

    public void actionPerformed(ActionEvent pEvent)
    {
      callback(pEvent);
    }
  }

  private static class GenericItemListener extends ReflectedCallback implements ItemListener
  {
    public GenericItemListener(Object pTarget, String pCallback)
    {
      super(pTarget, pCallback);
    }

    public void itemStateChanged(ItemEvent pEvent)
    {
      callback(pEvent);
    }
  }

  private static class GenericDocumentListener extends ReflectedCallback implements DocumentListener
  {
    public GenericDocumentListener(Object pTarget, String pCallback)
    {
      super(pTarget, pCallback);
    }

    public void changedUpdate(DocumentEvent pEvent)
    {
      callback(pEvent);
    }

    public void insertUpdate(DocumentEvent pEvent)
    {
      callback(pEvent);
    }

    public void removeUpdate(DocumentEvent pEvent)
    {
      callback(pEvent);
    }

    /**
     * Document events arrive as instances of implementation classes, so a lookup by runtime class
     * would not find a method declared with a DocumentEvent parameter. The interface type is
     * returned instead.
     */
    protected Class getParameterType(Object pParameter)
    {
      return DocumentEvent.class;
    }

  }

  private static class GenericWindowListener extends ReflectedCallback implements WindowListener
  {
    public GenericWindowListener(Object pTarget, String pCallback)
    {
      super(pTarget, pCallback);
    }

    public void windowActivated(WindowEvent pEvent) {}

    public void windowClosed(WindowEvent pEvent) {}

    /**
     * Only the closing request is forwarded, and every other window event is ignored.
     */
    public void windowClosing(WindowEvent pEvent)
    {
      callback(pEvent);
    }

    public void windowDeactivated(WindowEvent pEvent) {}

    public void windowDeiconified(WindowEvent pEvent) {}

    public void windowIconified(WindowEvent pEvent) {}

    public void windowOpened(WindowEvent pEvent) {}
  }

  /**
   * Shared base of the listeners. It holds the target object and the method name and turns each
   * event into a reflective call.
   */
  private static class ReflectedCallback
  {
    private Object target;
    private String callback;

    public ReflectedCallback(Object pTarget, String pCallback)
    {
      target = pTarget;
      callback = pCallback;
    }

    /**
     * The window comes from the target, not from the component that fired, so the wait cursor
     * appears only when the target is itself a component inside a window. The cursor is reset
     * after a normal return and after any caught Exception has been passed to the handler.
     */
    protected void callback(Object pParameter)
    {
      Window
        wHost = getWindow(target);

      // Turn on the "wait" cursor
      if (wHost != null)
        wHost.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      try
      {
        invokeCallbackMethod(callback, pParameter);
      }
      catch (InvocationTargetException pEx)
      {
        // Unwraps the exception thrown inside the callback, so handleException sees the real cause
        // rather than the reflection wrapper.
        handleCallbackException(pParameter, pEx.getTargetException());
      }
      catch (Exception pEx)
      {
        // Other exceptions, such as a SecurityException or an IllegalArgumentException from the
        // reflective call, go to the handler unchanged.
        handleCallbackException(pParameter, pEx);
      }

      // Turn off the 'wait' cursor
      if (wHost != null)
        wHost.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Override to provide a parameter type for the callback method.
     * By default it returns the actual object instance's class
     * used at runtime for the callback.
     */
    protected Class getParameterType(Object pParameter)
    {
      // Returns the exact runtime class. The lookup needs an exact match, so a method declared
      // with a superclass parameter such as AWTEvent is not found.
      return pParameter.getClass();
    }

    private void handleCallbackException(Object pSourceEvent, Throwable pCause)
    {
      try
      {
        // The handler is looked up through getParameterType of the ExceptionEvent. Any failure of
        // the handler itself is only printed, so it cannot recurse.
        invokeCallbackMethod(
            JComponentFactory.HANDLE_EXCEPTION_CALLBACK,
            new ExceptionEvent(pSourceEvent, pCause));
      }
      catch (Exception pEx)
      {
        pEx.printStackTrace();
      }
    }
    
    private void invokeCallbackMethod(String pMethodName, Object pParameter) throws Exception
    {
      try
      {
        // getDeclaredMethod sees private methods, but only those declared on the target's exact
        // class, not inherited ones. setAccessible then lets a private method be called.
        Method
          wMethod = target.getClass().getDeclaredMethod(pMethodName, getParameterType(pParameter));

        wMethod.setAccessible(true);
        wMethod.invoke(target, pParameter);
      }
      catch (NoSuchMethodException pEx)
      {
        // A missing method is not fatal: the expected signature goes to standard error and the
        // event is dropped. When the missing method was the exception handler, the original
        // cause's stack trace is printed so it is not lost.
        System.err.println("Method not found -> private void " + pMethodName +
            "(" + pParameter.getClass().getSimpleName() + ")");
        if (pParameter instanceof ExceptionEvent)
          ((ExceptionEvent)pParameter).getCause().printStackTrace();
      }
    }
  }

  private static class SelectAllOnFocusGain implements FocusListener
  {
    public void focusGained(FocusEvent pEvent)
    {
      if (pEvent.getComponent() instanceof TextField)
        ((TextField)pEvent.getComponent()).selectAll();
    }

    public void focusLost(FocusEvent pEvent) {}
  }
  
  private static class EnterKeyFocusChangeListener implements KeyListener
  {
    public void keyPressed(KeyEvent pEvent)
    {
      
    }

    /**
     * Acting on release means the press and typed events have already reached the component before
     * focus moves on.
     */
    public void keyReleased(KeyEvent pEvent)
    {
      if (pEvent.getKeyCode() == KeyEvent.VK_ENTER)
        pEvent.getComponent().transferFocus();
    }

    public void keyTyped(KeyEvent pEvent)
    {
      
    }
  }

  /**
   * There is one instance per dialog. The flag starts false and is never reset, so it records
   * whether OK was pressed at least once.
   */
  private static class JColorChooserActionListener implements ActionListener
  {
    private boolean
      colorAccepted = false;

    public void actionPerformed(ActionEvent pEvent)
    {
      colorAccepted = true;
    }

    public boolean isColorAccepted()
    {
      return colorAccepted;
    }
  }

  /**
   * Plain holder for a text and a mnemonic, with package-private fields and no accessors.
   */
  public static class Translation
  {
    String
      text;
    int
      mnemonic;
  }
  
}
