/*
 * Editable list widget that shows one tile per element; each tile holds an editor built by a
 * caller-supplied factory and a remove button. The add button appends a tile and starts editing
 * it. The list value is read back by collecting each tile's value in order. An edit inside a tile,
 * or a removal, fires the list widget's action. setValue resizes the tile panel to the given list
 * and pushes each element into its tile. With preventEmpty set, an empty value becomes one default
 * element and the last tile cannot be removed.
 */
package com.sytalin.ui.internal.solver;

import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.general.Images;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.actions.swing.VoidInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.swing.ToolBar;
import com.dornelix.general.ui.iapi.widgets.IHasEditorWidget;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ComplexListWidget<T, E extends JComponent & IUpdatable & IWidget<T> & IHasEditorWidget> extends PanelWidget<List<T>>
   {
  private Function<AbstractInspectorAction<T>, E> editorFactory;
  private Supplier<T> defaultValueCreator;

  private JPanel tilePanel = new JPanel();
  /**
   * When true, defaultValueCreator must be non-null, because setValue calls it to replace an empty
   * list.
   */
  private boolean preventEmpty;
  private String tileConstraints = "insets 0";
  /**
   * -1 means no width is set. A positive value becomes each new tile's preferred width.
   */
  private int defaultTileWidth = -1;

  public ComplexListWidget(Function<AbstractInspectorAction<T>, E> editorFactory, AbstractInspectorAction<List<T>> action, String title, String insertionActionName, boolean scroll)
     {
    this.setLayout(new MigLayout("insets 0"));
    this.editorFactory = editorFactory;
    setInspectorAction(action);
    tilePanel.setLayout(new MigLayout("wrap, insets 0"));

    this.add(new JLabel(title), "split 2");
    JButton addButton = new JButton(new SimpleAction(insertionActionName, Images.ADD_ICON, this::addTile))
       {
      @Override
      public void updateUI()
         {
        super.updateUI();
        this.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
        this.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

        //Color and color override stuff
        this.setForeground(new JLabel().getForeground());
        // Colors come from the enclosing panel so the button blends into it; the rollover and
        // pressed shades are derived from the same background.
        final Color bg = ComplexListWidget.this.getBackground();
        this.setBackground(bg);

        final Color rolloverColor = ColorUtilities.soverColor(bg, Color.LIGHT_GRAY, 0.25f);
        this.putClientProperty("Button.rolloverBackground", rolloverColor);

        final Color pressedColor = ColorUtilities.darker(bg, 0.9f);
        this.putClientProperty("Button.pressedBackground", pressedColor);
         }

     };

    this.add(addButton, "gapbefore push, wrap");

    // When scroll is set, tiles scroll only vertically, so they must fit the viewport width.
    JComponent tileContainer = tilePanel;
    if(scroll)
       {
      tileContainer = new JScrollPane(tilePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
       }

    this.add(tileContainer, "push, grow");
     }

  public  ComplexListWidget<T, E> preventEmpty(Supplier<T> defaultValueCreator)
     {
    this.preventEmpty = true;
    this.defaultValueCreator = defaultValueCreator;
    // Deferred to a later event cycle, so a setValue call made right after construction runs
    // first; a default tile is added only if that leaves no tiles.
    SwingUtilities.invokeLater( () -> {if(tilePanel.getComponentCount() == 0) addTile();});
    return this;
     }

  public  ComplexListWidget<T, E> tileConstraints(String constraints)
     {
    this.tileConstraints = constraints;
    return this;
     }

  public  ComplexListWidget<T, E> defaultTileWidth(int width)
     {
    this.defaultTileWidth = width;
    return this;
     }

  @Override
  public List<T> getValue()
     {
    // Every child of tilePanel is a Tile, so the cast holds. The list order is the tile order.
    return Arrays.stream(tilePanel.getComponents())
      .map(Tile.class::cast)
      .map(Tile::getValue)
      .collect(Collectors.toList());
     }

  /**
   * Unlike _addTile, this also lays out, refreshes and updates. On a later event cycle, once the
   * tile has bounds, it scrolls to the tile and starts its editor. The new tile's value stays null
   * until its editor sets one, so getValue includes a null entry meanwhile.
   */
  protected void addTile()
     {
    Tile tile = _addTile();
    tilePanel.revalidate();
    tilePanel.repaint();
    update();
    SwingUtilities.invokeLater( () -> {tilePanel.scrollRectToVisible(tile.getBounds()); tile.editor.startEditing();});
     }

  protected Tile _addTile()
     {
    Tile tile = new Tile();
    String constraints = "pushx, growx";

    if(defaultTileWidth > 0)
       {
      // Example: width 200 gives "pushx, growx, w :200:", a preferred width of 200 with no minimum
      // or maximum set.
      constraints += ", w :" + defaultTileWidth + ":";
       }

    tilePanel.add(tile, constraints);
    return tile;
     }

  public void setOptions(Collection<? extends List<T>> options)
     {
     }

  @Override
  public void setValue(List<T> value)
     {
    // Null counts as empty. Tiles are added or removed at the end until the count matches, then
    // each tile gets its element by index. Example: with 3 tiles and a 1-element list, the last
    // two are removed and the first is set.
    if(value == null)
      {
      value = Collections.emptyList();
       }
    if(preventEmpty && value.isEmpty())
       {
      // Arrays.asList returns a fixed-size list; it is only read below.
      value = Arrays.asList(defaultValueCreator.get());
       }
    while(tilePanel.getComponentCount() < value.size())
       {
      this._addTile();
       }
    while(tilePanel.getComponentCount() > value.size())
       {
      tilePanel.remove(tilePanel.getComponentCount() - 1);
       }
    for(int i = 0; i < value.size(); ++i)
       {
      this.getTile(i).setValue(value.get(i));
       }
    update();
     }

  protected Tile getTile(int index)
     {
    return ObjectUtilities.cast(tilePanel.getComponent(index));
     }

  /**
   * Holds one element. Writes from the editor go through _setValue and notify the list, while
   * setValue from the list updates the value and editor without firing an action.
   */
  private class Tile extends JPanel
     {
    private T value;
    private E editor;

    public Tile()
       {
      this.setLayout(new MigLayout(tileConstraints));
      this.add(editor = editorFactory.apply(wire(new ValueAction<T>(() -> value, this::_setValue))), "pushx, growx, ay top, gaptop 2");

      ToolBar temp = new ToolBar("toolbar");
      temp.setBackground(this.getBackground());

      // Removal is allowed while more than one tile exists, and always when empty lists are
      // permitted.
      VoidInspectorAction removeAction = new VoidInspectorAction(Images.TRASH_CAN, this::remove, () -> tilePanel.getComponentCount() > 1 || !preventEmpty);
      removeAction.setTooltip(Messages.getString("ComplexListWidget_RemoveTooltip"));
      temp.add(wire(removeAction));

      this.add(temp, "ay top");
       }

    protected void _setValue(T value)
       {
      this.value = value;
      ComplexListWidget.this.fireAction();
       }

    public T getValue()
       {
      return this.value;
       }

    public void setValue(T value)
       {
      IWidget editor = this.editor;
      this.value = value;
      editor.setValue(value);
       }

    public void remove()
       {
      // The application's current edit is ended before the tile is taken out of the panel.
      Application.instance().endCurrentEdit();
      tilePanel.remove(this);
      tilePanel.revalidate();
      tilePanel.repaint();
      ComplexListWidget.this.fireAction();
       }
     }
   }
