package com.mirevo.smt.ui;

import com.mirevo.smt.SheetMusicTeacher;
import com.mirevo.smt.config.library.Library;
import com.mirevo.smt.config.library.LibraryManager;
import com.mirevo.smt.config.library.Plugin;
import com.mirevo.smt.config.resource.SheetGeneratorResource;
import com.mirevo.smt.generator.SheetGenerator;
import com.mirevo.smt.ui.swing.SMTOceanTheme;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import kjui.exception.ExceptionEvent;
import kjui.layout.VerticalFlowLayout;
import kjui.locale.LocaleAssistant;
import kjui.util.JComponentFactory;

/**
 * This class defines a dialog for selecting a sheet music generator plugin
 * from the plugin libraries.
 */
public class SheetGeneratorLibraryDialog extends JDialog {

  /** Constant that describes the field type as a name. */
  private static final int FIELD_NAME = 0;
  /** Constant that describes the field type as a description. */
  private static final int FIELD_DESCRIPTION = 1;
  /** Constant that describes the field type as an author. */
  private static final int FIELD_AUTHOR = 2;
  /** Constant that describes the field type as an email. */
  private static final int FIELD_EMAIL = 3;
  /** Constant that describes the field type as a website. */
  private static final int FIELD_WEBSITE = 4;
  /** Constant that describes the field type as a version. */
  private static final int FIELD_VERSION = 5;
  /** Constant that describes the plugin manager type as local. */
  private static final int MANAGER_LOCAL = 0;
  /** Constant that describes the plugin manager type as online. */
  private static final int MANAGER_ONLINE = 1;

  /** The application entry point. */
  private SheetMusicTeacher application;
  /** An array of panels containing the selection for a given source. */
  private LibraryManagementPanel[] libraryManagementPanels =
    new LibraryManagementPanel[2];
  /** The tabs used to access the local/online library selection panels. */
  private JTabbedPane tabs;
  /** The select button. */
  private JButton selectButton;

  /**
   * Constructs a sheet library dialog.
   * 
   * @param pParent The parent frame.
   * @param pApplication The application entry point.
   */
  public SheetGeneratorLibraryDialog(MainDialog pParent, SheetMusicTeacher pApplication) {
    // The parent must be a MainDialog, because getMainDialog casts getParent() back to that type.
    super(pParent);
    this.application = pApplication;
    initialise();
  }

  /**
   * Changes the language used to display the UI components.
   * 
   * @param pLocale The locale to change to.
   */
  public void changeLocale(Locale pLocale) {
    LocaleAssistant.translate(this, pLocale);
  }

