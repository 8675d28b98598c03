/*
 * Collapses cells whose text lacks a search string, testing the value as formatted when the
 * projection is a QInternalFullProjection and the raw string representation otherwise.
 * Case-insensitive search lowercases both sides: the constructor lowercases the search string
 * once, and isCollapsed lowercases each cell value. Whole-word mode switches from a substring test
 * to a regex with word boundaries. The three settings are saved as XML tags appended after those
 * of EvaluationFilter.
 */
package com.sytalin.core.internal.view.filter;

import com.sytalin.core.iapi.view.filter.QContainsFilter;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.PatternUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Filter that hides cells that don't contain a search string.
 */
public class ContainsFilter extends EvaluationFilter implements QContainsFilter {
  /**
   * Held lowercased when caseSensitive is false; it is null after the no-argument constructor
   * until set from XML.
   */
  protected String searchString;
  protected boolean caseSensitive;
  protected boolean wholeWord;
  
  public ContainsFilter() {
    this(null, null, false, false);
  }
  
  public ContainsFilter(XCoordinate constraint, String searchString, boolean caseSensitive, boolean wholeWord) {
    super(constraint);
    // Lowercasing once here means isCollapsed only has to lowercase the cell value; a null search
    // string passes through unchanged.
    this.searchString = caseSensitive || searchString == null ? searchString : searchString.toLowerCase();
    this.caseSensitive = caseSensitive;
    this.wholeWord = wholeWord;
  }
  
  @Override
  protected boolean isCollapsed(XCoordinate location, QValue cell) {
    String value = cell.getStringRepresentation();
    // The search then runs on the value as the projection formats it rather than on the raw
    // representation.
    if (context.getProjection() instanceof QInternalFullProjection) {
      value = ((QInternalFullProjection)context.getProjection()).getFormattedValueFor(location, false);
    }
    if (!caseSensitive) value = value.toLowerCase();
    if (wholeWord) {
      // Pattern.quote makes any regex characters in the search string literal, and \b needs a word
      // boundary on both sides: with cat, the value a cat here matches while concatenate does not.
      return !PatternUtilities.safePatternMatching(MessageFormat.format(".*\\b{0}\\b.*", Pattern.quote(searchString)), value);  //$NON-NLS-1$
    }
    return !value.contains(searchString);
  }
  
  @Override
  public String getSearchString() {
    return searchString;
  }
  
  @Override
  public boolean isCaseSensitive() {
    return caseSensitive;
  }
  
  @Override
  public boolean isWholeWord() {
    return wholeWord;
  }
  
  private static final XMLTag SEARCH_STRING_TAG = new XMLStringTag("search-string");  //$NON-NLS-1$
  private static final XMLTag CASE_SENSITIVE_TAG = new XMLBooleanTag("case-sensitive");  //$NON-NLS-1$
  private static final XMLTag WHOLE_WORD_TAG = new XMLBooleanTag("whole-word");  //$NON-NLS-1$

  @Override
  public List<XMLTag> getXMLTags() {
    // Adds to the list EvaluationFilter returns, so that list must be mutable.
    List<XMLTag> list = super.getXMLTags();
    list.add(SEARCH_STRING_TAG);
    list.add(CASE_SENSITIVE_TAG);
    list.add(WHOLE_WORD_TAG);
    return list;
  }

  @Override
  public Object getXMLTagValue(XMLTag tag) {
    if (tag == SEARCH_STRING_TAG) {
      return searchString;
    } else if (tag == CASE_SENSITIVE_TAG) {
      return caseSensitive;
    } else if (tag == WHOLE_WORD_TAG) {
      return wholeWord;
    } else {
      return super.getXMLTagValue(tag);
    }
  }

  @Override
  public void setXMLTagValue(XMLTag tag, Object value) {
    if (tag == SEARCH_STRING_TAG) {
      // Stores the string as saved; getXMLTagValue hands out the held value, which is already
      // lowercased for a case-insensitive filter.
      searchString = (String)value;
    } else if (tag == CASE_SENSITIVE_TAG) {
      caseSensitive = (Boolean)value;
    } else if (tag == WHOLE_WORD_TAG) {
      wholeWord = (Boolean)value;
    } else {
      super.setXMLTagValue(tag, value);
    }
  }

  @Override
  public String getTooltipText() {
    return MessageFormat.format(Messages.getString("ContainsFilter_Tooltip"), StringUtilities.truncate(searchString, 80));  //$NON-NLS-1$
  }

  @Override
  public ContainsFilter duplicate() {
    // Passing the stored, possibly lowercased, string back through the constructor gives the same
    // value, since lowercasing it again changes nothing.
    return new ContainsFilter(constraint, searchString, caseSensitive, wholeWord);
  }
}
