/*
 * Base for modal update dialogs. The constructor builds the OK and Cancel actions through
 * overridable factory methods, puts a button panel along the bottom of a BorderLayout content
 * pane, and packs the dialog. Subclasses then add their own body with setContents, which packs
 * again. update refreshes every registered IUpdatable together, and both default actions just
 * dispose the dialog.
 */
package com.dornelix.update.ui.internal.dialogs;

import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.ButtonPanel;
import com.dornelix.general.ui.iapi.widgets.TextArea;
import com.dornelix.update.ui.iapi.UIUpdateManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.HeadlessException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public abstract class AbstractUpdateDialog extends JDialog
  implements SubxLayoutConstants,
             IUpdatable
{

  public AbstractUpdateDialog(JFrame frame,
                              String title,
                              UIUpdateManager.Context context)
    throws HeadlessException
  {
    // Passing true makes the dialog modal, so showing it blocks until an action or the close box
    // disposes it.
    super(frame,
          title,
          true);

    this.context = context;

    // Both actions must exist before setupButtonPanel runs below, because it puts them into its
    // button array; the factory methods can be overridden, so subclass versions run here before
    // the subclass's own constructor body.
    okAction = makeOkAction();
    addUpdatable(okAction);

    cancelAction = makeCancelAction();
    addUpdatable(cancelAction);

    // Closing the window disposes it, the same as the default actions.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    contentPane = new JPanel();
    contentPane.setLayout(new BorderLayout());
    // Four-pixel margin on every side of the content.
    contentPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    setContentPane(contentPane);
    contentPane.add(setupButtonPanel(), BorderLayout.SOUTH);

    // This first pack sizes the dialog to the buttons alone; setContents packs again once the body
    // is added.
    pack();
  }

  protected void setContents(JPanel contents)
  {
    // The body fills the centre region above the buttons.
    contentPane.add(contents, BorderLayout.CENTER);
    pack();
  }

  public void addUpdatable(IUpdatable updatable)
  {
    // Held in a HashSet, so adding the same object twice has no effect and update visits the
    // entries in no fixed order.
    actions.add(updatable);
  }

  public void update()
  {
    for (IUpdatable action : actions)
      action.update();
  }
  
  protected ButtonPanel setupButtonPanel()
  {
    // Buttons appear in array order: OK, then Cancel.
    AbstractInspectorAction<Void>[] actions =
      new AbstractInspectorAction[]
        { okAction,
          cancelAction
        };

    ButtonPanel panel = 
      new ButtonPanel.HorizontalButtonPanel
        (actions,
         buttonShim,
         20,
         Alignment.HorizontalAlignment.Center);

    return panel;
  }
  
  protected AbstractInspectorAction<Void> makeOkAction()
  {
    return new AbstractWidgetAction<Void>()
    {
      protected void init()
      {
        setName(Messages.getString("AbstractUpdateDialog0")); //$NON-NLS-1$
      }

      public void performAction
        (IWidget<Void> widget)
      {
        AbstractUpdateDialog.this.dispose();
      }
    };
  }
  
  protected AbstractInspectorAction<Void> makeCancelAction()
  {
    return new AbstractWidgetAction<Void>()
    {
      protected void init()
      {
        setName(Messages.getString("AbstractUpdateDialog1")); //$NON-NLS-1$
      }

      public void performAction
        (IWidget<Void> widget)
      {
        AbstractUpdateDialog.this.dispose();
      }
    };
  }

  /**
   * Turns a text area into read-only, word-wrapped text with no border, painted in the given
   * background so it blends into the panel.
   */
  public void setupDisplayOnly(TextArea area, Color background)
  {
    area.setBorder(BorderFactory.createEmptyBorder());
    area.setBackground(background);
    area.setWrapStyleWord(true);
    area.setLineWrap(true);
    area.setEditable(false);
  }

  protected JPanel contentPane;
  protected AbstractInspectorAction<Void> okAction;
  protected AbstractInspectorAction<Void> cancelAction;
  /**
   * Field initializers run after the JDialog super constructor returns but before this
   * constructor's body, so the set is ready when addUpdatable is called.
   */
  private final Set<IUpdatable> actions = new HashSet<IUpdatable>();
  
  protected int layoutIndent = 4;
  protected int dialogWidth = 320;
  protected int dialogHeight = 175;
  protected int buttonWidth = 70;
  protected int buttonHeight = -1;
  /**
   * Passed to the button panel constructor here and in subclasses that rebuild the panel.
   */
  protected int buttonShim = 10;
  protected int lineSectionWidth = 300;

  /**
   * Source of details such as the application name for subclasses.
   */
  protected UIUpdateManager.Context context;
}
