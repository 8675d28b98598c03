/*
 * Reads a pre-3.0 chart document and converts it for use on the canvas. Setting the projection
 * creates a fresh chart and moves the projection's page-axis category slicer onto the canvas
 * slicer. As XML is read, the chart tag binds the read chart to the document's projection, and the
 * canvas tag converts each chart canvas object to a chart grid built from that chart, folds the
 * old legend into the grid's legend, adopts the canvas, resolves pending line end points and
 * rewrites matrix expressions in text objects. Page formats are created lazily with fixed
 * defaults, and the allow flags are read from anonymous properties of the chart definition.
 */
package com.sytalin.chartgrid.core.legacy;

import com.sytalin.canvas.core.api.QCanvas;
import com.sytalin.canvas.core.iapi.QDeprecatedCanvasViewModel;
import com.sytalin.canvas.core.iapi.QInternalCanvas;
import com.sytalin.chart.core.iapi.DataItemList;
import com.sytalin.chartgrid.core.iapi.canvas.QChartLineEndPoint;
import com.sytalin.chartgrid.core.internal.ChartGrid;
import com.sytalin.chartgrid.core.internal.canvas.ChartGridCanvasObject;
import com.sytalin.chartgrid.core.internal.canvas.ChartGridLegendCanvasObject;
import com.sytalin.chartgrid.core.legacy.canvas.ChartLegendCanvasObject;
import com.sytalin.chartgrid.core.legacy.xml.ChartLinePointAdapter;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QHasCategorySlicer;
import com.sytalin.core.iapi.print.QPageFormat;
import com.sytalin.core.iapi.print.QSpreadsheetPageFormat;
import com.sytalin.core.iapi.print.SytalinPageFormat;
import com.sytalin.core.iapi.print.SpreadsheetPageFormat;
import com.sytalin.core.iapi.view.ModelDocumentView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategorySlicer;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionPageAxis;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.iapi.QInternalExpression;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XTextObject;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.iapi.AbstractLinePoint;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.general.core.api.find.IFindable;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.print.PageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * View model for pre-3.0 chart documents. It reads the legacy chart and canvas and converts them
 * to a chart grid on a Sytalin canvas.
 */
@Deprecated
public class ChartCanvasDocumentView extends ModelDocumentView implements QDeprecatedCanvasViewModel {
	
	boolean needsInitialization = false;

    Chart chart;
    /**
     * Created with the view and kept; XML reading swaps its contents through setCanvas rather than
     * replacing this field.
     */
    QInternalCanvas canvas = QInternalCanvas.cFactory.create();
    /**
     * Either read from the page-format-chart tag or created on first request by
     * getCanvasPageFormat.
     */
    SytalinPageFormat chartPageFormat;

	@Override
	protected void setView(QFullProjection newView) {
		super.setView(newView);
		// Any previous chart is replaced; the chart tag may replace this one again while reading.
		chart = new Chart(newView);

		// Tie the new chart to the existing canvas
		List<QItem> items = newView.getPageAxis().getCategorySlicer().getSelectedItems();
		((QInternalProjectionPageAxis) newView.getPageAxis()).setCategorySlicer(canvas.getSlicer());
		// The selection was captured before the slicer swap, so the canvas slicer starts with the
		// items the projection's own slicer had selected.
		canvas.getSlicer().setSelectedItems(items);
	}
	
	@Override
	public void setModelDocument(QModelDocument document) {
		super.setModelDocument(document);
		// The canvas follows the document's model and gets null when the document is cleared.
		canvas.setModel(this.document != null ? this.document.getModel() : null);
	}
	
	/**
	 * Legacy files leave chart line points unresolved while the canvas is read, because the
	 * chart isn't available yet. Once it is, the pending points recorded in the XML context
	 * are replaced here with end points resolved against the chart.
	 */
	@SuppressWarnings("deprecation")
	private void setupDeprecatedLinePoints() {
		ChartGridCanvasObject chartObject = null;
		// Nothing happens unless reading the canvas left a DeprecatedLineEndPoints entry in the
		// context.
		Collection deprecatedLineEndPoints = (Collection) XMLContext.getCurrentContext().pop("DeprecatedLineEndPoints");
		if (deprecatedLineEndPoints != null) {
			 // If several chart grid objects exist, the last one in canvas order is used.
			 for (XCanvasObject canvasObject : canvas.getCanvasObjects()) {
				 if (canvasObject instanceof ChartGridCanvasObject) {
					 chartObject = (ChartGridCanvasObject) canvasObject;
				 }
			 }
			 if (chartObject != null) {
				 // The matrix view and category tiles are turned on only when legacy end points
				 // are pending.
				 chartObject.setMatrixViewVisible(true);
				 chartObject.getProjection().setHideCategoryTiles(false);
			 }
			 for (XInternalLine line : canvas.getXCanvas().findCanvasObjects(XInternalLine.class)) {
				 for (int i = 0; i < line.getNumberOfPoints(); i++) {
					 XLinePoint point = line.getLinePoint(i);
					 // The casts through Object let the compiler accept the check and casts
					 // between these otherwise unrelated types; each adapter is resolved against
					 // the chart, attached to the chart grid object and swapped into the line at
					 // the same point.
					 if ((Object) point instanceof ChartLinePointAdapter) {
						 QChartLineEndPoint newPoint = ((ChartLinePointAdapter) (Object) point).resolveObject(chart);
						 newPoint.setObject(chartObject);
						 line.replacePoint((AbstractLinePoint) (Object) point, (AbstractLinePoint) newPoint);
					 }
				 }
			 }
		}

	}

