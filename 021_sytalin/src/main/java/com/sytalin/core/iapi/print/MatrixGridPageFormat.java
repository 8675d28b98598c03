/*
 * Extends the page format with two flags that say whether row headers and column headers repeat on
 * each printed page. The flags take part in equality and XML persistence. getXMLTags appends two
 * boolean tags to the parent's list, and the get and set tag methods handle those two tags and
 * pass every other tag to the parent. The nested Factory creates instances bound to a given page
 * format source.
 */
package com.sytalin.core.iapi.print;

import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;

import java.util.List;

public class MatrixGridPageFormat extends SytalinPageFormat
    implements QMatrixGridPageFormat
{
  public static class Factory extends GenericFactory<QMatrixGridPageFormat>
      implements QMatrixGridPageFormat.Factory
  {
    public Factory()
    {
      super(MatrixGridPageFormat.class);
    }

    public QMatrixGridPageFormat create(IPageFormatSource source)
    {
      return new MatrixGridPageFormat(source);
    }
  }

  public static Factory cFactory = new Factory();

  protected boolean repeatRowHeaders;
  protected boolean repeatColumnHeaders;

  /**
   * Creates a format with no page format source; both flags start false.
   */
  public MatrixGridPageFormat()
  {
    this(null);
  }

  protected MatrixGridPageFormat(IPageFormatSource source)
  {
    super(source);
    setRepeatRowHeaders(false);
    setRepeatColumnHeaders(false);
  }

  public boolean equals(Object object)
  {
    if (object == this)
      return true;
    if (object == null)
      return false;
    // Requiring the exact same class means a subclass instance never equals this one, even when
    // all fields agree.
    if (object.getClass() == this.getClass())
    {
      MatrixGridPageFormat other = (MatrixGridPageFormat) object;

      if (super.equals(object)
          && repeatRowHeaders == other.repeatRowHeaders
          && repeatColumnHeaders == other.repeatColumnHeaders)
        return true;
      else
        return false;
    }
    else
      return false;
  }

  public boolean isRepeatColumnHeaders()
  {
    return repeatColumnHeaders;
  }

  public boolean isRepeatRowHeaders()
  {
    return repeatRowHeaders;
  }

  public void setRepeatColumnHeaders(boolean repeatColumnHeaders)
  {
    this.repeatColumnHeaders = repeatColumnHeaders;
  }

  public void setRepeatRowHeaders(boolean repeatRowHeaders)
  {
    this.repeatRowHeaders = repeatRowHeaders;
  }

  private static final XMLTag sRepeatRowsTag = new XMLBooleanTag("repeat-rows");
  private static final XMLTag sRepeatColumnsTag = new XMLBooleanTag("repeat-columns");

  @Override
  public List<XMLTag> getXMLTags()
  {
    // The list returned by the parent must be modifiable, because the two tags are appended to it.
    List<XMLTag> tags = super.getXMLTags();
    tags.add(sRepeatRowsTag);
    tags.add(sRepeatColumnsTag);
    return tags;
  }

  public Object getXMLTagValue(XMLTag tag)
  {
    // Tags are matched by identity, so only these two static instances select the flags.
    if (tag == sRepeatRowsTag)
      return new Boolean(repeatRowHeaders);
    else if (tag == sRepeatColumnsTag)
      return new Boolean(repeatColumnHeaders);
    else
      return super.getXMLTagValue(tag);
  }

  public void setXMLTagValue(XMLTag tag, Object value)
  {
    // The value must be a Boolean: another type throws ClassCastException, and null throws
    // NullPointerException.
    if (tag == sRepeatRowsTag)
      repeatRowHeaders = ((Boolean) value).booleanValue();
    else if (tag == sRepeatColumnsTag)
      repeatColumnHeaders = ((Boolean) value).booleanValue();
    else
      super.setXMLTagValue(tag, value);
  }
  /**
   * Narrows the return type of the parent's clone so that callers need no cast.
   */
  public MatrixGridPageFormat clone()
  {
    return (MatrixGridPageFormat) super.clone();
  }
}
