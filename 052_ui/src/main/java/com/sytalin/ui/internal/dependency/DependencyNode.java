/*
 * Models one box of the dependency graph: a matrix range that is a single cell or a group of
 * cells. A single cell finds its neighbours through its matrix's predecessor and dependant
 * calculations; a group expands into its member cells, or, once force links it to a chosen
 * neighbour, yields only that neighbour on the forced side. Callers share one common-items map
 * across the nodes shown: initializeCommonItems seeds it, addCommonItems marks each category whose
 * item differs as cMultiple, and names then omit what all nodes share. Sizing and painting go
 * through a DependencyNodeContext handed to a DependencyNodeRenderContext.
 */
package com.sytalin.ui.internal.dependency;

import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalMatrixRange;
import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.core.api.region.XCoordinate;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

class DependencyNode
{
    // Marker for a category whose item differs between the nodes shown
    public static final QInternalItem cMultiple = QInternalItem.cFactory.create();
    /**
     * The cells this node stands for; equals compares only this, so two nodes over the same range
     * count as duplicates in the fill lists.
     */
    protected QInternalMatrixRange range;
    /**
     * Set by force: for a group, the single neighbour returned on the side nextIsSuccessor names,
     * in place of its member cells.
     */
    protected DependencyNode next;
    protected boolean nextIsSuccessor;
    protected QInternalFullProjection projection;
    /**
     * Reused by getFormattedValue for each cell it reads, so that path creates no new cell;
     * getCell reads without it.
     */
    protected QInternalCell scratch = QInternalCell.cFactory.create();

    protected DependencyNode( QInternalMatrixRange range )
    {
        this.range = range;
    }
    
    protected DependencyNode( QInternalMatrix table, XCoordinate location )
    {
        this( QInternalMatrixRange.cFactory.create( table, location ) );
    }
    
    protected QInternalMatrix getTable()
    {
        return range.getMatrix();
    }
    
    protected QInternalMatrix getMatrix()
    {
        return range.getMatrix();
    }

    /**
     * Lazily resolved through {@link #findProjection(QMatrix)} and cached. A null result is not
     * cached, so the lookup repeats on the next call.
     */
    protected QInternalFullProjection getProjection()
    {
        if( projection == null )
        {
            projection = findProjection( getTable() );
        }
        return projection;
    }

    /**
     * It prefers the projection of the current selection in the last active document when that
     * shows the matrix, and otherwise uses the document's modeling view; null without either.
     */
    static QInternalFullProjection findProjection( QMatrix matrix )
    {
        ModelFrame modelFrame = (ModelFrame)Application.instance().getLastActiveDocument();
        MatrixGridUISelection selection = modelFrame.getInterface( MatrixGridUISelection.class );
        if( selection != null && selection.getSelectedProjectionRange().getProjection().getMatrix() == matrix && selection.getSelectedProjectionRange().getProjection() instanceof QInternalFullProjection )
        {
            return (QInternalFullProjection)selection.getSelectedProjectionRange().getProjection();
        }
        QMatrixView view = modelFrame.getModelDocument().getModelingMatrixViewFor( matrix );
        return view != null ? (QInternalFullProjection)view.getProjection() : null;
    }

    /**
     * The formula calculating a single-cell node, empty for a group, a link reference or an input
     * cell.
     */
    protected Optional<QInternalFormula> getCalculator()
    {
        if( getSize() != 1 || isLinkReference() )
        {
            return Optional.empty();
        }
        return Optional.ofNullable( getTable().calculator( getFrom() ) );
    }

    /**
     * The value of a single-cell node as its cell format shows it (forEdit as in
     * QInternalFullProjection.getFormattedValueFor); empty without a cell or a projection.
     */
    protected Optional<String> getValue( boolean forEdit )
    {
        return getCell() == null ? Optional.empty() : Optional.ofNullable( getProjection().getFormattedValueFor( getFrom(), forEdit ) );
    }

    /**
     * The text colour the cell's number format gives its number, e.g. red for a negative one.
     */
    protected Optional<Color> getFormatColor()
    {
        QInternalCell cell = getCell();
        if( cell == null || !cell.getValue().isNumber() )
        {
            return Optional.empty();
        }
        return Optional.ofNullable( getProjection().getCellFormatFor( getFrom() ).getNumberFormat().getTextColor( cell.getValue().getNumberValue() ) );
    }

