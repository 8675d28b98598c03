/*
 * Holds a legacy chart view as it is read from stored XML: a Chart bound to the view's projection,
 * plus a chart page format and page-break settings. While reading, setXMLTagValue fills these
 * fields tag by tag and rebinds the chart to this view's projection; resolveObject then converts
 * the whole object into a ChartGridView and redirects references to it. Cloning and
 * initFromDocumentView both work inside an XCloneContext begin/end pair. Printing is split into
 * chart, table and notes page formats, the first two created lazily with defaults on first access.
 */
package com.sytalin.chartgrid.core.legacy;

import com.sytalin.chartgrid.core.internal.ChartGridView;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.core.iapi.print.PrintComponentChoice;
import com.sytalin.core.iapi.print.QSpreadsheetPageFormat;
import com.sytalin.core.iapi.print.SytalinPageFormat;
import com.sytalin.core.iapi.print.SpreadsheetPageFormat;
import com.sytalin.core.iapi.view.ModelDocumentView;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.QProjectedViewFindVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.dornelix.general.core.api.find.IFindable;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.role.LockSettingXMLContext;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLDoubleArrayTag;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is only used to uphold the object graph consistency on deserialization;
 * it resolves to a ChartGridView.
 */
public class ChartDocumentView extends ModelDocumentView implements IXMLableAdapter<QDocumentView>
{
  //
  // Margins, page breaks
  //
  SytalinPageFormat chartPageFormat;

  /**
   * Replaced with a fresh Chart by setView, with a clone by initFromDocumentView and clone, and
   * with the stored object by setXMLTagValue.
   */
  Chart chart;

  private boolean showChartPageBreaks = false;

  /**
   * Both lists start as the immutable empty list and become a mutable ArrayList only when XML
   * supplies a non-null array, so adding to them before that throws UnsupportedOperationException.
   */
  private List<Double> hChartPageBreaks = Collections.emptyList();
  private List<Double> vChartPageBreaks = Collections.emptyList();


  /**
   * singleton factory instance
   */
  public static final Factory cFactory = new Factory();

  public static class Factory extends GenericFactory<ChartDocumentView>
  {
    public Factory()
    {
        super(ChartDocumentView.class);
    }
  }

  public ChartDocumentView()
  {
  }

  protected void setView(QFullProjection newView)
  {
    super.setView(newView);
    // Any new projection gets a new Chart wrapping it, so a chart set earlier is dropped.
    chart = new Chart(newView);
  }

  /**
   * This initializes a new DocumentView
   *
   * @param dv
   */
  public void initFromDocumentView( QInternalProjectedView dv )
  {
    super.initFromDocumentView( dv );
    // The row axis is forced to Normal mode after the base copy, whatever mode the source view
    // had.
    getProjection().getRowAxis().setMode(QRowAxis.Mode.Normal );

    if (dv instanceof ChartDocumentView)
    {
      ChartDocumentView cdv = (ChartDocumentView)dv;

      // Clone the chart
      chart = null;
      // The projection is cloned into this view's projection before the chart is cloned, both in
      // one clone context; the finally block ends that context even when a clone throws.
      XCloneContext.cInstance.begin();
      try
      {
        XCloneContext.cInstance.clone(dv.getProjection(), getProjection());

        chart = cdv.chart.clone();
      }
      finally
      {
        XCloneContext.cInstance.end();
      }
    }
  }

  public void initFromChart(Chart chart)
  {
    // setView builds a throwaway Chart from the view, which the next line replaces with the given
    // one; in the reverse order the passed chart would be overwritten.
    setView(chart.getView());
    this.chart = chart;
  }

  // Returns the Chart for this document.
  public Chart getChart()
  {
    return chart;
  }