    public Chart getChart() {
        return chart;
    }
    
    public XInternalCanvas getCanvas() {
        return canvas.getXCanvas();
    }

	public QCanvas getSytalinCanvas() {
		return canvas;
	}

	public ModelDocumentView createCopy() {
		throw new UnsupportedOperationException("This class should not be copied");
	}

    private static final XMLTag sChartTag = XMLObjectTag.createGlobalObjectTag("chart", Chart.cFactory);
    private static final XMLTag sCanvasTag = XMLObjectTag.createObjectTag("canvas",XInternalCanvas.cFactory).deprecate();
    private static final XMLTag sChartPageFormatTag = XMLObjectTag.createObjectTag("page-format-chart", 
    		SytalinPageFormat.class);

	public List<XMLTag> getXMLTags() {
        List<XMLTag> tags = super.getXMLTags();

        tags.add(sChartTag);
        tags.add(sCanvasTag);
        tags.add(sChartPageFormatTag);

        return tags;
	}

	public Object getXMLTagValue(XMLTag tag) {
        if (tag == sChartTag) {
            return chart;
        } else if (tag == sCanvasTag) {
        	return canvas;
        } else if (tag == sChartPageFormatTag) {
        	return chartPageFormat;
        }

        return super.getXMLTagValue(tag);
	}

	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == sChartTag) {
			chart = (Chart) value;
			// The chart is rebound only when its own projection differs from the document's; the
			// deprecated point and series lists are then mapped against the document projection's
			// row and column axes.
			if (getProjection() != chart.getView()) {
	    		chart.setView(getProjection());
	    		DataItemList pointList = (DataItemList) XMLContext.getCurrentContext().pop("deprecatedPointList");
	    		if (pointList != null)
	    		    chart.setIndexMap(chart.pointMapping, pointList.getOffsetToChartIndexMap(view.getRowAxis()));
	    		DataItemList seriesList = (DataItemList) XMLContext.getCurrentContext().pop("deprecatedSeriesList");
	    		if (seriesList != null)
	    		    chart.setIndexMap(chart.seriesMapping, seriesList.getOffsetToChartIndexMap(view.getColumnAxis()));
			}
		} else if (tag == sCanvasTag) {
			// The legacy canvas read from XML; its objects are converted in place before it
			// becomes the content of this view's canvas.
			XInternalCanvas oldCanvas = (XInternalCanvas) value;
			ChartLegendCanvasObject legend = null;
			ChartGridCanvasObject chartGridCanvasObject = null;
			for (XCanvasObject object : oldCanvas.getCanvasObjects()) {
				if (object instanceof ChartGridCanvasObject) {
					chartGridCanvasObject = (ChartGridCanvasObject) object;
					
					// Give the chart canvas object a chart grid converted from the legacy chart.
					ChartGrid chartGrid = new ChartGrid();
					// Uses whatever chart is current, so the read chart is converted only if the
					// chart tag was set before this one; otherwise the chart made in setView is
					// used.
					chartGrid.convertFromChart(chart);
					
					// Make the chart canvas object slightly smaller.
					SubxDimension size = chartGridCanvasObject.getObjectSize();
					// An object of 400 by 300 becomes 396 by 296.
					size.width -= 4;
					size.height -= 4;
					chartGridCanvasObject.setChartGrid(chartGrid, false);
					chartGridCanvasObject.setObjectSize(size);
				} else if (object instanceof ChartLegendCanvasObject) {
					legend = (ChartLegendCanvasObject) object;
				}
			}
			// The grid's legend takes over the old legend's bounds, background color, parent and
			// location; the old legend is removed from the canvas even when no chart grid object
			// was found.
			if (legend != null) {
				if (chartGridCanvasObject != null) {
					ChartGridLegendCanvasObject gridLegend = chartGridCanvasObject.getLegendObject();
					gridLegend.setObjectBounds(legend.getObjectBounds());
					gridLegend.setBackgroundColor(legend.getBackgroundColor());
					gridLegend.setParent(legend.getParent());
					gridLegend.setLocation(legend.getLocation());
				}
				oldCanvas.removeCanvasObject(legend);
			}
			// The two steps below search this view's canvas, so it must already hold the converted
			// canvas.
			canvas.setCanvas(oldCanvas);
			
			setupDeprecatedLinePoints();
			
			rewireExpressions();
		} 
		else if (tag == sChartPageFormatTag) {
			chartPageFormat = (SytalinPageFormat) value;
			// A read page format is set up against this view; a null value leaves it to be created
			// lazily.
			if (chartPageFormat != null) chartPageFormat.setup(this);
		}
		else super.setXMLTagValue(tag, value);
	}
	
	/**
	 * Only non-empty text is rewritten; braced expressions are re-parsed so they refer to this
	 * document's matrix.
	 */
	private void rewireExpressions() {
		QInternalMatrix table = getProjection().getMatrix();
		for (XTextObject textObject : canvas.getXCanvas().findCanvasObjects(XTextObject.class)) {
			String text = textObject.getText();
			if (text != null && text.length() > 0) {
				text = substituteMatrixName(table, text);
				textObject.setText(text);
			}
		}
	}
	
	/**
	 * Copies the text through, replacing the body of each brace pair with processExpression's
	 * result while keeping the braces: "Total {x}" becomes "Total {" + processExpression("x") +
	 * "}". A second '{' inside an open pair becomes part of the expression text, and a '}' with no
	 * open pair is copied as is.
	 */
	private String substituteMatrixName(QInternalMatrix table, String text) {
		StringBuffer buffer = new StringBuffer(text.length());
		int indexOpenBrace = -1;
		for (int index = 0; index < text.length(); index++) {
			char c = text.charAt(index);
			switch (c) {
				case '{' :
					if (indexOpenBrace == -1) {
						indexOpenBrace = index;
						buffer.append(c);
					}
					break;
				case '}' :
					if (indexOpenBrace >= 0) {
						buffer.append(processExpression(text.substring(indexOpenBrace + 1, index), table));
						indexOpenBrace = -1;
					}
					break;
			}
			// Characters are copied only outside a pair; the opening brace was appended in the
			// switch, and the closing one is appended here after the reset.
			if (indexOpenBrace < 0) buffer.append(c);
		}
		// An unclosed pair keeps the text after its '{' unchanged.
		if (indexOpenBrace >= 0) buffer.append(text.substring(indexOpenBrace + 1));
		return buffer.toString();
	}
	
	/**
	 * Parses against the projection's matrix, then re-parses against getMatrix() and takes that
	 * expression string; if the first parse reports an error, the original text is returned.
	 */
	private String processExpression(String expressionText, QInternalMatrix table) {
		QInternalExpression expression = table.parseExpression(expressionText);
		if (expression.getError() == null) {
			expression = getMatrix().reparseExpression(expression);
			expressionText = expression.getExpressionString();
		}
		return expressionText;
	}

    public String getNamePrefix() {
        return "Chart";
    }
    
    @Override
    public QPageFormat getPageFormat() {
        return getCanvasPageFormat();
    }

    /**
     * Default format: landscape, printed to fit one page across and one down, centered both ways.
     */
    public QPageFormat getCanvasPageFormat() {
        if (chartPageFormat == null) {
            chartPageFormat = SytalinPageFormat.cFactory.create(this);
            
            chartPageFormat.setOrientation(PageFormat.LANDSCAPE);
            chartPageFormat.setPrintMode(XPageFormat.PrintMode.PrintToFit);
            chartPageFormat.setDesiredPagesAcross(1);
            chartPageFormat.setDesiredPagesDown(1);
            chartPageFormat.setCenterHorizontally(true);
            chartPageFormat.setCenterVertically(true);
        }
        
        return chartPageFormat;
    }
    
    public QSpreadsheetPageFormat getSpreadsheetPageFormat() {
        // Created lazily with component printing turned off.
        if (spreadsheetPageFormat == null) {
            spreadsheetPageFormat = SpreadsheetPageFormat.cFactory.create(this);
            spreadsheetPageFormat.setPrintComponent(false);
        }
        
        return spreadsheetPageFormat;
    }

    public String getDescription() {
        return "Pre-3.0 chart view";
    }

    @Override
    public QInternalCategorySlicer getCategorySlicer() {
    	// The same slicer that setView installed on the projection's page axis.
    	return canvas.getSlicer();
    }
    
    /**
     * This view offers no find support, no child slicer holders and no primary type.
     */
    public IFindable getNextFinder(IFindable current, QInternalFullProjectionCellRange selection) {
        return null;
    }

    public List<QHasCategorySlicer> getChildren() {
    	return Collections.emptyList();
    }

    public Class<?> getPrimaryType() {
    	return null;
    }

    public boolean isAllowCanvasChanges() {
    	// True only when the chart definition holds Boolean.TRUE for the anonymous "allow-canvas"
    	// property; a missing or any other value gives false. isAllowChartChanges reads
    	// "allow-chart" the same way.
    	return Boolean.TRUE.equals(chart.getChartDefinition()
			.get(XAnonymousProperty.cFactory.get("allow-canvas",Boolean.class,false,false)));
    }

    @Override
    public boolean isAllowChartChanges() {
    	return Boolean.TRUE.equals(chart.getChartDefinition()
			.get(XAnonymousProperty.cFactory.get("allow-chart",Boolean.class,false,false)));
    }
}
