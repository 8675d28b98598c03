/*
 * Declares the display flags of a projection, each as a setter, a canSet check and a getter, plus
 * an XProperty key per flag for generic access through IPropertyObject.Mutable. The flags cover
 * hiding collapsed nodes, empty rows, empty columns and category tiles, showing notes, drawing
 * default lines, row and column header visibility, and ignoring filters. Every getter declares
 * MultipleValueException, so code that reads a flag through this interface must catch it.
 */
package com.sytalin.core.api.grid;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface QHasProjectionProperties extends IPropertyObject.Mutable
{

    void setHideCollapsed(boolean value);

    /**
     * Each flag below follows the same triple: a setter, a canSet query and a getter, with the
     * getter named "is" plus the flag name.
     */
    boolean canSetHideCollapsed();

    boolean isHideCollapsed() throws MultipleValueException;

    void setHideEmptyRows(boolean value);

    boolean canSetHideEmptyRows();

    boolean isHideEmptyRows() throws MultipleValueException;

    void setHideEmptyColumns(boolean value);

    boolean canSetHideEmptyColumns();

    boolean isHideEmptyColumns() throws MultipleValueException;

    void setHideCategoryTiles(boolean value);

    boolean canSetHideCategoryTiles();

    boolean isHideCategoryTiles() throws MultipleValueException;

    void setShowingNotes(boolean showingNotes);

    /**
     * Same name as the getter in QHasFormulaFormats, which declares no exception; an object
     * implementing both must drop the exception from its implementation.
     */
    boolean isShowingNotes() throws MultipleValueException;

    boolean canSetShowingNotes();

    void setDrawDefaultLines(boolean value);

    boolean isDrawDefaultLines() throws MultipleValueException;

    boolean canSetDrawDefaultLines();

    boolean isRowHeaderVisible() throws MultipleValueException;

    void setRowHeaderVisible(boolean v);

    boolean canSetRowHeaderVisible();

    boolean isColumnHeaderVisible() throws MultipleValueException;

    void setColumnHeaderVisible(boolean v);

    boolean canSetColumnHeaderVisible();

    /**
     * While set, the user's cell filters are kept but not applied, so every slice shows.
     */
    void setIgnoreFilters(boolean value);

    /**
     * Filters whose isUserFilter returns false are those the user cannot ignore, as
     * ISpreadsheetFilter documents; the setter above speaks of the user's filters.
     */
    boolean canSetIgnoreFilters();

    boolean isIgnoreFilters() throws MultipleValueException;


    /**
     * Each key string is the getter name without "is", with a lower-case first letter, for example
     * isHideCollapsed gives "hideCollapsed"; there are nine keys, one per flag.
     */
    XProperty<QHasProjectionProperties, Boolean> hideCollapsed = XProperty.cFactory.create(QHasProjectionProperties.class, "hideCollapsed",
            Boolean.class);
    XProperty<QHasProjectionProperties, Boolean> hideEmptyRows = XProperty.cFactory.create(QHasProjectionProperties.class, "hideEmptyRows",
            Boolean.class);
    XProperty<QHasProjectionProperties, Boolean> hideEmptyColumns = XProperty.cFactory.create(QHasProjectionProperties.class, "hideEmptyColumns",
            Boolean.class);
    XProperty<QHasProjectionProperties, Boolean> hideCategoryTiles = XProperty.cFactory.create(QHasProjectionProperties.class, "hideCategoryTiles",
            Boolean.class);
    XProperty<QHasProjectionProperties, Boolean> showingNotes = XProperty.cFactory.create(QHasProjectionProperties.class, "showingNotes",
            Boolean.class);
    XProperty<QHasProjectionProperties, Boolean> drawDefaultLines = XProperty.cFactory.create(QHasProjectionProperties.class, "drawDefaultLines",
            Boolean.class);
    XProperty<QHasProjectionProperties, Boolean> rowHeaderVisible = XProperty.cFactory.create(QHasProjectionProperties.class, "rowHeaderVisible",
            Boolean.class);
    XProperty<QHasProjectionProperties, Boolean> ignoreFilters = XProperty.cFactory.create(QHasProjectionProperties.class, "ignoreFilters",
            Boolean.class);
    XProperty<QHasProjectionProperties, Boolean> columnHeaderVisible = XProperty.cFactory.create(QHasProjectionProperties.class, "columnHeaderVisible",
            Boolean.class);
}