  /**
   * The chart tag is a global object tag built through Chart.cFactory; the page format tag is an
   * object tag for SytalinPageFormat, and the three page-break tags carry a boolean and two double
   * arrays.
   */
  private static final XMLTag sChartTag = XMLObjectTag.createGlobalObjectTag("chart", Chart.cFactory);
  private static final XMLTag sChartPageFormatTag = XMLObjectTag.createObjectTag("page-format-chart", SytalinPageFormat.class);
  private static final XMLTag cPageBreaksVisibleTag = new XMLBooleanTag("pageBreaksVisible",false);
  private static final XMLTag cHorizontalPageBreaksTag = new XMLDoubleArrayTag("horizontalPageBreaks",false);
  private static final XMLTag cVerticalPageBreaksTag = new XMLDoubleArrayTag("verticalPageBreaks",false);

  /**
   * Gets a list of all tags used by the object referenced.
   *
   * @returns a list of all tags used by the object referenced.
   */
  public List<XMLTag> getXMLTags()
  {
    // The accessors below match tags by identity against these same static instances, so a tag
    // must be both listed here and handled there.
    List<XMLTag> tags = super.getXMLTags();
    tags.add(sChartTag);
    tags.add(sChartPageFormatTag);
    tags.add(cPageBreaksVisibleTag);
    tags.add(cHorizontalPageBreaksTag);
    tags.add(cVerticalPageBreaksTag);
    return tags;
  }

  /**
   * Gets the value of the specified tag for the referenced object that is being stored.
   *
   * @param tag the tag object being queried
   * @returns the value of this tag
   */
  public Object getXMLTagValue(XMLTag tag)
  {
    if (tag == sChartTag)
    {
      return chart;
    }
    if (tag == sChartPageFormatTag)
    {
      return chartPageFormat;
    }
    if (tag == cPageBreaksVisibleTag)
    {
      return showChartPageBreaks;
    }
    if (tag == cHorizontalPageBreaksTag)
    {
      // An empty list is written as null so nothing is stored; a list [2.5, 7.0] is written as
      // double[]{2.5, 7.0}.
      if (hChartPageBreaks.size() > 0)
      {
        double[] d = new double[hChartPageBreaks.size()];
        for (int ct = 0; ct < hChartPageBreaks.size(); ct++) d[ct] = hChartPageBreaks.get(ct);
        return d;
      }
      return null;
    }
    if (tag == cVerticalPageBreaksTag)
    {
      if (vChartPageBreaks.size() > 0)
      {
        double[] d = new double[vChartPageBreaks.size()];
        for (int ct = 0; ct < vChartPageBreaks.size(); ct++) d[ct] = vChartPageBreaks.get(ct);
        return d;
      }
      return null;
    }
    return super.getXMLTagValue(tag);
  }

  /**
   * Sets the value for the specified tag upon reading.
   *
   * @param tag the tag object being queried
   * @param value the value of this tag
   */
  public void setXMLTagValue(XMLTag tag, Object value)
  {
    if (tag == sChartTag)
    {
      chart = (Chart)value;
      // A chart read from XML may still point at another view; it is rebound so chart and document
      // view share this view's projection.
      if ( getProjection() != chart.getView() )
      {
        chart.setView( getProjection() );
      }
    }
    else if (tag == sChartPageFormatTag)
    {
      chartPageFormat = (SytalinPageFormat)value;
      // setup attaches the read page format to this view; a missing format stays null until
      // getChartPageFormat creates a default one.
      if (chartPageFormat!=null) chartPageFormat.setup(this);
    }
    else if (tag == cPageBreaksVisibleTag)
    {
      showChartPageBreaks = ((Boolean)value).booleanValue();
    }
    else if (tag == cHorizontalPageBreaksTag)
    {
      double[] d = (double[])value;
      // A null array leaves the current list untouched, which is the empty list on a fresh object.
      if (d!=null)
      {
        hChartPageBreaks = new ArrayList<Double>(d.length);
        for (int ct=0;ct<d.length;ct++) hChartPageBreaks.add(Double.valueOf(d[ct]));
      }
    }
    else if (tag == cVerticalPageBreaksTag)
    {
      double[] d = (double[])value;
      if (d!=null)
      {
        vChartPageBreaks = new ArrayList<Double>(d.length);
        for (int ct=0;ct<d.length;ct++) vChartPageBreaks.add(Double.valueOf(d[ct]));
      }
    }
    else
    {
      super.setXMLTagValue(tag, value);
    }
  }

