/*
 * Keeps a two-way reordering between data offsets and chart indices as nullable Integer arrays,
 * where a null array or a null entry means the index maps to itself. remapDataIndices swaps two
 * entries through undoable Change objects and then rebuilds the reverse array. reset clears both
 * arrays. After setup, wire subscribes to the chart, the axis and every current category, so that
 * category edits, category add or remove, and chart type changes all discard the custom order.
 * Each mapping change is reported to IChartDataMap listeners, and the forward array persists as an
 * int array using -1 for unset entries.
 */
package com.sytalin.chart.core.iapi;

import com.sytalin.chart.core.api.IChartDataMap;
import com.sytalin.chart.core.api.IPersistentChartDataMap;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QParentNode;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.XMLIntegerArrayTag;

import java.util.Arrays;
import java.util.List;

public class SimpleChartDataMap extends AbstractNotifier implements IPersistentChartDataMap {

    /**
     * Indexed by data offset, each non-null entry gives the chart index for that offset. While
     * this is null, no remapping has taken place.
     */
    Integer[] dataToChartMap;
    /**
     * This is the inverse of dataToChartMap. fillReverseMap rebuilds it from that array and no
     * other code writes its entries.
     */
    Integer[] chartToDataMap;
    
    /**
     * These fields are not serialized. The clone method takes its axis and chart from the clone
     * context instead.
     */
    transient QCategoryAxis axis;
    transient QChartDefinition chart;
    private transient QCategory.Listener categoryListener;
    private transient QHasCategories.Listener axisListener;
    private transient QChartDefinition.Listener chartListener;
    
    public SimpleChartDataMap() {
        super();
    }
    
    /**
     * The constructor only stores the references, and listeners are attached later by wire.
     */
    public SimpleChartDataMap(final QCategoryAxis axis, QChartDefinition chart)
    {
        super();
        setup(axis, chart);
    }
    
    public void setup(final QCategoryAxis axis, QChartDefinition chart)
    {
        this.axis = axis;
        this.chart = chart;
    }
    
    /**
     * Call this only after setup has given a non-null axis and chart. Each call creates new
     * listener objects and overwrites the fields, so unwire removes only the listeners from the
     * most recent call.
     */
    public void wire()
    {
        listen();
    }
    
    /**
     * Call this only after wire, because it removes the listener objects that wire created.
     */
    public void unwire()
    {
        unlisten();
    }
    
    private void unlisten()
    {
        chart.removeListener(chartListener);
        axis.removeListener(axisListener);
        // Categories added after wire were hooked by didAddCategory, so this loop reaches them
        // too.
        for (QCategory category : axis.getCategories())
            category.removeListener(categoryListener);
    }
    
    private void listen()
    {
        // Every add, remove or move inside a category, both before and after it happens, discards
        // the custom order because data offsets may shift.
        categoryListener = new QCategory.ListenerAdapter() {

            @Override
            public void categoryItemsDidAdd(QCategory sender, int offset, int count) {
                reset();
            }

            @Override
            public void categoryItemsDidRemove(QCategory sender, int offset, int count) {
                reset();
            }

            @Override
            public void categoryItemsWillAdd(QCategory sender, int offset, int count) {
                reset();
            }

            @Override
            public void categoryItemsWillRemove(QCategory sender, int offset, int count) {
                reset();
            }

            @Override
            public void categoryNodesDidMove(QCategory category, QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int count) {
                reset();
            }

            @Override
            public void categoryNodesWillMove(QCategory category, QParentNode fromParent, int fromIndex, QParentNode toParent, int toIndex, int count) {
                reset();
            }

        };        
        // Keeps category subscriptions in step with the axis. A new category gets the shared
        // listener and a removed one loses it, and both cases reset the order.
        axisListener = new QHasCategories.ListenerAdapter() {
            @Override
            public void didAddCategory(QHasCategories axis, QCategory category, int offset) {
                category.addListener(categoryListener);
                reset();        
            }
    
            @Override
            public void willRemoveCategory(QHasCategories axis, QCategory category, int offset) {
                category.removeListener(categoryListener);
                reset();
            }
    
        };
        
        chartListener = new QChartDefinition.ListenerAdapter() {
            @Override
            public void chartTypeChanged(QChartDefinition sender) {
                reset();
            }            
        };
        
        chart.addListener(chartListener);
        
        axis.addListener(axisListener);
        // Categories that exist now are hooked here, and later ones are hooked by the axis
        // listener.
        for (QCategory category : axis.getCategories())
            category.addListener(categoryListener);
    }
    
    public boolean canRemap() {
        return true;
    }

    // A missing map or entry means the index maps to itself.
    private int get(Integer[] map, int index) {
        return (map == null || map[index] == null) ? index : map[index].intValue();
    }

    public int mapDataOffsetToChartIndex(int offset) {
        return get(dataToChartMap, offset);
    }

    public int mapChartIndexToDataOffset(int index) {
        return get(chartToDataMap, index);
    }

    /**
     * Translates both chart indices back to data offsets and then swaps those offsets. For
     * example, with no map, chart indices 1 and 4 become data offsets 1 and 4.
     */
    public void remapChartIndices(int oldMappedIndex, int newMappedIndex) {
        final int oldIndex = get(chartToDataMap, oldMappedIndex);
        final int newIndex = get(chartToDataMap, newMappedIndex);
        remapDataIndices(oldIndex, newIndex);
    }
    