  /**
   * Returns the currently selected user object from the currently selected
   * JTree.<br>
   * This method may return null if there is no selection in the JTree or if
   * the user object is not set.
   * 
   * @return The selected user object.
   */
  private Object getCurrentSelection() {
    // The selected tab index is used as an index into libraryManagementPanels, so tab order must
    // match MANAGER_LOCAL and MANAGER_ONLINE. Returns null for an empty selection or for a node
    // with no user object, such as the root.
    TreePath wPath =
      libraryManagementPanels[tabs.getSelectedIndex()].getLibraryTree()
        .getSelectionPath();
    if (wPath != null) {
      return ((DefaultMutableTreeNode) wPath.getLastPathComponent())
        .getUserObject();
    }
    return null;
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
   * Handles any exceptions that occur.
   * 
   * @param pEe The Exception Event that occured.
   */
  private void handleException(ExceptionEvent pEe) {
    getMainDialog().handleException(pEe);
  }

  /**
   * Initializes the dialog.
   */
  private void initialise() {
    // Order matters: initializeUI creates the library panels that initializeLocalLibraries fills.
    initializeUI();
    initializeLocalLibraries();
  }

  /**
   * Initializes the local library tree.
   */
  private void initializeLocalLibraries() {
    LibraryManager wLbm = application.getLibraryManager();
    List<Library> wLibs = wLbm.getLibraries();
    // The root holds null and stays hidden, so the libraries appear as the top-level nodes.
    DefaultMutableTreeNode wRoot = new DefaultMutableTreeNode(null);
    for (Library wLib : wLibs) {
      DefaultMutableTreeNode wLibNode = new DefaultMutableTreeNode(wLib);
      List<Plugin> wPlugins = wLib.getPlugins();
      for (Plugin wPlugin : wPlugins) {
        // Only plugins of type "SheetGenerator" are listed. A library is still added when none of
        // its plugins match, and it then shows as a leaf with the generator icon.
        if (wPlugin.getType().equals("SheetGenerator")) {
          wLibNode.add(new DefaultMutableTreeNode(wPlugin));
        }
      }
      wRoot.add(wLibNode);
    }
    // This replaces the tree's initial model. Any earlier selection is lost.
    libraryManagementPanels[MANAGER_LOCAL].getLibraryTree().setModel(
      new DefaultTreeModel(wRoot));
  }

  /**
   * Initializes the user interface.
   */
  private void initializeUI() {
    setLayout(new BorderLayout());
    // Modal, so showing the dialog blocks the caller until it is hidden.
    setModal(true);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent pEvent) {
        // Closing only hides the dialog, so the same instance can be shown again.
        setVisible(false);
      }
    });
    JComponentFactory.installEscapeKeyCloseListener(this);
    setName("dialogSheetGeneratorLibrary");

    JPanel layoutPanel = new JPanel(new BorderLayout());
    layoutPanel.setBorder(SMTOceanTheme.getInstance().getMargins());

    // Construct the button panel.
    JPanel wButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    wButtonPanel.setOpaque(false);
    // selectButton must exist before the tabs are added. Adding the first tab selects it and fires
    // the change listener, which calls setSelectable.
    selectButton =
      (JButton) wButtonPanel.add(JComponentFactory.createJButton("Select",
        this));
    // Enter triggers Select, but only while the button is enabled.
    getRootPane().setDefaultButton(selectButton);
    wButtonPanel.add(JComponentFactory.createJButton("Cancel", this));
    layoutPanel.add(wButtonPanel, BorderLayout.SOUTH);

    // Construct tabs panels.
    tabs = new JTabbedPane();
    tabs.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent pEvent) {
        // The index passed here is ignored. The button state is recomputed from the new tab's tree
        // selection.
        notifyTabChange(((JTabbedPane) pEvent.getSource()).getSelectedIndex());
      }
    });
    libraryManagementPanels[MANAGER_LOCAL] = new LibraryManagementPanel();
    libraryManagementPanels[MANAGER_LOCAL].setName("tabLocal");
    tabs.addTab("", libraryManagementPanels[MANAGER_LOCAL]);
    libraryManagementPanels[MANAGER_ONLINE] = new LibraryManagementPanel();
    libraryManagementPanels[MANAGER_ONLINE].setName("tabOnline");
    tabs.addTab("", libraryManagementPanels[MANAGER_ONLINE]);
    // Only the local tab can be chosen. The online panel exists so both panels share the same
    // layout and divider position.
    tabs.setEnabledAt(MANAGER_ONLINE, false);

    // Synchronize split panels.
    new SplitSynchronizer(libraryManagementPanels);

    // Complete the dialog construction.
    layoutPanel.add(tabs);
    add(layoutPanel);
    getRootPane().setOpaque(false);
    setSize(800, 420);
    // This must follow setSize, because centring uses the dialog's size.
    setLocation(JComponentFactory.calculateCenter(getParent().getBounds(),
      getSize()));
    // Runs last so every named component already exists when translated.
    changeLocale(Locale.getDefault());
  }

  /**
   * Method called when the tab is changed.
   * 
   * @param pSelectedTab The current tab.
   */
  private void notifyTabChange(int pSelectedTab) {
    setSelectable(getCurrentSelection() instanceof Plugin);
  }

  /**
   * Sets the currently selected sheet generator.
   * 
   * @param pSheetGenerator The current sheet generator.
   */
  public void setCurrentSelection(SheetGenerator pSheetGenerator) {
    // Null leaves the current selection unchanged.
    if (pSheetGenerator == null) {
      return;
    }
    String wLibraryId = pSheetGenerator.getPlugin().getLibrary().getId();
    // Only the local tree is searched, so the local tab is shown first.
    tabs.setSelectedIndex(MANAGER_LOCAL);
    JTree wTree = libraryManagementPanels[MANAGER_LOCAL].getLibraryTree();
    DefaultMutableTreeNode wRoot =
      (DefaultMutableTreeNode) wTree.getModel().getRoot();
    for (int i = 0; i < wRoot.getChildCount(); i++) {
      DefaultMutableTreeNode wLibraryNode =
        (DefaultMutableTreeNode) wRoot.getChildAt(i);
      // Every child of the root holds a Library, as built by initializeLocalLibraries.
      if (((Library) wLibraryNode.getUserObject()).getId().equals(wLibraryId)) {
        for (int j = 0; j < wLibraryNode.getChildCount(); j++) {
          DefaultMutableTreeNode wPluginNode =
            (DefaultMutableTreeNode) wLibraryNode.getChildAt(j);
          if (((Plugin) wPluginNode.getUserObject()).getId().equals(
            pSheetGenerator.getPlugin().getId())) {
            // The loop does not stop at the first match. With duplicate plugin ids, the last match
            // stays selected. With no match, the previous selection is kept. Selecting a node
            // fires the tree listener, which fills the fields and enables Select.
            wTree.setSelectionPath(new TreePath(wPluginNode.getPath()));
          }
        }
      }
    }
  }

  /**
   * Sets the selectable state.
   * 
   * @param pState The selectable state.
   */
  private void setSelectable(boolean pState) {
    selectButton.setEnabled(pState);
  }

  /**
   * Select button pressed, set the selected plugin as the sheet resource.
   * 
   * @param pEvent The associated event.
   */
  private void buttonSelect(ActionEvent pEvent) {
    // The cast relies on Select being enabled only while a Plugin node is selected.
    application.setSheetResource(new SheetGeneratorResource(
      (Plugin) getCurrentSelection()));
    setVisible(false);
  }

  /**
   * Cancel button pressed. Just close the dialog.
   * 
   * @param pEvent The associated event.
   */
  private void buttonCancel(ActionEvent pEvent) {
    setVisible(false);
  }

  /**
   * This class defines a panel for displaying a tree of library components and
   * their details.
   */
  private class LibraryManagementPanel extends JPanel {

    /** The library and details split pane. */
    private JSplitPane split;

    /** The library tree. */
    private JTree libraryTree;

    /** The info panel. */
    private JPanel libraryInfoPanel;

    /** The info fields. */
    private List<JTextComponent> fields = new ArrayList<JTextComponent>();

    /**
     * Constructs the LibraryManagementPanel object.
     */
    public LibraryManagementPanel() {
      initialize();
    }

    /**
     * Adds a field to a panel.
     * 
     * @param pId The identifier used to indicate the field type.
     * @param pContainer The container to append the field to.
     */
    private void addField(String pId, JPanel pContainer) {
      pContainer.add(JComponentFactory.createJLabel(pId));
      // The cast recovers the JTextField returned by Container.add.
      JTextComponent wField = (JTextField) pContainer.add(new JTextField());
      wField.setEditable(false);
      wField
        .setBackground(UIManager.getColor("TextField.background"));
      // The order of addField and addLargeField calls sets the list indices, which must match the
      // FIELD_* constants.
      fields.add(wField);
    }

    /**
     * Adds a large text based field for multi-line entry.
     * 
     * @param pId The field identifier.
     * @param pContainer The container to append the field to.
     */
    private void addLargeField(String pId, JPanel pContainer) {
      pContainer.add(JComponentFactory.createJLabel(pId));
      JTextArea wField = new JTextArea();
      wField.setEditable(false);
      wField.setLineWrap(true);
      JScrollPane wTfsp = new JScrollPane(wField);
      pContainer.add(wTfsp, Integer.valueOf(96));
      wTfsp.setEnabled(false);
      wTfsp.setBorder(UIManager.getBorder("TextField.border"));
      fields.add(wField);
    }

    /**
     * Returns the tree being displayed by the panel.
     * 
     * @return The management tree.
     */
    public JTree getLibraryTree() {
      return libraryTree;
    }

    /**
     * Returns the split pane.
     * 
     * @return The split pane.
     */
    public JSplitPane getSplitPane() {
      return split;
    }

    /**
     * Initializes the panel.
     */
    protected void initialize() {
      initializeUI();
    }

    /**
     * Initialises the user interface.
     */
    protected void initializeUI() {
      setBorder(SMTOceanTheme.getInstance().getMargins());
      setLayout(new BorderLayout(8, 8));
      JPanel wLibraryTreePanel = new JPanel(new BorderLayout());
      wLibraryTreePanel.add(JComponentFactory.createJLabel("Libraries"),
        BorderLayout.NORTH);
      libraryTree = new JTree();
      // The root holds no data, so it is hidden and its children get expand handles.
      libraryTree.setRootVisible(false);
      libraryTree.setShowsRootHandles(true);
      ((DefaultTreeCellRenderer) libraryTree.getCellRenderer()).setLeafIcon(JComponentFactory
        .getIcon("images/generator.png"));
      libraryTree.addTreeSelectionListener(new TreeSelectionListener() {
        public void valueChanged(TreeSelectionEvent pEvent) {
          DefaultMutableTreeNode wNode =
            (DefaultMutableTreeNode) pEvent.getPath()
              .getLastPathComponent();
          // A null user object, such as the root, matches neither branch and leaves the fields
          // unchanged.
          Object wUserObject = wNode.getUserObject();
          if (wUserObject instanceof Library) {
            fields.get(FIELD_NAME).setText(
              ((Library) wUserObject).getName());
            fields.get(FIELD_DESCRIPTION).setText(
              ((Library) wUserObject).getDescription());
            fields.get(FIELD_AUTHOR).setText(
              ((Library) wUserObject).getAuthor());
            fields.get(FIELD_EMAIL).setText(
              ((Library) wUserObject).getEmail());
            fields.get(FIELD_WEBSITE).setText(
              ((Library) wUserObject).getWebsite());
            fields.get(FIELD_VERSION).setText(
              ((Library) wUserObject).getVersion());
            setLibraryFieldsVisible(true);
            setSelectable(false);
          }
          else if (wUserObject instanceof Plugin) {
            fields.get(FIELD_NAME).setText(
              ((Plugin) wUserObject).getName());
            fields.get(FIELD_DESCRIPTION).setText(
              ((Plugin) wUserObject).getDescription());
            // A plugin fills only the name and description. The remaining fields keep their old
            // text but are hidden.
            setLibraryFieldsVisible(false);
            setSelectable(true);
          }
        }
      });
      wLibraryTreePanel.add(new JScrollPane(libraryTree));
      libraryInfoPanel = new JPanel(new VerticalFlowLayout());
      addField("Name", libraryInfoPanel);
      addLargeField("Description", libraryInfoPanel);
      addField("Author", libraryInfoPanel);
      addField("Email", libraryInfoPanel);
      addField("Website", libraryInfoPanel);
      addField("Version", libraryInfoPanel);
      split =
        new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, wLibraryTreePanel,
          libraryInfoPanel);
      // This is the starting width of the tree side. SplitSynchronizer copies any later change to
      // the other panel.
      split.setDividerLocation(250);
      split.setDividerSize(8);
      split.setOpaque(false);
      split.setBorder(null);
      split.setContinuousLayout(true);
      add(split);
    }

    /**
     * Method used to set the visible state of the library only fields.
     * 
     * @param pState The visible state.
     */
    private void setLibraryFieldsVisible(boolean pState) {
      // The components alternate label and field: name 0–1, description 2–3, then author onward
      // from 4. Only the library-only rows are toggled, so adding fields before Author shifts this
      // start index.
      for (int i = 4; i < libraryInfoPanel.getComponentCount(); i++) {
        libraryInfoPanel.getComponent(i).setVisible(pState);
      }
    }
  }

  /**
   * Utility class used for synchronizing the split panes of the library
   * management panels.
   */
  private static class SplitSynchronizer implements PropertyChangeListener {

    /** The synchronized library management panels. */
    private LibraryManagementPanel[] lmps;
    /** Synchronization flag. */
    private boolean dividerChange = false;

    /**
     * Constructs the SplitSynchronizer object.
     * 
     * @param pLmps The synchronized library management panels.
     */
    public SplitSynchronizer(LibraryManagementPanel[] pLmps) {
      lmps = pLmps;
      initialize(pLmps);
    }

    /**
     * Initializes the object.
     * 
     * @param pLmps The synchronized library management panels.
     */
    private void initialize(LibraryManagementPanel[] pLmps) {
      for (int i = 0; i < pLmps.length; i++) {
        pLmps[i].getSplitPane().addPropertyChangeListener(
          JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
      }
    }

    /**
     * Sets the location of all the dividers to that of the changed divider.
     * 
     * @param pPce The associated property change event.
     */
    public void propertyChange(PropertyChangeEvent pPce) {
      // setDividerLocation on another pane fires this listener again. The flag stops that re-entry
      // from looping between the panes.
      if (!dividerChange) {
        dividerChange = true;
        // The new value of DIVIDER_LOCATION_PROPERTY is an Integer that is unboxed here.
        int wDividerLocation = (Integer) pPce.getNewValue();
        for (int i = 0; i < lmps.length; i++) {
          // The pane that fired the event already has the new location.
          if (lmps[i].getSplitPane() != pPce.getSource()) {
            lmps[i].getSplitPane().setDividerLocation(wDividerLocation);
          }
        }
        dividerChange = false;
      }
    }
  }

}
