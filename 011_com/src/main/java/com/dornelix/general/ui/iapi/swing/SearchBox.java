package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.swing.SessionActionListener;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.Images;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.PanelUI;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

/**
 * Search field with a leading icon and a clear button. It reports the text to the client 500 ms
 * after typing stops, or at once when the field becomes empty.
 */
public class SearchBox extends JComponent 
{
  public interface SearchBoxClient {
    /**
     * Callback method, which will be invoked 500 ms after the user stops
     * typing into the textfield, or immediately when the field is emptied.
     * @param textTypes String "as-typed" in the text field.
     */
    public void update(String textTypes);
  }
  
  //Class Attributes------------------------------------------------------------
  
  public static final Icon SEARCH_ICON = 
      Images.instance().getIcon("widget_icons/Search_20x20.png");
  
  //Instance Attributes---------------------------------------------------------
  
  private PromptField searchField;
  
  private SearchBoxClient client;
  
  //Static Helper Methods-------------------------------------------------------
  
  /**
   * Add a searchbox like clear button to a JComponent, typically a
   * JTextField or JTextArea, by wrapping both in a panel.
   */
  public static UpdatablePanel createClearableTextBox(
      JComponent textbox,
      Runnable clearOp)
  {
    //We'll let the textbox paint itself as it wants (whether opaque or not),
    //and we'll contain the textbox and the Clear button within a simple
    //container with MigLayout to perform the layout.
    Border border = textbox.getBorder();
    // A plain Color with the same ARGB value, so any alpha in the textbox background is kept.
    Color panelBg = new Color(textbox.getBackground().getRGB(), true);
    UpdatablePanel panel = new UpdatablePanel() 
    {
      //Reapply the textbox border and background whenever a UI is installed.
      @Override 
      public void setUI(PanelUI ui) 
      { 
        super.setUI(ui); 
        setBorder(border);
        setBackground(panelBg);
      }
    };
    panel.setLayout(new MigLayout("insets 0"));
    // The border moves from the textbox to the panel, so the clear button sits inside the same
    // outline.
    textbox.setBorder(UIUtilities.NO_BORDER);
    // The textbox takes all spare width, and the clear button keeps its own size at the trailing
    // edge.
    panel.add(textbox,new CC().pad("0 2 0 0").pushX().grow());
    panel.add(createClearButton(
        new SimpleAction(clearOp), textbox.getBackground()));

    return panel;
  }

  /**
   * Creates a JButton with a Clear icon, replete with hover rollover
   * properties for a more pleasing look.
   */
  public static JButton createClearButton(Action action, Color backgroundColor)
  {
    JButton clearButton = new JButton(action);
    clearButton.setIcon(Images.instance().getIcon("SearchClear.png"));
    clearButton.setFocusable(false);
    clearButton.setBorder(new EmptyBorder(0,0,0,0));

    // The hover and pressed shades are derived from backgroundColor so the button blends with the
    // field it sits in.
    Color rolloverColor = ColorUtilities.soverColor(backgroundColor,
        UIManager.getColor("borderLightGrey"), 0.25f);
    clearButton.putClientProperty("Button.rolloverBackground", rolloverColor);
    Color pressedBackgroundColor = ColorUtilities.darker(backgroundColor, 0.9f);
    clearButton.putClientProperty("Button.pressedBackground", pressedBackgroundColor);
    clearButton.setBackground(new Color(backgroundColor.getRGB(), true));
    return clearButton;
  }

  //Construction----------------------------------------------------------------
  
  public SearchBox(SearchBoxClient client)
  {
    this(client, null);
  }

  public SearchBox(SearchBoxClient client, String prompt)
  {
    this.client = client;

    //Create UI
    setLayout(new BorderLayout());
    // A null prompt is accepted through ofNullable; SEARCH_ICON must not be null.
    searchField = new PromptField(prompt, SEARCH_ICON);
    
    // The field's own border is kept and applied to the whole SearchBox at the end, so one outline
    // surrounds the field and the clear button.
    Border originalBorder = searchField.getBorder();
    searchField.setFont(searchField.getFont().deriveFont(13f));
    searchField.setBorder(new EmptyBorder(1,1,1,1));
    searchField.setPromptWhileEditing(true);
    searchField.getDocument().addDocumentListener(new DocumentListener()
    {
      //500 msec delay event generation that will drive any search.  
      Timer timer = new Timer(500, new SessionActionListener(SearchBox.this, () -> {
        if (SearchBox.this.client != null) 
        {
          SearchBox.this.client.update(searchField.getText());          
        }
      }));
      
      {
        //We're going to restart the timer whenever the Document is updated, 
        //but we don't want the execution to be repeated.
        timer.setRepeats(false);        
      }
      
      private void update()
      {
        // stop() keeps a pending delayed update from arriving after this immediate one.
        if (searchField.getText().length() == 0)
        {
          //If the user has deleted the text, we don't bother to apply a delay.
          timer.stop();
          //If the client is set, send off the notice of an empty search field.
          if (SearchBox.this.client != null) 
          {
            SearchBox.this.client.update(searchField.getText());          
          }
        }
        else
        {
          //The cascading documentUpdate events across the various DocumentListener
          //methods will cause us to restart a timer that will fire after it counts
          //to 500 msec and tell the client when the UI has "settled".
          timer.restart();
        }
      }
      
      @Override public void changedUpdate(DocumentEvent e) { update(); }      
      @Override public void insertUpdate(DocumentEvent e) { update(); }      
      @Override public void removeUpdate(DocumentEvent e) { update(); }
    });
    
    add(searchField, BorderLayout.CENTER);
    add(createClearButton(new SimpleAction(this::clear),searchField.getBackground()), 
        BorderLayout.EAST);
    
    setBorder(originalBorder);
  }
  
  //Behavior--------------------------------------------------------------------
  
  /**
   * Change the client that will receive updates when the SearchBox is used.
   * @param client SearchBoxClient, which will process the search text.
   *        If null, then no updates are sent.
   */
  public void setClient(final SearchBoxClient client)
  {
    this.client = client;
  }
  
  /**
   * Changes the prompt text shown within the search field when no search text
   * is present.
   * 
   * @param text String text to be used as the prompt
   * @return this
   */
  public SearchBox prompt(String text)
  {
    searchField.setPromptText(text);
    return this;
  }
  
  public void clear()
  {
    // Goes through the document, so a non-empty field sends the client an immediate empty update.
    // An already empty field fires no event.
    setText("");
  }
  
  public void setText(String text)
  {
    searchField.setText(text);
  }
  
  public String getText()
  {
    return searchField.getText();
  }
  
  @Override
  public void setEnabled(boolean b)
  {
    super.setEnabled(b);
    //The search field doesn't have its enabled flag set when
    //this method is invoked.  Tell it to synch up.
    searchField.setEnabled(b);
  }
}
