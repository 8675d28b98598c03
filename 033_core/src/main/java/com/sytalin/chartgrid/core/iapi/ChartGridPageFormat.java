/*
 * Page format for printing a chart grid. It extends the matrix grid page format with a legend
 * option that is stored as an extra XML tag, and a transient flag that overrides scaling. The
 * nested Factory builds instances either with defaults or from a page options source. The XML
 * hooks handle the legend tag and pass every other tag to the superclass. equals compares the
 * legend only against an object of the same class. When forceNoScale is set, the three scaling
 * getters return fixed values instead of the superclass's.
 */
package com.sytalin.chartgrid.core.iapi;

import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.MatrixGridPageFormat;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.print.XPageFormat;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;

import java.util.List;

public class ChartGridPageFormat extends MatrixGridPageFormat implements QChartGridPageFormat {

  //-------------------------------------------------------------------------
  // Factory
  //-------------------------------------------------------------------------

  public static class Factory extends GenericFactory<QChartGridPageFormat> implements QChartGridPageFormat.Factory {
    public Factory() {
      super(ChartGridPageFormat.class);
    }

    /**
     * create() is overridden to call the constructor directly rather than going through the
     * generic factory.
     */
    @Override public QChartGridPageFormat create() {
      return new ChartGridPageFormat();
    }

    @Override public QChartGridPageFormat create(IPageFormatSource pageOptions) {
      return new ChartGridPageFormat(pageOptions);
    }
  }

  public static final Factory cFactory = new Factory();


  //-------------------------------------------------------------------------
  // Lifecycle
  //-------------------------------------------------------------------------

  public ChartGridPageFormat() {
    super();
  }

  public ChartGridPageFormat(IPageFormatSource pageOptions) {
    super(pageOptions);
  }


  //-------------------------------------------------------------------------
  // General
  //-------------------------------------------------------------------------

  @Override
  public LegendOption getLegendOption() {
    return legendOption;
  }

  @Override
  public void setLegendOption(LegendOption inLegendOption) {
    legendOption = inLegendOption;
  }

  /**
   * The tag is matched by identity in the XML hooks, so this single static instance must be the
   * one added in getXMLTags.
   */
  private static final XMLTag cLegendOptionTag = new XMLEnumTag("legend-option", QChartGridPageFormat.LegendOption.class); //$NON-NLS-1$

  /**
   * The legend option defaults to None when neither a setter nor the XML reader has set it.
   */
  public LegendOption legendOption = QChartGridPageFormat.LegendOption.None;

  @Override
  public List<XMLTag> getXMLTags () {
    // The legend tag is appended to the list that the superclass returns.
    List<XMLTag> tags = super.getXMLTags();
    tags.add(cLegendOptionTag);
    return tags;
  }

  @Override
  public Object getXMLTagValue (XMLTag tag) {
    // The legend tag is handled here, and any other tag falls through to the superclass.
    if (tag == cLegendOptionTag) {
      return legendOption;
    }
    return super.getXMLTagValue(tag);
  }

  @Override
  public void setXMLTagValue (XMLTag tag, Object value) {
    if (tag == cLegendOptionTag) {
      // The stored value is cast to LegendOption, so a value of another type for this tag throws a
      // ClassCastException.
      legendOption = (QChartGridPageFormat.LegendOption)value;
    }
    else {
      super.setXMLTagValue (tag, value);
    }
  }

  //-------------------------------------------------------------------------
  // Equality
  //-------------------------------------------------------------------------

  @Override
  public boolean equals(Object object) {
    if (object == null) return false;

    // The legend option is compared only when both objects have exactly the same class. Otherwise
    // the comparison is left to the superclass.
    if (object.getClass() == getClass()) {
      ChartGridPageFormat other = (ChartGridPageFormat)object;

      return (other.legendOption != legendOption) ? false : super.equals(other);
    }
    else {
      return super.equals(object);
    }
  }

  @Override
  public ChartGridPageFormat clone() {
    // The cast works on the object returned by the superclass's clone.
    return (ChartGridPageFormat)super.clone();
  }

  //-------------------------------------------------------------------------
  // Print Scaling
  //-------------------------------------------------------------------------

  @Override
  public void forceNoScale(boolean inForceNoScale) {
    // The old and new values are wrapped in a ValueChange and posted. The anonymous set method is
    // where the field is actually written.
    new ValueChange<Boolean>(forceNoScale, inForceNoScale) {
      @Override protected void set(Boolean value) {
        ChartGridPageFormat.this.forceNoScale = value;
      }
    }.post();
  }

  @Override
  public XPageFormat.PrintMode getPrintMode() {
    // When forceNoScale is set, the mode is always PrintToScale, whatever the superclass would
    // return.
    return forceNoScale ? XPageFormat.PrintMode.PrintToScale : super.getPrintMode();
  }

  @Override
  public double getScale() {
    // With forceNoScale set, the scale is reported as 100.0.
    return forceNoScale ? 100.0 : super.getScale();
  }


  @Override
  public double getScalePercentage() {
    // With forceNoScale set, the percentage is reported as 1.0, while getScale reports 100.0.
    return forceNoScale ? 1.0 : super.getScalePercentage();
  }

  /**
   * The field is transient and has no XML tag, so neither Java serialization nor this class's XML
   * tags save it.
   */
  public transient boolean forceNoScale = false;

}