  /**
   * Called after reading: ChartGridView copies this view's state through convertFrom, then both
   * the XML global-id table and the lock-setting references are swapped so every reader holding
   * this object reaches the new view instead.
   */
  public QDocumentView resolveObject()
  {
    // replace this legacy view by a ChartGridView and redirect all references to it
    ChartGridView view = new ChartGridView();
    view.convertFrom(this);
    XMLInternalContext.getCurrentContext().swapGlobalIdReference(this, view);
    LockSettingXMLContext.swapGlobalReferences(this, view);
    return view;
  }

  public XAnonymousPropertyStore getPropertyStore()
  {
    return super.getPropertyStore();
  }

  @Override
  public void setModelDocument(QModelDocument document) {
    super.setModelDocument(document);
    // Every time a model document is set, the projection scale is reset to 1, and that call runs
    // inside CurrentSession.performInsecurely.
    CurrentSession.performInsecurely(new VoidOperation() {
      public void execute() {
        getProjection().setScale(1);
      }
    });
  }

  public String getNamePrefix()
  {
    return "Chart"; // NLS
  }

  /**
   * Page setup for this view always goes to the chart page format, created with defaults on first
   * call.
   */
  public SytalinPageFormat getPageFormat()
  {
    return getChartPageFormat();
  }

