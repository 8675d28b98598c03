/*
 * Lets a user edit one printed header or footer: its name, three rich-text sections (left, center,
 * right) and its background. initialize keeps the real header/footer and its manager, builds the
 * layout through construct, then focuses the center pane. Each pane edits a clone of the matching
 * document, and an inner color manager holds the background, so nothing reaches the real object
 * until OK. On OK, one undoable change swaps in the edited documents, name and background. Insert
 * buttons, caret and focus listeners all route through this dialog to keep the font toolbar aimed
 * at the focused pane and to type field tags at its caret.
 */
package com.sytalin.ui.internal.print;

import com.sytalin.core.iapi.QHeaderFooterManager;
import com.sytalin.ui.internal.general.SytalinTextPane;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.print.XPrintHeaderFooter;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.iapi.ImageUI;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Keymap;
import javax.swing.text.StyledEditorKit;

import net.miginfocom.swing.MigLayout;

/** The HeaderFooterEditor lets users edit the header and footer information which appears on printed output. 
 */
public class EditHeaderFooterDialog extends SubxDialog
  implements ActionListener, CaretListener, FocusListener
{

  /**
   * The three editing panes; each holds a clone of the matching section's document, so typing here
   * leaves realHeaderFooter untouched until OK posts the change.
   */
  protected SytalinTextPane leftElement;
  protected SytalinTextPane centerElement;
  protected SytalinTextPane rightElement;
  protected TextField<String> nameField;
  protected JButton okButton;
  protected JButton cancelButton;
  /**
   * Holds the background being edited; it is shared with the format toolbar and applied to all
   * three panes at once.
   */
  protected BackgroundColorManager colorManager;
  /**
   * Insert buttons; each types a field tag, or for images inserts a picture, at the caret of
   * whichever pane has focus.
   */
  protected JButton pageButton;
  protected JButton pageCountButton;
  protected JButton dateButton;
  protected JButton timeButton;
  protected JButton pathAndFileButton;
  protected JButton fileButton;
  protected JButton userButton;
  protected JButton viewNameButton;
  protected JButton itemButton;
  protected JButton imageButton;
  protected JButton categoryItemButton;
  protected JButton viewCommentsButton;
  protected JCheckBox deleteHeaderFooter;
  /**
   * Set only when OK is pressed; closing by Cancel or any other way leaves it false, which callers
   * read through okd().
   */
  protected boolean okd;
  protected boolean objectDeleted;
  protected FontEditorToolBar fontEditorToolbar;
  /**
   * The object being edited; it changes only through the HeaderFooterEdit posted on OK.
   */
  protected XPrintHeaderFooter realHeaderFooter;
  protected QHeaderFooterManager headerFooterManager;

  final int dialogWidth = 500;
  final int dialogHeight = 309;
  protected JPanel contentPane;

  /**
   * Both labels are resolved once, when the class loads, from the message bundle.
   */
  protected static final String cNameLabel = Messages.getString("DialogEditHeaderFooter19"); //$NON-NLS-1$
  protected static final String cFormatLabel = Messages.getString("FontEditorToolBar1"); //$NON-NLS-1$

  /**
   * @param aFrame owner frame
   * @param headerFooter header or footer to edit
   * @param headerFooterManager manager providing the undo manager
   */
  public EditHeaderFooterDialog(Frame aFrame, XPrintHeaderFooter headerFooter, QHeaderFooterManager headerFooterManager)
  {
    super(aFrame);
    initialize(headerFooter, headerFooterManager);
  }

  /**
   * @param aDialog owner dialog
   * @param headerFooter header or footer to edit
   * @param headerFooterManager manager providing the undo manager
   */
  public EditHeaderFooterDialog(Dialog aDialog, XPrintHeaderFooter headerFooter, QHeaderFooterManager headerFooterManager)
  {
    super(aDialog, true);
    initialize(headerFooter, headerFooterManager);
  }

  /**
   * @param headerFooter header or footer to edit
   * @param headerFooterManager manager providing the undo manager
   */
  protected void initialize(XPrintHeaderFooter headerFooter, QHeaderFooterManager headerFooterManager)
  {
    // Both fields must be set before construct runs, since createNameBox and createEditorBox read
    // realHeaderFooter.
    this.headerFooterManager = headerFooterManager;
    realHeaderFooter = headerFooter;
    // Built before construct because the editor panes and the format toolbar both take it; it
    // starts from the header/footer's current background.
    colorManager = new BackgroundColorManager(headerFooter.getBackgroundColor());

    setResizable(false);

      okd = false;

      // With "wrap 2" the pane has two columns, so each row is a label followed by its control.
      contentPane = new JPanel(new MigLayout(MigLayoutConstants.extendContentPaneConstraints("wrap 2"))); //$NON-NLS-1$
      setContentPane(contentPane);

      // construct creates the panes, so the focus policy and initializeEditor must come after it,
      // as both use them.
      construct();
      setFocusTraversalPolicy(new FocusTraversal());
      initializeEditor();

      pack();
  }

  protected void initializeEditor()
  {
    // The center pane starts with focus and its caret at the start, ready for text or tags.
    centerElement.grabFocus();
    centerElement.setCaretPosition(0);
  }

  protected void construct()
  {
    // Top line
    contentPane.add(new Label(cNameLabel));
    contentPane.add(createNameBox());

    // aligny top keeps this label level with the first row of the two-row button grid.
    contentPane.add(new Label(Messages.getString("DialogEditHeaderFooter21")), "aligny top"); //$NON-NLS-1$
    contentPane.add(createInsertBox());

    contentPane.add(new JLabel(cFormatLabel));
    contentPane.add(createFormatToolbar());

    // skip leaves the label column empty, so the editors line up under the controls and span the
    // rest of the row.
    contentPane.add(createEditorBox(), "skip, spanx, wrap"); //$NON-NLS-1$

    // OK and cancel
    contentPane.add(makeOkCancelPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$

    contentPane.setFocusTraversalPolicy(new FocusTraversal());

    pack();
  }

  /**
   * Allows creation of buttons with a common look and add to the listener.
   * @param aButtonName button name
   * @return button
   */
  protected JButton createButton(String aButtonName)
  {
    JButton button = new JButton(aButtonName);
    button.addActionListener(this);
    // Not focusable, so a click leaves focus in the text pane; actionPerformed inserts into the
    // focus owner and would otherwise find the button there.
    button.setFocusable(false);
    return button;
  }

  /**
   * Panel with the name edit field
   * @return panel
   */
  protected Box createNameBox()
  {
    Box namePanel = new Box(BoxLayout.X_AXIS);
    // Starts with the current name; its text becomes the new name on OK.
    nameField = new TextField<String>(realHeaderFooter.getName());
    // Width is fixed at 200 pixels while the height stays what the field prefers.
    nameField.setPreferredSize(new Dimension(200, nameField.getPreferredSize().height));
    nameField.setToolTipText(Messages.getString("DialogEditHeaderFooter20")); //$NON-NLS-1$
    namePanel.add(nameField);

    Component glue = Box.createHorizontalGlue();
    glue.setBackground(getBackground());
    namePanel.add(glue);

    return namePanel;
  }

  /**
   * Panel with the insert buttons
   * @return panel
   */
  protected Box createInsertBox()
  {
    // Insert Panel
    Box insertPanel = new Box(BoxLayout.X_AXIS);
    insertPanel.add(createButtonPanel());
    // The glue takes the extra width, so the button grid stays at the left.
    insertPanel.add(Box.createHorizontalGlue());

    return insertPanel;
  }

  protected JPanel createButtonPanel()
  {
    JPanel buttonPanel = new JPanel();
    // Two rows by six columns with 4-pixel gaps hold exactly the twelve buttons.
    buttonPanel.setLayout(new GridLayout(2, 6, 4, 4));
    
    pageButton = createButton(Messages.getString("DialogEditHeaderFooter22")); //$NON-NLS-1$
    pageCountButton = createButton(Messages.getString("DialogEditHeaderFooter23")); //$NON-NLS-1$
    dateButton = createButton(Messages.getString("DialogEditHeaderFooter24")); //$NON-NLS-1$
    timeButton = createButton(Messages.getString("DialogEditHeaderFooter25")); //$NON-NLS-1$
    pathAndFileButton = createButton(Messages.getString("DialogEditHeaderFooter26")); //$NON-NLS-1$
    fileButton = createButton(Messages.getString("DialogEditHeaderFooter27")); //$NON-NLS-1$
    userButton = createButton(Messages.getString("DialogEditHeaderFooter28")); //$NON-NLS-1$
    viewNameButton = createButton(Messages.getString("DialogEditHeaderFooter29")); //$NON-NLS-1$
    viewCommentsButton = createButton(Messages.getString("DialogEditHeaderFooter30")); //$NON-NLS-1$
    categoryItemButton = createButton(Messages.getString("DialogEditHeaderFooter31")); //$NON-NLS-1$
    itemButton = createButton(Messages.getString("DialogEditHeaderFooter32")); //$NON-NLS-1$
    imageButton = createButton(Messages.getString("DialogEditHeaderFooter0")); //$NON-NLS-1$

    // Filled row by row: first row, then second row
    buttonPanel.add(pageButton);
    // Added in this order, each column pairs related fields: page over page count, date over time,
    // path and file over file, view name over view comments, category item over item, user over
    // image.
    buttonPanel.add(dateButton);
    buttonPanel.add(pathAndFileButton);
    buttonPanel.add(viewNameButton);
    buttonPanel.add(categoryItemButton);
    buttonPanel.add(userButton);
    buttonPanel.add(pageCountButton);
    buttonPanel.add(timeButton);
    buttonPanel.add(fileButton);
    buttonPanel.add(viewCommentsButton);
    buttonPanel.add(itemButton);
    buttonPanel.add(imageButton);
    
    return buttonPanel;
  }

  protected Box createEditorBox()
  {
    // Header/Footer document editors
    Box box = new Box(BoxLayout.X_AXIS);
    leftElement = new SytalinTextPane();
    // Panes open with the current background; later changes arrive through
    // colorManager.setBackgroundColor.
    leftElement.setBackgroundPaint(colorManager.getBackgroundColor());
    leftElement.addCaretListener(this);
    leftElement.addFocusListener(this);
    // The pane gets a clone of the real document, so edits stay in the dialog until OK and are
    // dropped on Cancel.
    leftElement.setStyledDocument(realHeaderFooter.getLeftDocument().clone());
    leftElement.setMargin(new Insets(2, 2, 2, 2));
    leftElement.setAlignmentX(Component.LEFT_ALIGNMENT);
    addKeymapBindings(leftElement);

    centerElement = new SytalinTextPane();
    centerElement.setBackgroundPaint(colorManager.getBackgroundColor());
    centerElement.addCaretListener(this);
    centerElement.addFocusListener(this);
    centerElement.setMargin(new Insets(2, 2, 2, 2));
    centerElement.setStyledDocument(realHeaderFooter.getCenterDocument().clone());
    centerElement.setAlignmentX(Component.CENTER_ALIGNMENT);
    addKeymapBindings(centerElement);

    rightElement = new SytalinTextPane();
    rightElement.setBackgroundPaint(colorManager.getBackgroundColor());
    rightElement.addCaretListener(this);
    rightElement.addFocusListener(this);
    rightElement.setMargin(new Insets(2, 2, 2, 2));
    rightElement.setStyledDocument(realHeaderFooter.getRightDocument().clone());
    rightElement.setAlignmentX(Component.RIGHT_ALIGNMENT);
    addKeymapBindings(rightElement);

    // Left, center and right panels sit side by side with 5-pixel struts between them.
    box.add(createEditPanel(leftElement, Messages.getString("DialogEditHeaderFooter33"))); //$NON-NLS-1$
    box.add(Box.createHorizontalStrut(5));
    box.add(createEditPanel(centerElement, Messages.getString("DialogEditHeaderFooter34"))); //$NON-NLS-1$
    box.add(Box.createHorizontalStrut(5));
    box.add(createEditPanel(rightElement, Messages.getString("DialogEditHeaderFooter35"))); //$NON-NLS-1$

    return box;

  }

  protected FontEditorToolBar createFormatToolbar()
  {
    // The toolbar starts with no text target; focusGained sets one when a pane gets focus.
    fontEditorToolbar = new FontEditorToolBar(null, colorManager);
    return fontEditorToolbar;
  }

  protected JPanel makeInstructionPanel()
  {
    JPanel instructionPanel = new JPanel();
    // A left-aligned row holding a single instruction label.
    instructionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    instructionPanel.add(new JLabel(Messages.getString("DialogEditHeaderFooter36"))); //$NON-NLS-1$

    return instructionPanel;
  }

  protected JPanel makeOkCancelPanel()
  {
    // insets 0 so the buttons sit flush with the dialog's own margins.
    JPanel okCancelPanel = new JPanel(new MigLayout("insets 0"));

    // Make ok and cancel buttons and add a listener for both of them
    okButton = new JButton(Messages.getString("DialogEditHeaderFooter37")); //$NON-NLS-1$
    okButton.addActionListener(this);
    // Unlike the insert buttons, these can take focus, so the keyboard can reach them.
    okButton.setFocusable(true);

    cancelButton = new JButton(Messages.getString("DialogEditHeaderFooter38")); //$NON-NLS-1$
    cancelButton.setFocusable(true);
    cancelButton.addActionListener(this);

    // The ok and cancel tags let MigLayout place the two buttons in the platform's usual order.
    okCancelPanel.add(okButton, "split, tag ok"); //$NON-NLS-1$
    okCancelPanel.add(cancelButton, "tag cancel"); //$NON-NLS-1$

    return okCancelPanel;
  }

  protected JPanel makeNameDeletePanel()
  {
    JPanel namePanel = new JPanel();
    namePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    // Creates a new field and points nameField at it, so OK would then read the name from this
    // field instead of the one made by createNameBox.
    nameField = new TextField<String>(realHeaderFooter.getName());
    namePanel.add(new JLabel(Messages.getString("DialogEditHeaderFooter39"))); //$NON-NLS-1$
    namePanel.add(nameField);

    return namePanel;
  }

  protected JPanel makeDocumentEditors()
  {
    // Needs the three panes to exist already; stacks an empty button row, the three edit panels
    // and a new format toolbar, each on its own row because gridwidth is REMAINDER.
    JPanel entirePanel = new JPanel();
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    entirePanel.setLayout(gridbag);

    //***Buttons***

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout());
    gridbag.setConstraints(buttonPanel, c);

    entirePanel.add(buttonPanel);

    //***Document editing panels***
    JPanel documentPanel = new JPanel();

    // A component has only one parent, so wrapping a pane here moves it out of any panel
    // createEditorBox built earlier.
    documentPanel.add(createEditPanel(leftElement, Messages.getString("DialogEditHeaderFooter40"))); //$NON-NLS-1$
    documentPanel.add(createEditPanel(centerElement, Messages.getString("DialogEditHeaderFooter41"))); //$NON-NLS-1$
    documentPanel.add(createEditPanel(rightElement, Messages.getString("DialogEditHeaderFooter42"))); //$NON-NLS-1$
    gridbag.setConstraints(documentPanel, c);

    entirePanel.add(documentPanel);

    // Replaces fontEditorToolbar, so focus and caret events then drive this new toolbar.
    fontEditorToolbar = createFormatToolbar();
    entirePanel.add(fontEditorToolbar);

    return entirePanel;
  }

  protected JPanel createEditPanel(JTextPane documentEditPane, String title)
  {
    JPanel editPanel = new JPanel();
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    // REMAINDER ends the row after each component, so the title label sits above its editor.
    c.gridwidth = GridBagConstraints.REMAINDER;
    editPanel.setLayout(gridbag);

    JLabel prompt = new JLabel(title);
    gridbag.setConstraints(prompt, c);
    editPanel.add(prompt);

    JScrollPane editor = new JScrollPane(documentEditPane);
    // Each editor asks for 200 by 60 pixels and scrolls beyond that.
    editor.setPreferredSize(new Dimension(200, 60));
    gridbag.setConstraints(editor, c);
    editPanel.add(editor);

    return editPanel;
  }

  /**
   * Allows us to handle CtrlB, CtrlI, and CtrlU with the same standard behavior as
   *  the formatting toolbar.
   *  @param textPane is the text pane in which to add keymap bindings.
   */
  protected void addKeymapBindings(JTextPane textPane)
  {
    Keymap keyMap = textPane.getKeymap();

    try
    {
      Action action;
      KeyStroke key;

      action = new StyledEditorKit.BoldAction();
      // The char 'B' widens to the int key code of the B key, so these bind Ctrl plus letter
      // presses; the StyledEditorKit actions toggle the style on the selection, or on the input
      // attributes when nothing is selected.
      key = KeyStroke.getKeyStroke('B', InputEvent.CTRL_MASK);
      keyMap.addActionForKeyStroke(key, action);

      action = new StyledEditorKit.ItalicAction();
      key = KeyStroke.getKeyStroke('I', InputEvent.CTRL_MASK);
      keyMap.addActionForKeyStroke(key, action);

      action = new StyledEditorKit.UnderlineAction();
      key = KeyStroke.getKeyStroke('U', InputEvent.CTRL_MASK);
      keyMap.addActionForKeyStroke(key, action);
    }

    catch (Exception e)
    {
      // Any failure is rethrown unchecked, carrying its message plus a note of where it happened.
      throw new RuntimeException(e.getMessage() + " while adding keymap bindings"); //$NON-NLS-1$
    }
  }

  public boolean okd()
  {
    // Meaningful after the dialog closes: true only if OK was pressed.
    return okd;
  }

  /**
   * One undoable step for the whole dialog. The constructor snapshots the object's current name,
   * three documents and background, so it must be built before anything changes them; redo writes
   * the new values, undo writes the snapshot back, all five together each time.
   */
  private class HeaderFooterEdit extends Change
  {
    XPrintHeaderFooter headerFooter;
    String oldName;
    String newName;
    SubxStyledDocument oldLeft;
    SubxStyledDocument newLeft;
    SubxStyledDocument oldCenter;
    SubxStyledDocument newCenter;
    SubxStyledDocument oldRight;
    SubxStyledDocument newRight;
    SubxPaint oldBackground;
    SubxPaint newBackground;

    HeaderFooterEdit(XPrintHeaderFooter headerFooter, String newName, SubxStyledDocument newLeft, SubxStyledDocument newCenter, SubxStyledDocument newRight, SubxPaint background)
    {
      this.headerFooter = headerFooter;
      oldName = headerFooter.getName();
      oldLeft = headerFooter.getLeftDocument();
      oldCenter = headerFooter.getCenterDocument();
      oldRight = headerFooter.getRightDocument();
      oldBackground = headerFooter.getBackgroundColor();
     
      this.newName = newName;
      this.newLeft = newLeft;
      this.newCenter = newCenter;
      this.newRight = newRight;
      this.newBackground = background;
    }

    public void redo()
    {
      headerFooter.setName(newName);
      headerFooter.setLeftDocument(newLeft);
      headerFooter.setCenterDocument(newCenter);
      headerFooter.setRightDocument(newRight);
      headerFooter.setBackgroundColor(newBackground);
    }

    public void undo()
    {
      headerFooter.setName(oldName);
      headerFooter.setLeftDocument(oldLeft);
      headerFooter.setCenterDocument(oldCenter);
      headerFooter.setRightDocument(oldRight);
      headerFooter.setBackgroundColor(oldBackground);
    }

  }

  //==============================================================================================
  // interface: ActionListener
  //==================================================================================================

  public void actionPerformed(ActionEvent actionEvent)
  {
    if (actionEvent.getSource() == okButton)
    {
      okd = true;
      // The undo label is formatted with the name as it was before this edit.
      headerFooterManager.getUndoManager().perform(Printf.format(Messages.getString("DialogEditHeaderFooter44"), new Object[] {realHeaderFooter.getName()}), new VoidOperation() //$NON-NLS-1$
      {
          public void execute()
          {
            // Wraps the panes' current documents (the clones set in createEditorBox), the typed
            // name and the edited background in one change, and posts it within this operation.
            new HeaderFooterEdit(realHeaderFooter, nameField.getText(), (SubxStyledDocument) leftElement.getStyledDocument(), (SubxStyledDocument) centerElement.getStyledDocument(), (SubxStyledDocument) rightElement.getStyledDocument(), colorManager.getBackgroundColor()).post();
          }
        });

      dispose();
    } else if (actionEvent.getSource() == cancelButton)
    {
      // Cancel only closes; the cloned documents and background edits are dropped and
      // realHeaderFooter is untouched.
      dispose();
    } else
    {
      // Insert buttons can't take focus, so the focus owner is still the pane the user was typing
      // in; if it is another component, such as the name field, the click does nothing.
      Component focusOwner = this.getFocusOwner();
      if (focusOwner instanceof SytalinTextPane)
      {
        String tag = null;
        if (actionEvent.getSource() == pageButton)
        {
          tag = "{$Page}"; //$NON-NLS-1$
        } else if (actionEvent.getSource() == pageCountButton)
        {
          tag = "{$Pages}"; //$NON-NLS-1$
        } else if (actionEvent.getSource() == dateButton)
        {
          // Date and time tags are now() expressions with a display pattern rather than $ fields.
          tag = "{now() | mmmm d, yyyy}"; // insert the current date // //$NON-NLS-1$
        } else if (actionEvent.getSource() == timeButton)
        {
          tag = "{now() | h:mm am/pm}"; // insert the current time // //$NON-NLS-1$
        } else if (actionEvent.getSource() == pathAndFileButton)
        {
          // Joins the two fields with the platform separator; where file.separator is "/", the
          // result is "{$FilePath}/{$FileName}".
          tag = "{$FilePath}" + System.getProperty("file.separator") + "{$" + "FileName" + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else if (actionEvent.getSource() == fileButton)
        {
          tag = "{$FileName}"; //$NON-NLS-1$
        } else if (actionEvent.getSource() == itemButton)
        {
          tag = "{$PageItem}"; //$NON-NLS-1$
        } else if (actionEvent.getSource() == categoryItemButton)
        {
          tag = "{$PageCategoryItem}"; //$NON-NLS-1$
        } else if (actionEvent.getSource() == userButton)
        {
          tag = "{$UserName}"; //$NON-NLS-1$
        } else if (actionEvent.getSource() == viewNameButton)
        {
          tag = "{$ViewName}"; //$NON-NLS-1$        
        } else if (actionEvent.getSource() == viewCommentsButton)
        {
          tag = "{$ViewComments}"; //$NON-NLS-1$
        } else if (actionEvent.getSource() == imageButton)
        {
          // The image branch inserts directly and leaves tag null; a browse that returns null
          // inserts nothing.
          SubxImage imageObject = ImageUI.browseForImage(this, Messages.getString("DialogEditHeaderFooter1")); //$NON-NLS-1$
          if (imageObject != null)
          {
            ((SytalinTextPane) focusOwner).insertImage(imageObject);
          }
        }

        // replaceSelection overwrites any selected text with the tag, or inserts it at the caret
        // when nothing is selected.
        if (tag != null)
        {
          ((SytalinTextPane) focusOwner).replaceSelection(tag);
        }
      }
    }
  }

  //==================================================================================================
  // interface: CaretListener
  //==================================================================================================

  public void caretUpdate(CaretEvent e)
  {
    // Runs on the event thread after the current event finishes, so the toolbar reads the
    // selection once the caret move has been fully handled.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        fontEditorToolbar.selectionChanged();
      }
    });
  }

  /**
   * Focus traversal starts at the left pane; the rest follows container order.
   */
  public class FocusTraversal extends ContainerOrderFocusTraversalPolicy
  {
    public Component getFirstComponent(Container c)
    {
      return leftElement;
    }
  }
  
  public void focusGained(FocusEvent e)
  {
    // Update the font editor toolbar to track the edit target
    // if the source of the event is the left, center, or right text pane.

    if (e.getComponent() == leftElement || e.getComponent() == centerElement || e.getComponent() == rightElement)
    {
      // The cast holds because the source was just matched to one of the three panes.
      fontEditorToolbar.setTextTarget((SytalinTextPane) e.getComponent());
    }
  }

  public void focusLost(FocusEvent e)
  {
    // Make the font editor toolbar forget the edit target when a text pane
    // loses focus permanently, unless focus went to a combo box.

    if (e.isTemporary())
    {
    } else if (e.getOppositeComponent() instanceof JComboBox)
    {
    } else if (e.getComponent() == leftElement || e.getComponent() == centerElement || e.getComponent() == rightElement)
    {
      // Clearing only here leaves the toolbar on the last pane during a temporary loss, such as to
      // a menu or another window.
      fontEditorToolbar.setTextTarget(null);
    }
  }
  
  /**
   * Stands in for the header/footer's background while the dialog is open: the toolbar reads and
   * sets it through IHasBackground.Mutable and it paints the three panes, while the real object
   * changes only when OK posts the edit.
   */
  private class BackgroundColorManager extends AbstractNotifier implements IHasBackground.Mutable
  {
    private SubxPaint background;
    
    BackgroundColorManager(SubxPaint original)
    {
      background = original;
    }
    
    public boolean allowGradientFill()
    {
      // Reports that gradient fills are allowed, while allowNoFill reports that an empty fill is
      // not.
      return true;
    }
    
    public boolean allowNoFill()
    {
      return false;
    }
    
    public boolean canSetBackgroundColor()
    {
      return true;
    }
    
    public SubxPaint getBackgroundColor()
    {
      return background;
    }
    
    public void setBackgroundColor(SubxPaint color)
    {
      // Repaints all three panes so they preview the new background, which reaches
      // realHeaderFooter only when OK posts the edit.
      background = color;
      leftElement.setBackgroundPaint(background);
      centerElement.setBackgroundPaint(background);
      rightElement.setBackgroundPaint(background);
    }
    
  }

}
