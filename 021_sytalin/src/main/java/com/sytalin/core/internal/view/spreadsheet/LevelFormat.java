/*
 * Holds the size, indent and separator line style for one level of a category, and reports each
 * change to listeners and to an owning category format. Each numeric setter clamps its input to a
 * minimum, writes the field through a posted IntValueChange, tells listeners the old and new
 * values, and then tells the owner. Line setters build a new style from the current one with
 * deriveLineStyle and store it through setLineStyle. The XML accessors read and write the fields
 * directly, with no clamping and no notification. A clone gets its own line style and no owner.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QHasLevelFormat;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.QInternalHasSecondarySizeInfo;
import com.sytalin.core.iapi.view.spreadsheet.QInternalLevelFormat;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.IntValueChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Color;
import java.util.List;

public class LevelFormat
    extends AbstractNotifier
    implements SubxPublicCloneable, QInternalLevelFormat
{
    /**
     * Starts from cDefaultHeight. It is raised to at least 10 when set through setSecondaryHeight,
     * but not when read from XML.
     */
    protected int          height = cDefaultHeight;

    protected int          width  = cDefaultWidth;

    /**
     * Starts at 10. setIndent raises any value below 4 to 4.
     */
    protected int          indent = 10;

    /**
     * Only changed by setManualSecondaryWidth, which posts no change and notifies no one.
     */
    protected boolean      manualWidth;

    /**
     * The shared interior style constant, cast to SpreadsheetLineStyle. Setters never modify it;
     * they assign the result of deriveLineStyle in its place.
     */
    protected SpreadsheetLineStyle lineStyle = (SpreadsheetLineStyle)GridStyleConstants.cInteriorLineStyle;

    /**
     * The owner told about every change through notifyLevelChanged. It is null until setOwner
     * runs, and it is null again in a clone.
     */
    protected QInternalHasSecondarySizeInfo   categoryFormat;

    public LevelFormat()
    {
    }

    public LevelFormat( CategoryFormat cf )
    {
        setOwner( cf );
    }

    public void setOwner( QInternalHasSecondarySizeInfo cf )
    {
        categoryFormat = cf;
    }

    /**
     * Does nothing without an owner, so an unowned or cloned level can still be changed without
     * any error.
     */
    protected void notifyChanged()
    {
        if ( categoryFormat != null )
            categoryFormat.notifyLevelChanged();
    }

    public void setSecondaryHeight( int newHeight )
    {
        // The old value is read before the new one is clamped. Listeners therefore see the real
        // previous height next to the clamped new one.
        int oldValue = getSecondaryHeight();
        // For example, setSecondaryHeight(4) stores 10, and listeners receive (old, 10) rather
        // than 4.
        newHeight = Math.max( 10, newHeight );
        // The field is written only inside set(). The assignment therefore happens through the
        // posted change object, which carries both values.
        new IntValueChange( this.height, newHeight )
        {
            @Override
            public void set( int value )
            {
                height = value;
            }
        }.post();
        for ( IPropertyObject.Mutable.Listener l : getListenerArray( IPropertyObject.Mutable.Listener.class ) )
            l.propertyDidChange( this, QHasLevelFormat.secondaryHeight, oldValue, newHeight );
        // The owner is notified after the listeners here. The line-style setters do it the other
        // way round, because setLineStyle notifies the owner before their listener loop runs.
        notifyChanged();
    }

    public void setSecondaryWidth( int newWidth )
    {
        int oldValue = getSecondaryWidth();
        // The same minimum of 10 applies to the width as to the height.
        newWidth = Math.max( 10, newWidth );
        new IntValueChange( this.width, newWidth )
        {
            @Override
            public void set( int value )
            {
                width = value;
            }
        }.post();
        for ( IPropertyObject.Mutable.Listener l : getListenerArray( IPropertyObject.Mutable.Listener.class ) )
            l.propertyDidChange( this, QHasLevelFormat.secondaryWidth, oldValue, newWidth );
        notifyChanged();
    }

    public void setIndent( int newIndent )
    {
        int oldValue = getIndent();
        // The smallest indent is 4, not 10. setIndent(0) stores 4.
        newIndent = Math.max( 4, newIndent );
        new IntValueChange( this.indent, newIndent )
        {
            @Override
            public void set( int value )
            {
                indent = value;
            }
        }.post();
        for ( IPropertyObject.Mutable.Listener l : getListenerArray( IPropertyObject.Mutable.Listener.class ) )
            l.propertyDidChange( this, QHasLevelFormat.indent, oldValue, newIndent );
        notifyChanged();
    }

    public int getSecondaryHeight()
    {
        return height;
    }

    public int getSecondaryWidth()
    {
        return width;
    }

    @Override
    public boolean isManualSecondaryWidth()
    {
        return manualWidth;
    }

    public void setManualSecondaryWidth( final boolean manual )
    {
        manualWidth = manual;
    }

    public int getIndent()
    {
        return indent;
    }

    public int getSecondaryLineThickness()
    {
        return lineStyle.getLineThickness();
    }

    public void setSecondaryLineThickness( int thickness )
    {
        int oldValue = getSecondaryLineThickness();
        // The new thickness is applied by deriving a style from the current one. Listeners receive
        // the argument exactly as passed, not a value read back from the new style.
        setLineStyle( lineStyle.deriveLineStyle( thickness ) );
        for ( IPropertyObject.Mutable.Listener l : getListenerArray( IPropertyObject.Mutable.Listener.class ) )
            l.propertyDidChange( this, QHasLevelFormat.secondaryLineThickness, oldValue, thickness );
    }

    public Color getSecondaryLineColor()
    {
        return lineStyle.getColor();
    }

    public void setSecondaryLineColor( Color color )
    {
        Color oldValue = getSecondaryLineColor();
        setLineStyle( lineStyle.deriveLineStyle( color ) );
        for ( IPropertyObject.Mutable.Listener l : getListenerArray( IPropertyObject.Mutable.Listener.class ) )
            l.propertyDidChange( this, QHasLevelFormat.secondaryLineColor, oldValue, color );
    }

    public XLineStyle.LinePattern getSecondaryLinePattern()
    {
        return lineStyle.getLinePattern();
    }

    public void setSecondaryLinePattern( XLineStyle.LinePattern pattern )
    {
        XLineStyle.LinePattern oldValue = getSecondaryLinePattern();
        setLineStyle( lineStyle.deriveLineStyle( pattern ) );
        for ( IPropertyObject.Mutable.Listener l : getListenerArray( IPropertyObject.Mutable.Listener.class ) )
            l.propertyDidChange( this, QHasLevelFormat.secondaryLinePattern, oldValue, pattern );
    }

    public boolean getSecondaryLineIsDoubled()
    {
        return lineStyle.isDoubled();
    }

    public void setSecondaryLineIsDoubled( boolean flag )
    {
        boolean oldValue = getSecondaryLineIsDoubled();
        // The current double spacing is carried over, so toggling doubling keeps the spacing.
        setLineStyle( lineStyle.deriveLineStyle( lineStyle.getDoubleSpacing(), flag ) );
        for ( IPropertyObject.Mutable.Listener l : getListenerArray( IPropertyObject.Mutable.Listener.class ) )
            l.propertyDidChange( this, QHasLevelFormat.secondaryLineIsDoubled, oldValue, flag );
    }

    public int getSecondaryLineDoubleSpacing()
    {
        return lineStyle.getDoubleSpacing();
    }

    public void setSecondaryLineDoubleSpacing( int spacing )
    {
        int oldValue = getSecondaryLineDoubleSpacing();
        // The current doubled flag is carried over, so changing the spacing does not switch
        // doubling on or off.
        setLineStyle( lineStyle.deriveLineStyle( spacing, lineStyle.isDoubled() ) );
        for ( IPropertyObject.Mutable.Listener l : getListenerArray( IPropertyObject.Mutable.Listener.class ) )
            l.propertyDidChange( this, QHasLevelFormat.secondaryLineDoubleSpacing, oldValue, spacing );
    }

    public SpreadsheetLineStyle getSecondaryLineStyle()
    {
        return lineStyle;
    }

    /**
     * Shared by every line setter. It posts the style change and notifies the owner, but leaves
     * listener notification to the caller.
     */
    private void setLineStyle( SpreadsheetLineStyle newStyle )
    {
        new ValueChange<SpreadsheetLineStyle>( lineStyle, newStyle )
        {
            @Override
            protected void set( SpreadsheetLineStyle value )
            {
                lineStyle = value;
            }

        }.post();
        notifyChanged();
    }

    public boolean canSetFormat()
    {
        // Calls through categoryFormat with no null check, so it needs an owner to be attached.
        // Every canSet method below returns this same answer.
        return categoryFormat.canSetDescriptorFormat();
    }

    public boolean canSetIndent()
    {
        return canSetFormat();
    }

    public boolean canSetSecondaryLineIsDoubled()
    {
        return canSetFormat();
    }

    public boolean canSetSecondaryHeight()
    {
        return canSetFormat();
    }

    public boolean canSetSecondaryLineColor()
    {
        return canSetFormat();
    }

    public boolean canSetSecondaryLineDoubleSpacing()
    {
        return canSetFormat();
    }

    public boolean canSetSecondaryLinePattern()
    {
        return canSetFormat();
    }

    public boolean canSetSecondaryLineThickness()
    {
        return canSetFormat();
    }

    public boolean canSetSecondaryWidth()
    {
        return canSetFormat();
    }

    // /////////////////////////////////////// IXMLAttributizableFrom //

    private static final XMLTag  sHeightTag    = new XMLIntegerTag( "height" );

    private static final XMLTag  sWidthTag     = new XMLIntegerTag( "width" );

    private static final XMLTag  sIndentTag    = new XMLIntegerTag( "indent" );

    private static final XMLTag  sLineStyleTag = XMLObjectTag.createGlobalObjectTag( "line-style",
                                                   SpreadsheetLineStyle.class );

    public List<XMLTag> getXMLTags()
    {
        // A new list is built on each call, in the fixed order height, width, indent, line-style.
        List<XMLTag> tags = CollectionUtilities.createArrayList();
        tags.add( sHeightTag );
        tags.add( sWidthTag );
        tags.add( sIndentTag );
        tags.add( sLineStyleTag );
        return tags;
    }

    public Object getXMLTagValue( XMLTag tag )
    {
        // The static tags are compared by identity, so only these exact tag instances match. Any
        // other tag throws InvalidTagException.
        if ( tag == sHeightTag )
            return Integer.valueOf( height );
        else if ( tag == sWidthTag )
            return Integer.valueOf( width );
        else if ( tag == sIndentTag )
            return Integer.valueOf( indent );
        else if ( tag == sLineStyleTag )
            return lineStyle;
        else
            throw new InvalidTagException( this, tag );
    }

    public void setXMLTagValue( XMLTag tag, Object value )
    {
        // Values are stored as given, with no minimum and no notification. A numeric tag must
        // carry an Integer, or the cast throws.
        if ( tag == sHeightTag )
            height = ((Integer)value).intValue();
        else if ( tag == sWidthTag )
            width = ((Integer)value).intValue();
        else if ( tag == sIndentTag )
            indent = ((Integer)value).intValue();
        else if ( tag == sLineStyleTag )
        {
            lineStyle = (SpreadsheetLineStyle)value;
        }
        else
            throw new InvalidTagException( this, tag );
    }

    // ////////////////////////////////////////// SubxPublicCloneable //

    public LevelFormat clone()
    {
        LevelFormat clone = (LevelFormat)super.clone();
        // The clone gets its own copy of the style object rather than sharing this instance's one.
        clone.lineStyle = lineStyle.clone();
        // The owner is cleared, so changes to the clone do not reach the original's category
        // format until setOwner is called.
        clone.categoryFormat = null;
        return clone;
    }
}