    /**
     * A single cell whose formula reads the cell itself among its predecessors.
     */
    protected boolean isCircularReference()
    {
        if( getCalculator().isPresent() )
        {
            for( QInternalMatrixRange predecessor : getTable().calculatePredecessors( getFrom() ) )
            {
                if( predecessor.getMatrix() == getTable() && predecessor.getRange().contains( getFrom() ) )
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Appends the item of each category not shared by all shown nodes, joined with ':'. With
     * categories Region and Product where Product is common, a cell at South and Apples is named
     * just South; when every category is common, the loop appends nothing and the matrix's cell
     * name is used.
     */
    protected void addName( StringBuffer buffer, XCoordinate location, Map<QInternalCategory,QInternalItem> commonItems )
    {
        boolean first = true;
        Iterator<? extends QInternalCategory> iterator = getTable().getCategories().iterator();
        while( iterator.hasNext() )
        {
            QInternalCategory category = iterator.next();
            Object item = commonItems.get( category );
            // A category absent from the map (null) is handled like cMultiple, so its item is
            // always named.
            if( item == cMultiple || item == null )
            {
                int axis = getTable().getAxisOf( category );
                if( !first )
                {
                    buffer.append( ":" );
                }
                buffer.append( category.getItemAt( location.getDimensionValue( axis ) ) );
                first = false;
            }
        }
        if( first )
        {
            buffer.append( getTable().getCellName( location ) );
        }
    }
    
    /**
     * A node with a non-empty value gets it on a second line under its range name.
     */
    protected String getName( QInternalMatrix targetTable, Map<QInternalCategory,QInternalItem> commonItems )
    {
        String cellValue = getFormattedValue();
        return getRangeName( targetTable, commonItems ) + ( cellValue.length() > 0 ? "\n" + cellValue : "" );
    }
    
    /**
     * Link cache matrices show the linked model and range on two lines; any other matrix shows its
     * name and '::' only when it is not the target's matrix, then the first cell, and for a group
     * 'through' and the last cell.
     */
    protected String getRangeName( QInternalMatrix targetTable, Map<QInternalCategory,QInternalItem> commonItems )
    {
        StringBuffer buffer = new StringBuffer();
        if( getTable().getName().startsWith( "__LINK_CACHE__!" ) )
        {
            // Link cache matrix names hold the linked model and range, separated by '!'
            int index = getTable().getName().indexOf( "_2_" );
            String fullname = getTable().getName().substring( "__LINK_CACHE__!".length(), index );
            index = fullname.indexOf( '!' );
            String model = fullname.substring( 0, index );
            String range = fullname.substring( index + 1 );
            buffer.append( model );
            buffer.append( "\n" );
            buffer.append( range );
        }
        else
        {
            if( getTable() != targetTable )
            {
                buffer.append( getTable().getName() );
                buffer.append( "::" );
            }
            addName( buffer, getFrom(), commonItems );
            if( getSize() > 1 )
            {
                buffer.append( "\nthrough\n" );
                addName( buffer, getTo(), commonItems );
            }
        }
        return buffer.toString();
    }
    
    /**
     * Empty for link caches, for groups and when no projection is found; an empty cell gives
     * '<empty>', any other its display-formatted value (forEdit false).
     */
    protected String getFormattedValue()
    {
        StringBuffer buffer = new StringBuffer();
        if( !getTable().getName().startsWith( "__LINK_CACHE__!" ) )
        {
            if( getSize() == 1 )
            {
                QInternalFullProjection projection = getProjection();
                if( projection != null )
                {
                    QInternalCell cell = getProjection().getMatrix().getCell( getFrom(), scratch );
                    if( cell.isEmpty() )
                    {
                        buffer.append( "<empty>" );
                    }
                    else
                    {
                        buffer.append( getProjection().getFormattedValueFor( getFrom(), false ) );
                    }
                }
            }
        }
        return buffer.toString();
    }
    
    /**
     * Null for groups and without a projection; the cell is read from the projection's matrix, not
     * into the scratch cell.
     */
    protected QInternalCell getCell()
    {
        if( getSize() == 1 && getProjection() != null )
        {
            return getProjection().getMatrix().getCell( getFrom() );
        }
        return null;
    }
    
    /**
     * Adds one single-cell node for each coordinate of the range, in the range's iteration order,
     * folding each into commonItems; no duplicate check is made here.
     */
    protected void fillWithMembers( List<DependencyNode> list, Map<QInternalCategory,QInternalItem> commonItems )
    {
        for ( XCoordinate coordinate : range.getRange() )
        {
            DependencyNode node = new DependencyNode( QInternalMatrixRange.cFactory.create( getTable(), coordinate ) );
            list.add( node );
            node.addCommonItems( commonItems );
        }
    }
    
    /**
     * A single cell adds a node per range its formula reads, skipping ranges already listed by
     * range equality.
     */
    protected void fillPredecessors( List<DependencyNode> predecessors, Map<QInternalCategory,QInternalItem> commonItems )
    {
        if( getSize() == 1 )
        {
            Iterator<? extends QInternalMatrixRange> iterator = getTable().calculatePredecessors( getFrom() ).iterator();
            while( iterator.hasNext() )
            {
                DependencyNode node = new DependencyNode( iterator.next() );
                if( !predecessors.contains( node ) )
                {
                    predecessors.add( node );
                }
                // Folding in a skipped duplicate leaves the map as it was, since the same range
                // already kept or marked each category.
                node.addCommonItems( commonItems );
            }
        }
        else
        {
            // A group forced toward a predecessor yields only that node; otherwise, including when
            // forced toward a successor, it lists its member cells.
            if( next != null && !nextIsSuccessor )
            {
                if( !predecessors.contains( next ) )
                {
                    predecessors.add( next );
                }
            }
            else
            {
                fillWithMembers( predecessors, commonItems );
            }
        }
    }
    
    /**
     * Mirror of fillPredecessors over the cells that read this one, with the forced side reversed.
     */
    protected void fillSuccessors( List<DependencyNode> successors, Map<QInternalCategory,QInternalItem> commonItems )
    {
        if( getSize() == 1 )
        {
            Iterator<? extends QInternalMatrixRange> iterator = getTable().calculateDependants( getFrom() ).iterator();
            while( iterator.hasNext() )
            {
                DependencyNode node = new DependencyNode( iterator.next() );
                if( !successors.contains( node ) )
                {
                    successors.add( node );
                }
                node.addCommonItems( commonItems );
            }
        }
        else
        {
            if( next != null && nextIsSuccessor )
            {
                if( !successors.contains( next ) )
                {
                    successors.add( next );
                }
            }
            else
            {
                fillWithMembers( successors, commonItems );
            }
        }
    }
    
    private DependencyNodeContext createContext( QInternalMatrix targetTable, Map<QInternalCategory,QInternalItem> commonItems, boolean target )
    {
        return new DependencyNodeContext( this, targetTable, commonItems, target );
    }
    
    /**
     * Height for the given width as the render context measures it; the context is built with
     * target false, so the default format applies.
     */
    public int getHeight( DependencyNodeRenderContext context, int width, QInternalMatrix targetTable, Map<QInternalCategory,QInternalItem> commonItems )
    {
        return context.getPreferredHeight( createContext( targetTable, commonItems, false ), width );
    }
    
    public void paint( DependencyNodeRenderContext context, Graphics g, int x, int y, int width, int height, QInternalMatrix targetTable, Map<QInternalCategory,QInternalItem> commonItems, boolean target )
    {
        DependencyNodeContext cellContext = createContext( targetTable, commonItems, target );
        Rectangle rect = new Rectangle( x, y, width, height );
        // The render context is reset before background and again before contents, so each phase
        // starts from a reset context.
        context.reset();
        context.paintBackground( g, rect, cellContext );
        context.reset();
        context.paintContents( g, rect, cellContext );
    }
    
    /**
     * Replaces all entries with the item at this range's lowest coordinate on each of its matrix's
     * categories; for a group, categories the range spans on more than one item then become
     * cMultiple at once.
     */
    public void initializeCommonItems( Map<QInternalCategory,QInternalItem> commonItems )
    {
        commonItems.clear();
        Iterator<? extends QInternalCategory> iterator = getTable().getCategories().iterator();
        while( iterator.hasNext() )
        {
            QInternalCategory category = iterator.next();
            int axis = getTable().getAxisOf( category );
            commonItems.put( category, category.getItemAt( range.getRange().getMin( axis ) ) );
        }
        if( getSize() > 1 )
        {
            addCommonItems( commonItems );
        }
    }
    
    /**
     * A category stays common only when this range lies on one item along that axis and it is the
     * same item: with Region common as South, a node spanning North to South turns Region into
     * cMultiple. Categories already cMultiple, and those this node's matrix lacks (axis below
     * zero), stay as they are.
     */
    public void addCommonItems( Map<QInternalCategory,QInternalItem> commonItems )
    {
        Iterator<QInternalCategory> iterator = commonItems.keySet().iterator();
        while( iterator.hasNext() )
        {
            QInternalCategory category = iterator.next();
            if( commonItems.get( category ) == cMultiple )
            {
                continue;
            }
            int axis = getTable().getAxisOf( category );
            if( axis >= 0 )
            {
                QInternalItem commonItem = commonItems.get( category );
                int offset = range.getRange().getMin( axis );
                QInternalItem lowItem = category.getItemAt( offset );
                if( commonItem == lowItem && range.getRange().getMax( axis ) == offset )
                {
                    continue;
                }
                commonItems.put( category, cMultiple );
            }
        }
    }
    
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append( "NODE: " );
        // A null target table means the matrix name is always prefixed, and the fresh empty map
        // leaves every category to be named.
        buffer.append( getName( null, new HashMap<>() ) );
        return buffer.toString();
    }
    
    public XCoordinate getFrom()
    {
        return range.getRange().getMinCoordinate();
    }
    
    public XCoordinate getTo()
    {
        return range.getRange().getMaxCoordinate();
    }
    
    /**
     * Cell count of the range, the volume narrowed to int; a size of 1 marks a single-cell node
     * throughout.
     */
    public int getSize()
    {
        return (int)range.getRange().getVolume();
    }
    
    public boolean isMultiple()
    {
        if( getSize() > 1 )
        {
            return true;
        }
        return false;
    }
    
    /**
     * Changes only what a group node lists; a single cell still asks its matrix for neighbours.
     */
    public void force( DependencyNode next, boolean successor )
    {
        this.next = next;
        this.nextIsSuccessor = successor;
    }
    
    public boolean equals( Object other )
    {
        if( other instanceof DependencyNode )
        {
            DependencyNode otherNode = (DependencyNode)other;
            return range.equals( otherNode.range );
        }
        return false;
    }
    
    protected QInternalMatrixRange getRange()
    {
        return range;
    }
    
    public boolean isLinkReference()
    {
        return getTable().getName().startsWith( "__LINK_CACHE__!" );
    }

}
