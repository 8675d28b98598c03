/*
 * Abstract base for renderers that draw a chart described by a QChartContext through a JCChart3d
 * component, which subclasses supply along with data synchronization and a reporter. A definition
 * listener only flags the renderer as stale. Each render then checks that the data meets the chart
 * type's minimums, syncs the definition only when stale and the data on every call, and paints the
 * component off-screen into the given graphics. When the data falls short, it draws a centred
 * explanation instead and returns null.
 */
package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.JCChart3d;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.IChartRenderer;
import com.sytalin.chart.render.api.IChartReporter;
import com.sytalin.chart.render.api.IHasThumbnailMode;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart3d.core.iapi.Sitraka3DType;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.editors.SubxPlainTextCell;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.CellRendererPane;

public abstract class SitrakaChartRenderer
  implements IChartRenderer, IHasThumbnailMode, IChartRenderer.IRangeAxisBoundsProvider {
  
  public static final int cSitrakaPieChartOtherIndex = -10;
  
  //A tiny non-NaN value to represent a hole in data
  protected static final double sHoleValue = Double.MIN_VALUE;
  
  protected boolean isThumbnail;
  protected QChartContext subxChart;
  protected JCChart3d sitrakaChart;
  /**
   * Starts true so the first prepareToRender always performs a definition sync.
   */
  protected transient boolean stale = true;
  
  /**
   * Paints sitrakaChart into an arbitrary Graphics2D without the chart being placed in a visible
   * container.
   */
  CellRendererPane rendererPane;
  
  protected QChartDefinition.Listener listener = new QChartDefinition.Listener() {
    public void chartDefinitionChanged(QChartDefinition sender) {
      chartChanged();
    }
    
    private void chartChanged() {
      // Only flags the renderer; the resync itself waits until the next prepareToRender.
      new NotifyChange() {
        protected void change() {
          SitrakaChartRenderer.this.stale = true;
        }
      }.post();
    }
    
    public void chartTypeChanged(QChartDefinition sender) {
      chartChanged();
    }
  };
  
  public SitrakaChartRenderer() {
       rendererPane = new CellRendererPane();
       // addNotify makes the pane displayable so it can paint; dispose undoes this with
       // removeNotify.
       rendererPane.addNotify();
       rendererPane.setVisible(true);
  }
  
  public void setDefinition(QChartContext definition) {
    subxChart = definition;
    if (subxChart != null)
      subxChart.getChartDefinition().addListener(WeakReferenceListener.create(listener));
    // Forces the next render to resync with the newly set definition.
    stale = true;
  }

  public IChartReporter render(Graphics2D graphics, Rectangle2D bounds, QChartDataSource data) {
    return render(graphics, bounds, data, null);
  }

  public IChartReporter render(Graphics2D graphics, Rectangle2D bounds,
      QChartDataSource data, ISelection withSelection) {
    // Validation comes first, so data that fails the minimums never reaches prepareToRender.
    if (canGraphData(data)) {
      prepareToRender(data);
      Rectangle rect = bounds.getBounds();
   	  // A zero or negative size keeps the location but becomes 100x100, e.g. bounds (10,20,0,0)
   	  // paint at (10,20,100,100).
   	  if (rect.width<=0 || rect.height<=0) { // First paint call might have 0 for the width and height
   	    // Use a dummy size instead
   	  	rect.width=100;
   	  	rect.height=100;
   	  }
      // The rectangle's top-left is passed as the translation; initData runs only after painting,
      // so it reads the chart as just laid out.
      Sitraka3dChartReporter reporter = createChartReporter(data, rect.getLocation());        
      // The final true asks the pane to validate the chart at this size before painting it.
      rendererPane.paintComponent(graphics,sitrakaChart,
              null,
              rect.x,
              rect.y,
              rect.width,
              rect.height,
              true);
      reporter.initData(sitrakaChart);
      return reporter;
    } else {
      graphics.setColor(Color.black);
      Font font = FontPreferences.getDefaultFont().deriveFont(18f);
      graphics.setFont(font);
      String reason = getInvalidGraphExplanation(data);
      SubxPlainTextCell.renderText(graphics, reason, font, bounds.getBounds(),
          Alignment.HorizontalAlignment.Center, Alignment.VerticalAlignment.Middle );
      // No reporter exists for the explanation text, so callers must accept null.
      return null;
    }
  }

  public void dispose() {
    rendererPane.setVisible(false);
    rendererPane.removeNotify();
  }

  protected void prepareToRender(QChartDataSource data) {
    // Only the definition sync is skipped when nothing changed; data is resynchronized on every
    // render.
    if (stale) { 
      synchronizeWithChartDefinition();
      stale = false;
    }
    synchronizeWithChartData(data);
  }

  protected void synchronizeWithChartDefinition() {
    synchronizeLegend();
   }

  protected boolean canGraphData(QChartDataSource data) {
    return getInvalidGraphExplanation(data) == null; 
  }
  
  /**
   * Returns null when the data is usable, else the first failing rule, with series checked before
   * points. For example, with a minimum of 2 series and 3 offsets per series, the message asks for
   * 6 columns.
   */
  protected String getInvalidGraphExplanation(QChartDataSource data) {
    IChartType chartType = subxChart.getChartType();
    if (data.getSeriesCount() < chartType.getMinimumSeries()) {
      return Printf.format(Messages.getString("SitrakaChartRenderer_MinColumnsMsg"), //$NON-NLS-1$
            new Object[] {chartType.getOffsetsPerSeries() * chartType.getMinimumSeries()});
    } else if (data.getPointCount() < chartType.getMinimumPoints()) {
      return Printf.format(Messages.getString("SitrakaChartRenderer_MinRowsMsg"), //$NON-NLS-1$
          new Object[] {chartType.getMinimumPoints(), getChartType().getDomainAxisLabel()});
    }
    return null;
  }

  protected abstract Sitraka3dChartReporter createChartReporter(
      QChartDataSource data, Point translation);

  protected abstract void synchronizeWithChartData(QChartDataSource data);
  
  protected abstract void fireChartDataReloaded();
  
  protected abstract void synchronizeTitle();

  protected void synchronizeLegend() {
    // The base definition sync does nothing but hide the legend.
    sitrakaChart.getLegend().setVisible(false);
  }
  
  protected Sitraka3DType getChartType() {
    // Throws ClassCastException if the context's chart type is not a Sitraka3DType.
    return (Sitraka3DType) subxChart.getChartType();
  }

  public void setThumbnailMode(boolean isThumbnail) {
    // Only stored here; nothing in this class reads it.
    this.isThumbnail = isThumbnail;
  }  
}
