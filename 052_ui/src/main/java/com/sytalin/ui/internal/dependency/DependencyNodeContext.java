/*
 * Adapts one DependencyNode to the QDependencyNodeContext the cell painters read, carrying whether
 * it is the inspected target. The display text is fixed at construction from the node's range name
 * and formatted value, as DependencyNode.getName builds it, and changes only through
 * setStringValue. The common-items map is held by reference, so getRangeName reflects later
 * changes to it while the stored text does not.
 */
package com.sytalin.ui.internal.dependency;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.format.QBasicFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.iapi.dependency.QDependencyNodeContext;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.preferences.FontPreferences;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;

public class DependencyNodeContext implements QDependencyNodeContext
{
    /**
     * Fill of the target node's format; every other node uses white.
     */
    private static final SubxColor sBackgroundColor = new SubxColor( 228, 228, 232 );
    
    private static final Font sFont = FontPreferences.getDefaultFont();
    private static final QBasicFormat sDefaultFormat = QBasicFormat.cFactory.create( sFont, Color.BLACK, SubxColor.WHITE, Alignment.HorizontalAlignment.Center, Alignment.VerticalAlignment.Middle );
    private static final QBasicFormat sTargetFormat = QBasicFormat.cFactory.create( sFont, Color.BLACK, sBackgroundColor, Alignment.HorizontalAlignment.Center, Alignment.VerticalAlignment.Middle );
    
    private DependencyNode node;
    private QInternalMatrix targetTable;
    private Map<QInternalCategory,QInternalItem> commonItems;
    private boolean target;
    private String valueString;
    
    public DependencyNodeContext( DependencyNode node, QInternalMatrix targetTable, Map<QInternalCategory,QInternalItem> items, boolean target )
    {
        this.node = node;
        this.targetTable = targetTable;
        this.commonItems = items;
        this.target = target;
        String cellValue = getFormattedCellValue();
        // Built once here, so getStringValue returns it without reading the cell again.
        valueString = getRangeName() + ( cellValue.length() > 0 ? "\n" + cellValue : "" );
    }
    
    /**
     * True only for a single cell outside a link cache whose matrix has no formula for it; groups
     * and link references are never input cells.
     */
    public boolean isInputCell()
    {
        if( node.getSize() == 1 && !node.getTable().getName().startsWith( "__LINK_CACHE__!" ) )
        {
            if( node.getTable().calculator( node.getFrom() ) == null )
            {
                return true;
            }
        }
        return false;
    }
    
    public String getStringValue()
    {
        return valueString;
    }
    
    public void setStringValue( String string )
    {
        valueString = string;
    }
    
    public String getFormattedCellValue()
    {
        return node.getFormattedValue();
    }
    
    public String getRangeName()
    {
        return node.getRangeName( targetTable, commonItems );
    }
    
    public <T> T getProperty( XAnonymousProperty<T> propertyKey )
    {
        // Null without a cell; otherwise the property is read through the projection's matrix,
        // with getCell reading the cell anew on each of its two calls.
        return getCell() != null ? getProjection().getMatrix().getCellProperty( getCell(), propertyKey ) : null;
    }

    public boolean isFocused()
    {
        // Focus and selection both mirror the target flag, which the renderer uses to choose the
        // inner fill and double border.
        return target;
    }
    
    public QFormat.Single getFormat()
    {
        // Both formats share the default font, black text and centred alignment, differing only in
        // the target's grey fill.
        return target ? sTargetFormat : sDefaultFormat;
    }
    
    public boolean isHighlit()
    {
        return false;
    }
    
    public boolean isSelected()
    {
        return target;
    }
    
    public boolean isPrinting()
    {
        return false;
    }

    public Alignment.HorizontalAlignment getAutomaticAlignment()
    {
        return Alignment.HorizontalAlignment.Center;
    }

    public QInternalFullProjection getProjection()
    {
        return node.getProjection();
    }

    public QNodeRange getRange()
    {
        return node.getRange().getNodeRange();
    }

    public QMatrix getMatrix()
    {
        return node.getTable();
    }

    public QInternalCell getCell()
    {
        return node.getCell();
    }

}
