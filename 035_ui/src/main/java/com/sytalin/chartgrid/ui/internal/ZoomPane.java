/*
 * Shows one chart grid cell, given by row and column, enlarged with a title and a close icon, and
 * puts the matrix grid back when it closes. The constructor registers listeners on the matrix
 * grid's projection and on its format source. Those listeners refresh the title or close the pane
 * when the zoomed row or column changes. Closing always goes through uninstall, which posts a
 * change that removes both listeners and makes the matrix grid's component the main component
 * again. The nested RenderPane draws the single cell with a chart grid renderer and passes
 * context, menu and operation calls on to the owning chart grid component.
 */
package com.sytalin.chartgrid.ui.internal;

import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QPartialProjection;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.StubChange;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.KeyboardUtilities;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.help.ContextMenuFactory;
import com.dornelix.general.ui.iapi.selection.ContextSource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

/**
 * A UI component for displaying chart grid elements outside the normal grid context.
 */
class ZoomPane
    extends JComponent
{
  /**
   * cellBounds is kept only by the close handler, as the rectangle the shrink animation ends on.
   */
  public ZoomPane(ChartGridComponent chartGridComponent, int row, int column, Rectangle cellBounds)
  {
    this.chartGridComponent = chartGridComponent;
    this.row = row;
    this.column = column;
    setBorder(new LineBorder(Color.gray));
    setLayout(new MigLayout("insets 0"));
    setBackground(Color.white);
    setOpaque(true);
    label = new JLabel();
    setLabelText();
    label.setForeground(Color.gray);
    // Makes the title 8 points larger than the default label font and bold.
    label.setFont(label.getFont().deriveFont(label.getFont().getSize2D() + 8).deriveFont(Font.BOLD));
    label.setBackground(Color.white);
    label.setOpaque(true);
    // The label takes the first row's spare width, and the close icon's wrap ends that row. The
    // render pane below spans the full width and takes the remaining height.
    add(label, "gap 10 0 2 0,growx,pushx");
    button = new JLabel();
    button.setBackground(Color.white);
    button.setOpaque(true);
    button.setIcon(Images.instance().getIcon("close.png"));
    button.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // Converts this pane's bounds into chartGridComponent coordinates so the start rectangle
        // of the animation is in the chart grid component's space.
        Rectangle fullBounds = SwingUtilities.convertRectangle(getParent(), getBounds(), chartGridComponent);

        // With grow set to false, the animation shrinks from the full view toward the cell.
        ZoomTransition.zoom(chartGridComponent, fullBounds, cellBounds, false, new ZoomTransition.Callback()
        {
          @Override
          public void installDestinationComponent()
          {
            // ZoomTransition calls this between its two snapshots, or calls it directly when the
            // animation is skipped.
            uninstall();
          }
        });
      }
    });
    // These two registrations are undone only in uninstall, so every path that closes the pane
    // must go through it.
    chartGridComponent.getMatrixGrid().getProjection()
        .addListener(zoomProjectionListener);
    chartGridComponent.getMatrixGrid().getProjection().getFormatSource()
        .addListener(zoomCollapseListener);
    add(button, "gap 0 5 5 0, aligny top, wrap");
    renderPane = new RenderPane(row, column);
    add(renderPane, "span, growy, pushy, growx, wrap");
    addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyTyped(KeyEvent e)
      {
        // Passes typed keys to the render pane, so a keystroke can start cell editing even while
        // the outer pane has focus. Consuming the event stops any further handling here.
        renderPane.dispatchEvent(e);
        e.consume();
      }
    });
  }

  @Override
  public void paintComponent(Graphics g)
  {
    // Only fills the white background. The border and children are still painted by JComponent's
    // own paint steps.
    g.setColor(Color.white);
    g.fillRect(0, 0, getWidth(), getHeight());
  }

  private void setLabelText()
  {
    String labelText;

    // A missing row node yields only the column name, and a missing column node yields only the
    // row name. When both nodes exist, both names are placed into the localized label message, row
    // first.
    if (chartGridComponent.getChartGrid().getRowAxis().getAxisNodeAtOffset(row) == null)
      labelText = chartGridComponent.getChartGrid().getColumnAxis().getFullNameAt(column);
    else if (chartGridComponent.getChartGrid().getColumnAxis().getAxisNodeAtOffset(column) == null)
      labelText = chartGridComponent.getChartGrid().getRowAxis().getFullNameAt(row);
    else
      labelText =
          Printf.format(Messages.getString("ChartGridComponent_ZoomedChartLabel"),
              new Object[] {chartGridComponent.getChartGrid().getRowAxis().getFullNameAt(row),
                            chartGridComponent.getChartGrid().getColumnAxis().getFullNameAt(column)});
    label.setText(labelText);
  }

  private void uninstall()
  {
    // The listener removal and the main-component swap both run in the redo of a posted change
    // rather than at once.
    new StubChange()
    {
      @Override
      public void redo()
      {
        chartGridComponent.getMatrixGrid().getProjection()
            .removeListener(zoomProjectionListener);
        chartGridComponent.getMatrixGrid().getProjection().getFormatSource()
            .removeListener(zoomCollapseListener);
        chartGridComponent.setMainComponent(chartGridComponent.getMatrixGrid().getComponent());
      }
    }.post();
  }

  /**
   * Acts as a renderer context for exactly one cell: every coordinate maps to the fixed row and
   * column, and the cell fills the whole pane.
   */
  class RenderPane
      extends JComponent
      implements QMatrixGridComponent.QRendererContext, ContextSource, IActionContext
  {
    public RenderPane(int row, int column)
    {
      renderer = chartGridComponent.new ChartGridRenderer(false);
      // The renderer asks this pane for bounds, rows, columns and selection, so it must be the
      // renderer's context before it is wired.
      renderer.setContext(this);
      renderer.wire(chartGridComponent.getChartGrid());
      this.row = row;
      this.column = column;
      addMouseListener(new MouseAdapter()
      {
        @Override
        public void mousePressed(MouseEvent e)
        {
          renderer.mousePressed(e);
          // Every press goes to the renderer first. A left double-click also opens the editor for
          // the cell.
          if ((e.getClickCount() == 2) && (e.getButton() == MouseEvent.BUTTON1))
            renderer.getEditor(row, column, e, null);
        }
      });
      ContextMenuFactory.setupContextMenu(this, this, this);
      addKeyListener(new KeyAdapter()
      {
        @Override
        public void keyTyped(KeyEvent e)
        {
          if (KeyboardUtilities.shouldBeginEdit(e))
            renderer.getEditor(row, column, e, null);
        }
      });
    }

    @Override
    public void addNotify()
    {
      // The chart grid listener is tied to the time this pane is displayed and is removed in
      // removeNotify. Tooltip registration lets Swing call getToolTipText.
      super.addNotify();
      chartGridComponent.getChartGrid().addListener(chartGridListener);
      ToolTipManager.sharedInstance().registerComponent(this);
    }

    @Override
    public void removeNotify()
    {
      chartGridComponent.getChartGrid().removeListener(chartGridListener);
      ToolTipManager.sharedInstance().unregisterComponent(this);
      super.removeNotify();
    }

    @Override
    public void setBounds(int x, int y, int width, int height)
    {
      super.setBounds(x, y, width, height);
      // Keeps the preferred size equal to the current bounds, so later layout passes treat the
      // current size as preferred.
      setPreferredSize(new Dimension(width, height));
    }

    @Override
    public Rectangle getBounds(int row, int column)
    {
      // Ignores its arguments: the single cell is the whole pane minus its border insets.
      return GeometryUtilities.inset(new Rectangle(0, 0, getWidth(), getHeight()), getInsets());
    }

    @Override
    public int getColumn(int x)
    {
      return column;
    }

    @Override
    public int getRow(int y)
    {
      return row;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
      renderer.renderCell((Graphics2D) g, getBounds(row, column), row, column, false);
    }

    @Override
    public Component getComponent()
    {
      return this;
    }

    @Override
    public QInternalProjectionRange getProjectionSelection()
    {
      // Falls back to an empty range from the projection when the component's selection does not
      // adapt to a projection range, so this method never returns null.
      QInternalProjectionRange s = chartGridComponent.getSelection()
          .getInterface(QInternalProjectionRange.class);
      if (s == null)
        s = ((QInternalProjection) chartGridComponent.getChartGrid().getProjection()).createEmptyRange();
      return s;
    }

    @Override
    public boolean isPaintingSelection()
    {
      // Selection highlighting is not drawn in the zoomed view.
      return false;
    }

    public void repaint(int row, int column)
    {
      // A repaint request for any cell repaints the whole pane, because the pane holds only one
      // cell.
      repaint();
    }

    @Override
    public String getToolTipText(MouseEvent event)
    {
      return renderer.getToolTipText(row, column, event.getPoint());
    }

    public String getContextMenuType()
    {
      return chartGridComponent.getContextMenuType();
    }

    public MenuConfiguration getDefaultConfiguration()
    {
      return MenuManager.instance().getConfiguration(getContextMenuType());
    }

    public boolean addListener(IListener listener)
    {
      return chartGridComponent.addListener(listener);
    }

    public boolean removeListener(IListener listener)
    {
      return chartGridComponent.removeListener(listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getInterface(Class<T> clazz)
    {
      // This pane's own interfaces are resolved first, and the chart grid component is asked only
      // when those give null.
      T t = AdaptableUtilities.defaultGetInterface(this, clazz);
      if (t == null)
        t = chartGridComponent.getInterface(clazz);
      return t;
    }

    @SuppressWarnings("unchecked")
    public Set<Class<?>> getAllInterfaces()
    {
      Set<Class<?>> set = chartGridComponent.getAllInterfaces();
      set.addAll(AdaptableUtilities.defaultGetAllInterfaces(this));
      return set;
    }

    @Override
    public <T> T perform(String name, IOperation<T> operation)
    {
      return chartGridComponent.perform(name, operation);
    }

    @Override
    public ITransaction beginLongTransaction(String name)
    {
      return chartGridComponent.beginLongTransaction(name);
    }

    public boolean isContextDisabled()
    {
      return chartGridComponent.isContextDisabled();
    }

    private final QChartGrid.Listener chartGridListener = new QChartGrid.ListenerAdapter()
    {
      @Override
      public void chartDefinitionChanged(final QChartGrid sender)
      {
        // Once the change completes, the renderer is unwired and wired again to the sender, and
        // the selection is cleared.
        new InsignificantAfterChange()
        {
          @Override
          public void after()
          {
            renderer.unwire();
            renderer.wire(sender);
            chartGridComponent.clearSelection();
          }
        }.post();
      }
    };

    /**
     * The cell shown, copied from the outer pane's constructor arguments.
     */
    int row;
    int column;
    ChartGridComponent.ChartGridRenderer renderer;
  }

  private final QProjection.Listener zoomProjectionListener = new QProjection.ListenerAdapter()
  {
    @Override
    public void categoryDidAdd(QProjection sender, QCategory category)
    {
      setLabelText();
    }

    @Override
    public void categoryDidMove(QProjection sender, QCategory category, QCategoryAxis fromAxis,
                                QCategoryAxis toAxis, int dropIndex)
    {
      setLabelText();
    }

    @Override
    public void categoryWillRemove(QProjection sender, QCategory category)
    {
      // Removing any category from a row or column axis closes the pane, whichever position it
      // held.
      QCategoryAxis axis = sender.getAxisOf(category);
      if (axis instanceof QInternalProjectionRowColumnAxis)
        uninstall();
    }

    // An item removal closes the pane only if an item in the removed range belongs to the node at
    // the zoomed row or column of that axis.
    @Override
    public void itemsWillRemove(QProjection sender, QCategory category, int offset, int count)
    {
      QCategoryAxis axis = sender.getAxisOf(category);
      if (axis instanceof QInternalProjectionRowColumnAxis)
      {
        // A removal on the row axis is checked against the zoomed row, and any other row or column
        // axis against the zoomed column.
        int index = axis == sender.getRowAxis() ? row : column;
        for (int i = offset; i < offset + count; i++)
        {
          QItem item = category.getItemAt(i);
          if (((QInternalProjectionRowColumnAxis) axis).getAxisNodeAtOffset(index).contains(item))
          {
            uninstall();
            break;
          }
        }
      }
    }
  };

  private final QFormatSource.Listener zoomCollapseListener = new QFormatSource.ListenerAdapter()
  {
    @Override
    public <V> void nodeFormatChanged(QFormatSource sender, QNode node, QItemContext context,
                                      XProperty<? super QHasNodeFormat, V> property, V oldValue, V newValue)
    {
      // Reacts only when an item becomes collapsed. Expanding, and changes to any other property,
      // are ignored.
      if (property == QHasNodeFormat.collapsed && ObjectUtilities.getBooleanValue(newValue) &&
          node instanceof QInternalItem)
      {
        QCategoryAxis axis =
            chartGridComponent.getChartGrid().getProjection().getAxisOf(node);
        if (axis instanceof QInternalProjectionRowColumnAxis)
        {
          QInternalItem item = (QInternalItem) node;
          int index = axis == chartGridComponent.getChartGrid().getProjection().getRowAxis() ? row : column;
          // Closes only when the collapsed item sits at the zoomed offset in the reported context.
          // For example, with column 3 zoomed, collapsing a column-axis item at offset 3 closes
          // the pane.
          if (((QInternalProjectionRowColumnAxis) axis).offsetForItemInContext(item, context) == index)
            uninstall();
        }
      }
    }
  };

  JLabel label;
  JLabel button;
  /**
   * Set once in the constructor and read by the label text and by both listeners.
   */
  int row;
  int column;
  final ChartGridComponent chartGridComponent;
  final RenderPane renderPane;
}
