/*
 * Holds which chart axes are selected, plus a flag saying whether only their titles are meant.
 * Selection changes through createViaSelectAxis never alter the current object; they build a new
 * selection, either fresh or copied from this one, and edit that. Axes are compared with
 * AxisIdentifier.matches rather than equals, both for membership and removal. Interface lookups
 * gather each selected axis's title and, unless titles-only, its format, and defer to
 * ChartSelection when nothing fits.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.iapi.QAxisSelection;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Internal implementation of QAxisSelection.
 */
public class AxisSelection extends ChartSelection
                           implements  QAxisSelection
{
    /**
     * Selected ids in the order they were added; getSelectedObjects hands out this same list, so
     * changes made through it change the selection.
     */
    List<AxisIdentifier>      selectedAxes;
    /**
     * When true, getInterface and getAllInterfaces look only at axis titles and skip axis formats.
     */
    private boolean           titlesOnly                   = false;
    
    public AxisSelection(ChartDefinition chart, boolean titlesOnly) 
    {
        this(chart, titlesOnly, null);
    } 
    
    public AxisSelection(ChartDefinition chart, boolean titlesOnly, List<AxisIdentifier> selected) 
    {
        super(chart);
        
        this.titlesOnly = titlesOnly;
        selectedAxes = new ArrayList<AxisIdentifier>();
        
        // A null list yields an empty selection.
        if (selected != null)
        {
            selectedAxes.addAll(selected);
        }
    }
    
    /**
     * Copies the ids into a new list so edits to the copy leave the source selection's list
     * unchanged; the identifier objects themselves are shared.
     */
    private AxisSelection(AxisSelection that)
    {
        super(that.chart);
        this.titlesOnly = that.titlesOnly;
        this.selectedAxes = new ArrayList<AxisIdentifier>();
        
        for (AxisIdentifier id : that.selectedAxes)
        {
            this.selectedAxes.add(id);
        }
    }
    

    //
    // implementation of QChartSelection
    //

    public boolean canCreateBySelectingAll()
    {
        return true;
    }

    public AxisSelection createBySelectingAll()
    {
        return new AxisSelection(chart, this.titlesOnly, chart.getChartType().getAxes());
    }
        
    public QAxisSelection createViaSelectAxis(AxisIdentifier axisId,
                                              SelectionMode mode,
                                              boolean    titlesOnly)
    {
        AxisSelection nextSel;
        
        // Single-select, or switching between titles-only and whole-axis mode, drops the old
        // selection; for example {X} in titles-only mode, then selecting Y with titlesOnly false,
        // gives just {Y}.
        if ((mode == SelectionMode.cSingleSelect) || (titlesOnly != this.titlesOnly))
        {
            nextSel = new AxisSelection(chart, titlesOnly);
            nextSel.selectAxis(axisId);
        }
        else
        {
            // Other modes start from a copy of this selection; a mode other than toggle or
            // add-contiguous returns that copy unchanged.
            nextSel = new AxisSelection(this);
            
            if (mode == SelectionMode.cToggleSelection)
            {
                // Toggle example: {X, Y} toggling X gives {Y}, toggling Z gives {X, Y, Z}.
                if (nextSel.containsAxis(axisId))
                {
                    nextSel.deselectAxis(axisId);
                }
                else
                {
                    nextSel.selectAxis(axisId);
                }
            }
            else if (mode == SelectionMode.cAddContiguous)
            {
                nextSel.selectAxis(axisId);
            }
        }

        return nextSel;
    }
    
    public void selectAxis(AxisIdentifier axisId)
    {
        // Skipping ids that already match keeps the list free of duplicates under matches.
        if (!containsAxis(axisId))
        {
            selectedAxes.add(axisId);
        }
    }
    
    public void deselectAxis(AxisIdentifier axisId)
    {
        // Removes the stored instance found by matches, since the argument may be a different
        // object; only the first match goes.
        AxisIdentifier match = findMatch(axisId);
        
        if (match != null)
        {
            selectedAxes.remove(match);
        }
    }
    
    public void clear()
    {
        selectedAxes.clear();
    }

    public Iterator<AxisIdentifier> getIterator()
    {
        return selectedAxes.iterator();
    }

    /**
     * Linear scan returning the first stored id that matches, or null when none does.
     */
    private AxisIdentifier findMatch(AxisIdentifier id)
    {
        for (AxisIdentifier nextId : selectedAxes)
        {
            if (nextId.matches(id))
            {
                return nextId;
            }
        }
            
        return null;
    }
    
    
    //
    // implementation of QAxisSelection 
    //
    
    public boolean containsAxis(AxisIdentifier axisId)
    {
        if (findMatch(axisId) != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean canSetFormat()
    {
        return chart.canSetAxisFormat();
    }

    
    public SelectionType getType()
    {
        return SelectionType.cAxisSelection;
    }

    public List<AxisIdentifier> getSelectedObjects()
    {
        return selectedAxes;
    }

    @Override
    public <T> T getInterface(Class<T> interfaceType)
    {
        // Candidates list each axis title ahead of its format, axis by axis in selection order.
        ArrayList<Object>    candidates = new ArrayList<Object>();
        
        for (AxisIdentifier id : selectedAxes)
        {
            candidates.add(chart.getChartType().getAxisFormat(id).getAxisTitle());
            
            if (!titlesOnly)
            {
                candidates.add(chart.getChartType().getAxisFormat(id));
            }
        }
     
        T    value = AdaptableUtilities.findOrWrap(candidates, interfaceType);
        
        // Nothing among the axis objects fits, so the generic selection's lookup is used.
        if (value == null)
        {
            value = super.getInterface(interfaceType);
        }
        
        return value;
    }

    @Override
    public Set<Class<?>> getAllInterfaces()
    {
        // Starts from the superclass's interfaces and adds those of every selected title, and of
        // every format unless titles-only.
        Set<Class<?>>   set = super.getAllInterfaces();

        for (AxisIdentifier id : selectedAxes)
        {
            set.addAll(AdaptableUtilities.getAllInterfaces(chart.getChartType().getAxisFormat(id).getAxisTitle()));
        
            if (!titlesOnly)
            {
                set.addAll(AdaptableUtilities.getAllInterfaces(chart.getChartType().getAxisFormat(id)));
            }
        }
        
        return set;
    }

    public boolean canApplyProperties()
    {
        return chart.canSetAxisFormat();
    }


    public boolean isSelectAxisTitle()
    {
        return this.titlesOnly;
    }


    public boolean isEmpty()
    {
        if(getSelectedObjects().size()==0)
            return true;
        else
            return false;
    }


    public Iterator<AxisIdentifier> iterator()
    {
        return getIterator();
    }
}