  public SytalinPageFormat getChartPageFormat()
  {
    // Default chart format: landscape, fit to one page across and one down, centred both ways; it
    // is created once and the same instance is returned afterwards.
    if (chartPageFormat == null)
    {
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

  public QSpreadsheetPageFormat getSpreadsheetPageFormat()
  {
    if (spreadsheetPageFormat == null)
    {
      // The default table format has printing switched off, so unless the user selects it only the
      // chart is printed.
      spreadsheetPageFormat = SpreadsheetPageFormat.cFactory.create(this);
      spreadsheetPageFormat.setPrintComponent(false);
    }
    return spreadsheetPageFormat;
  }

  /**
   * Clone this view
   */
  public ChartDocumentView clone()
  {
    XCloneContext.cInstance.begin();
    try
    {
      // The shallow super.clone copy is registered in the clone context against this object; the
      // page formats are then deep-cloned and set up against the clone so they no longer refer to
      // the original view.
      ChartDocumentView clone = (ChartDocumentView) XCloneContext.cInstance.clone(this, (ChartDocumentView)super.clone());

      if (this.chartPageFormat != null)
      {
        clone.chartPageFormat = (SytalinPageFormat)XCloneContext.cInstance.clone(this.chartPageFormat);
        clone.chartPageFormat.setup(clone);
      }

      if (this.spreadsheetPageFormat != null)
      {
        clone.spreadsheetPageFormat = (QSpreadsheetPageFormat)XCloneContext.cInstance.clone(this.spreadsheetPageFormat);
        clone.spreadsheetPageFormat.setup(clone);
      }

      // The chart is cloned in the same context, after the page formats.
      clone.chart = (Chart)XCloneContext.cInstance.clone(this.chart);
      return clone;
    }
    finally
    {
      XCloneContext.cInstance.end();
    }
  }

  public ChartDocumentView createCopy()
  {
    // Always throws, so copying must go through clone or initFromDocumentView.
    throw new UnsupportedOperationException( "This class should not be copied" );
  }


  public PrintComponentChoice[] getPrintComponentChoices()
  {
    // The order Chart, Table, Notes is what setPrintComponentChoices expects by index; reading the
    // choices also creates any missing chart or table page format.
    return new PrintComponentChoice[] { new PrintComponentChoice("Chart", this.getChartPageFormat()
      .isPrintComponent()),
    new PrintComponentChoice("Table", this.getSpreadsheetPageFormat().isPrintComponent()),
    new PrintComponentChoice("Notes", this.getNotesPageFormat().isPrintComponent()) };
  }

  public void setPrintComponentChoices(PrintComponentChoice[] choices)
  {
    // Any array other than exactly three choices is ignored without change.
    if ((choices != null) && (choices.length == 3))
    {
      this.getChartPageFormat().setPrintComponent(choices[0].isSelected());
      this.getSpreadsheetPageFormat().setPrintComponent(choices[1].isSelected());
      this.getNotesPageFormat().setPrintComponent(choices[2].isSelected());
    }
  }

  public boolean canCopyView()
  {
    return super.canCopyView();
  }

  public void copyView()
  {
    super.copyView();
  }

  public String getDescription()
  {
    return null;
  }

  /** Creates a next level finder 
   * @param current the current finder 
   * @param selection the table selection
   * @return the next level finder
   */
  public IFindable getNextFinder(IFindable current, QInternalFullProjectionCellRange selection) {
    // Find steps one level at a time: no finder gives page items, then row item, row descriptor,
    // column item, column descriptor and cell value, after which null ends the chain; context
    // names are compared with ==, so they must be the same constant instances.
    QProjectedViewFindVisitor.Factory factory = QProjectedViewFindVisitor.cFactory;
    if (current == null) return factory.create(QProjectedViewFindVisitor.cPageItem, this.getProjection(), selection);
    if (current.getContextName() == QProjectedViewFindVisitor.cPageItem ) return factory.create(QProjectedViewFindVisitor.cRowItem, this.getProjection(), selection);
    if (current.getContextName() == QProjectedViewFindVisitor.cRowItem ) return factory.create(QProjectedViewFindVisitor.cRowItemDescriptor, this.getProjection(), selection);
    if (current.getContextName() == QProjectedViewFindVisitor.cRowItemDescriptor ) return factory.create(QProjectedViewFindVisitor.cColumnItem, this.getProjection(), selection);
    if (current.getContextName() == QProjectedViewFindVisitor.cColumnItem ) return factory.create(QProjectedViewFindVisitor.cColumnItemDescriptor, this.getProjection(), selection);
    if (current.getContextName() == QProjectedViewFindVisitor.cColumnItemDescriptor ) return factory.create(QProjectedViewFindVisitor.cCellValue, this.getProjection(), selection);
    return null;
 }

  /**
   * Every export type except HTML returns false.
   */
  public boolean canExport(int exportType) {
		// Only HTML export is supported.
		if (exportType == ExportProperties.cExportHTML)
			return true;

		return false;
	}

	public Class<?> getPrimaryType() {
		return ChartDocumentView.class;
	}
	/**
	 * Returns whether page breaks are shown.
	 *
	 * @return true if page breaks are shown
	 */
	public boolean isShowingPageBreaks() {
		return this.showChartPageBreaks;
	}

	/**
	 * Sets whether or not page breaks are shown in the document
	 *
	 * @param flag true for yes, false for no
	 */
	public void setShowingPageBreaks(boolean flag) {
		// The old and new values go into a posted BooleanValueChange, and the field is written
		// only through its set callback.
		boolean old = this.showChartPageBreaks;

		new BooleanValueChange(old, flag) {
			@Override
            protected void set(boolean b) {
				showChartPageBreaks = b;
            }
		}.post();
	}

	/**
	 * Returns whether or not showing page breaks can be changed.
	 *
	 * @return true if can do
	 */
	public boolean canSetShowingPageBreaks() {
		return true;
	}

  public String getName() {
    return getFullName();
  }

  public <T extends ILifecycleObject & IXMLable&IHasName.Single> boolean implies(T visitor) {
		// Returns false while the view has no projection or chart; otherwise true for this view or
		// its chart, and for anything else the projection decides.
		if (visitor == null || getProjection() == null || getChart() == null ) {
			return false;
		}
		if (this.equals(visitor)) {
			return true;
		}
		// we behave like a chart
        if (this.getChart().equals(visitor)) {
			return true;
		}

		// look into our projection
		return getProjection().implies(visitor);
  }

  public void setName(String name) {
    // The old name is read from the chart before the view is renamed, so the notification carries
    // both names.
    final String old = getChart().getName();
    getChart().getView().setName(name);
    notifyNameChanged(old, name);
  }


  @Override
  public String getShortName() {
    // A null or empty chart name falls back to the inherited short name.
    if (getChart().getName() != null && getChart().getName().length() != 0) {
      return getChart().getName();
    }
    return super.getShortName();
  }

}
