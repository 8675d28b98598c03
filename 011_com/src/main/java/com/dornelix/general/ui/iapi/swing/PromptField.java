package com.dornelix.general.ui.iapi.swing;

import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * A simple extension of a text field that will paint a prompt and/or
 * a leading icon when the field has no user entered value present.
 * 
 */
public class PromptField extends JTextField
{
  /** The color the prompt text will be painted with */
  private Color promptColor = 
      UIManager.getColor("TextPrompt.foreground");
  
  /** Optional icon to be painted within the field */
  private Optional<Icon> icon;
  /** Optional prompt text to be painted within the field */
  private Optional<String> prompt;
  
  /** True to indicate that the prompt should also be painted when the 
   * component is disabled */
  private boolean promptOnDisabled = false;
  
  /** True to indicate that the prompt should also be painted when the
   * component is editable and focused */
  private boolean promptWhileEditing = false;
  
  /**
   * Whether the prompt shows depends on focus (see paint), so both focus changes force a repaint.
   */
  FocusListener listener = new FocusListener() {
    @Override
    public void focusLost(FocusEvent e) {
      repaint();
    }
    @Override
    public void focusGained(FocusEvent e) {
      repaint();
    }
  };
  
  public PromptField()
  {
    this(Optional.empty(), Optional.empty());
  }
  
  /**
   * Internal convenience constructor to set the prompt and icon fields of the text field.
   * @param iprompt Optionally present prompt text to paint when the field has no value
   *        present.
   * @param iicon Optionally present Icon to paint at the leading edge of the field when
   *        no value is present.  
   */
  protected PromptField(
      final Optional<String> iprompt, 
      final Optional<Icon> iicon)
  {
    prompt = iprompt;
    icon = iicon; 
    addFocusListener(listener);
  }

  public PromptField(int columns)
  {
    super(columns);
    prompt = Optional.empty();
    icon = Optional.empty();
    addFocusListener(listener);
  }

  
  /**
   * Create a PromptField with the given prompt text.
   * @param promptText Text to be painted when the field has no value.
   */
  public PromptField(final String promptText)
  {
    this(Optional.of(promptText), Optional.empty());
  }

  /**
   * Create a PromptField with the given icon.
   * @param icon The icon to paint at the leading edge of the field when
   *        no value is present.
   */
  public PromptField(final Icon icon)
  {
    this(Optional.empty(), Optional.of(icon));
  }

  /**
   * Create a PromptField with the given prompt text and icon.
   * @param promptText Text to be painted when the field has no value.
   * @param icon The icon to paint at the leading edge of the field when
   *        no value is present.
   */
  public PromptField(
      final String promptText, final Icon icon)
  {
    // ofNullable lets callers such as SearchBox pass a null prompt. The icon must not be null,
    // because Optional.of throws on null.
    this(Optional.ofNullable(promptText), Optional.of(icon));
  }
  
  public PromptField setPromptText(String text)
  {
    // Optional.of throws on null; there is no way to clear the prompt through this method.
    prompt = Optional.of(text);
    return this;
  }

  public PromptField setPromptIcon(Icon icon)
  {
    this.icon = Optional.of(icon);
    return this;
  }
  
  public PromptField setPromptOnDisabled(boolean b)
  {
    promptOnDisabled = b;
    return this;
  }
  
  public boolean isPromptOnDisabled()
  {
    return promptOnDisabled;
  }
  
  public PromptField setPromptWhileEditing(boolean b)
  {
    promptWhileEditing = b;
    return this;
  }
  
  public boolean isPromptWhileEditing()
  {
    return promptWhileEditing;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void paint(Graphics g)
  {
    // The field paints first so the prompt is drawn over its empty content.
    super.paint(g);
    // The prompt shows only when the text is empty, the field is enabled or promptOnDisabled is
    // set, and the field is unfocused or promptWhileEditing is set.
    if ((isPromptOnDisabled() || isEnabled()) &&
        (getText() == null || getText().length() == 0) &&
        (isPromptWhileEditing() || !hasFocus()))
    {
      FontUtilities.setupAntialiasing(g, getFont());
      paintIconAndPrompt(g);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Dimension getMinimumSize()
  {
    Dimension d = super.getMinimumSize();
    Insets insets = getInsets();
    // Tall enough for the icon plus insets. For example, a 20 px icon with 3 px top and bottom
    // insets needs at least 26.
    d.height = Math.max(d.height,
        icon.map(Icon::getIconHeight).orElse(0) +
        insets.top + insets.bottom);
    return d;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public Dimension getPreferredSize()
  {
    Dimension d = super.getPreferredSize();
    Insets insets = getInsets();
    d.height = Math.max(d.height,
        icon.map(Icon::getIconHeight).orElse(0) +
        insets.top + insets.bottom);
    return d;
  }
  
  /**
   * Paint the icon and prompt text directly onto the field.
   * @param g Graphics context passed to paint the component
   */
  protected void paintIconAndPrompt(Graphics g)
  {
    // Works on a copy so the color and clip changes don't leak into the caller's Graphics; it is
    // disposed at the end.
    Graphics textG = g.create();
    Rectangle r = new Rectangle(0,0, getWidth(), getHeight());
    int startingLeft = 6;
    textG.clipRect(0, 0, r.width, r.height);
    icon.ifPresent(icn -> {
      // Vertically centered. max(0, …) pins an icon taller than the field to the top.
      icn.paintIcon(PromptField.this, textG, startingLeft, Math.max(0, (r.height - icn.getIconHeight()) / 2));
    });
    prompt.ifPresent(text -> {
      textG.setColor(promptColor);
      FontMetrics fontMetrics = textG.getFontMetrics();
      // The text starts 6 px past the icon. For example, a 20 px icon gives x = 6 + 20 + 6 = 32;
      // with no icon, x = 6.
      int x = startingLeft +  icon.map(Icon::getIconWidth).map(i -> i + 6).orElse(0);
      // Centers the line height in the field, then adds the ascent to get the baseline.
      int y = Math.max(0, (r.height - fontMetrics.getHeight()) / 2) + fontMetrics.getAscent();
      textG.drawString(text, x, y);
    });
    textG.dispose();
  }
}