    /**
     * Swaps where two data offsets appear on the chart. When both indices are equal, nothing is
     * posted and no listener is told.
     */
    public void remapDataIndices(final int oldIndex, final int newIndex)
    {
        if (oldIndex != newIndex) {
            
            // The first remap allocates an all-null array sized to the axis leaf item count, and
            // it still reads as identity. Its undo drops both arrays, which returns to the
            // unmapped state.
            if (dataToChartMap == null) {
                new Change() {
                    public void redo() {
                        dataToChartMap = new Integer[axis.getLeafItemCount()];
                    }
                
                    public void undo() {
                        dataToChartMap = null;
                        chartToDataMap = null;
                    }
                }.post();
            }
                
            new Change() {
                public void redo() {
                    // get makes null entries count as their own index. For example, swapping 0 and
                    // 2 in a fresh array stores 2 at slot 0 and 0 at slot 2, so the reverse array
                    // then maps chart 0 to data 2 and chart 2 to data 0.
                    int temp = get(dataToChartMap, oldIndex);

                    dataToChartMap[oldIndex] = get(dataToChartMap, newIndex);
                    dataToChartMap[newIndex] = temp;
                    fillReverseMap();
                }
            
                // Undo performs the same swap again. Slots that were null come back as explicit
                // values equal to their index, which reads the same.
                public void undo() { 
                    int temp = get(dataToChartMap, newIndex);
                    
                    dataToChartMap[newIndex] = get(dataToChartMap, oldIndex);
                    dataToChartMap[oldIndex] = temp;
                    fillReverseMap();
                }
            }.post();

            // Listeners are told only after the allocation change and the swap change have both
            // been posted.
            notifyMappingChanged();
        }
    }
    
    public void resetOrder() {
        reset();
    }

    /**
     * Clears both arrays inside a NotifyChange, so chart and data indices become identical again,
     * and then tells listeners.
     */
    public void reset() {
        new NotifyChange() {
            protected void change() {
                dataToChartMap = null;
                chartToDataMap = null;
            }
        }.post();
        notifyMappingChanged();
    }

    /**
     * Writes each data offset under its chart index. For example, [null, 2, 1] gives [null, 2, 1],
     * and the null gap reads as identity through get. Every stored chart index must lie within the
     * array length.
     */
    private void fillReverseMap() {
        if (dataToChartMap != null)
        {
            chartToDataMap = new Integer[dataToChartMap.length];
            
            for (int ct = 0; ct < dataToChartMap.length; ct++)
                if (dataToChartMap[ct] != null)
                    chartToDataMap[dataToChartMap[ct].intValue()] = ct;
        }
        else
            chartToDataMap = null;
    }
    
    private void notifyMappingChanged() {
        for (IChartDataMap.Listener listener : getListenerArray(IChartDataMap.Listener.class))
            listener.mappingChanged(this);
    }
    
    @Override
    public SimpleChartDataMap clone() {
        // begin and end bracket the whole copy, with the finally block pairing them even when
        // cloning throws.
        XCloneContext.cInstance.begin();
        try {
            SimpleChartDataMap clone = XCloneContext.cInstance.clone(this, (SimpleChartDataMap)super.clone());
            
            // Asks the clone context for the counterparts of the axis and chart rather than
            // reusing the originals directly.
            clone.axis = XCloneContext.cInstance.getCloned(axis, false);
            clone.chart = XCloneContext.cInstance.getCloned(chart, false);
            // The forward array is copied into a new array, and the reverse array is then rebuilt
            // from that copy.
            if (dataToChartMap != null)
                clone.dataToChartMap = Arrays.copyOf(dataToChartMap, dataToChartMap.length);

            clone.fillReverseMap();        
            
            // Listeners are attached only when both an axis and a chart were obtained.
            if (clone.axis != null && clone.chart != null)
                clone.listen();
            
            return clone;
        } finally {
            XCloneContext.cInstance.end();
        }
    }

    private static XMLTag sMapTag = new XMLIntegerArrayTag("map");
    
    public List<XMLTag> getXMLTags() {
        return CollectionUtilities.singletonList(sMapTag);
    }

    /**
     * Returns the forward array as int[], with -1 for unset entries. For example, [2, null, 0] is
     * written as [2, -1, 0]. When no remapping exists, it returns null.
     */
    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sMapTag) {
            if (dataToChartMap != null) {
                int[] values = new int[dataToChartMap.length];
                for (int ct = 0; ct < dataToChartMap.length; ct++) {
                    values[ct] = dataToChartMap[ct] != null ? dataToChartMap[ct].intValue() : -1;
                }
                return values;
            } else {
                return null; 
            }
        } else {
            throw new InvalidTagException(this, tag);
        }
    }

    /**
     * Negative values become null entries. A null value leaves the current arrays as they are, and
     * no listeners are told.
     */
    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sMapTag) {
            if (value != null) {
                int[] values = (int[])value;
                dataToChartMap = new Integer[values.length];
                for (int ct = 0; ct < values.length; ct++) {
                    dataToChartMap[ct] = values[ct] >= 0 ? Integer.valueOf(values[ct]) : null;
                }
                fillReverseMap();
            }
        } else {
            throw new InvalidTagException(this, tag);
        }
    }


    /**
     * The given array itself becomes the forward map, so later edits by the caller show through.
     * No Change is posted and no listeners are notified.
     */
    public void setMapFrom(Integer[] indexArray) {
        dataToChartMap = indexArray;
        fillReverseMap();
    }

}
