/*
 * Filter that shows only cells whose value, together with its number format, is in a chosen set of
 * accepted values, within the constraint inherited from EvaluationFilter. buildOptions scans a
 * projection's ranges for the distinct values on offer, each as an Option gathering every number
 * format its value appears in. getAcceptedValues regroups the accepted FormattedValues the same
 * way. Options are merged in a HashMap by value and sorted by comparison, with the empty value
 * first. The accepted set is stored in XML as a list under the values tag.
 */
package com.sytalin.core.internal.view.filter;

import com.sytalin.core.iapi.view.filter.QPickFilter;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PickFilter extends EvaluationFilter
    implements QPickFilter
{
    /**
     * A hash set, so matching in isCollapsed relies on FormattedValue equality; the no-arg
     * constructor leaves it null.
     */
    protected Set<QPickFilter.FormattedValue> acceptedValues;
    
    public PickFilter(){
        super(null);
    }
    public PickFilter(XCoordinate constraint, List<FormattedValue> list)
    {
        super(constraint);
        acceptedValues = new HashSet<FormattedValue>(list);
    }
    
    protected boolean isCollapsed(XCoordinate location, QValue value)
    {
        // With a full projection, a number is paired with its cell's number format, or the default
        // locale's format when the cell has none, and a non-number is paired with a null format.
        // The cell collapses unless an equal FormattedValue is in the set.
        if (context.getProjection() instanceof QInternalFullProjection)
        {
            INumberFormat format = null;
            if (value.isNumber())
            {
                format = ( (QInternalFullProjection)context.getProjection() ).getCellFormatPropertyFor(IHasNumberFormat.numberFormat, location);
                if (format==null) format = XStandardNumberFormat.cFactory.getDefaultFormat(Locale.getDefault());
            }
            return !acceptedValues.contains(
                    new QPickFilter.FormattedValue(value, format) );
        }
        else
        {
            // Without a full projection, the set is scanned and the cell is kept as soon as any
            // accepted value compares equal to it.
            for (Iterator i=acceptedValues.iterator(); i.hasNext(); ){
                QPickFilter.FormattedValue fv = (QPickFilter.FormattedValue)i.next();
                if (fv.compareTo(value)==0) return false;
            }
            return true;
        }
    }
    
    private static final XMLTag sListTag = XMLObjectArrayTag.createObjectArrayTag("values", QPickFilter.FormattedValue.class, "value", false); //$NON-NLS-1$ //$NON-NLS-2$
    public List<XMLTag> getXMLTags() {
        List<XMLTag> list = super.getXMLTags();
        list.add(sListTag);
        return list;
    }
    public Object getXMLTagValue(XMLTag tag) 
    {
        // Handed out as a new list. Reading builds a new HashSet, so duplicate entries in the XML
        // collapse to one.
        if (tag==sListTag)
            return new ArrayList<FormattedValue>(acceptedValues);
        return super.getXMLTagValue(tag);
    } 
    public void setXMLTagValue(XMLTag tag, Object value)
    {
        if (tag==sListTag)
        {
            acceptedValues = new HashSet<FormattedValue>((List)value);
        }
        else
            super.setXMLTagValue(tag,value);
    }
    
    public String getTooltipText()
    {
        // Values follow the prefix in case-insensitive order of their formatted text, separated by
        // a comma and a space.
        List<FormattedValue> sorted = sort(acceptedValues);
        StringBuffer buf = new StringBuffer();
        buf.append(Messages.getString("PickFilter1"));
        boolean first = true;
        for (Iterator<FormattedValue> i=sorted.iterator(); i.hasNext(); )
        {
            if (first)
            {
                buf.append(i.next().formattedValue());
                first = false;
            }
            else
                buf.append(", ").append(i.next().formattedValue());
        }
        
        return buf.toString();
    }
    private List<FormattedValue> sort(Set<FormattedValue> unsortedValues)
    {
        List<FormattedValue> newList = new ArrayList<FormattedValue>();
        newList.addAll(unsortedValues);
        QuickSort.sort(newList, new Comparator<FormattedValue>() {
            public int compare(FormattedValue o1, FormattedValue o2) {
               return o1.formattedValue().compareToIgnoreCase(o2.formattedValue());
            }
        });
        return newList;
    }
    
    public PickFilter duplicate()
    {
        // The accepted values go into a new list, which the constructor copies again into its own
        // set, so the two filters hold separate sets.
        return new PickFilter(constraint, new ArrayList<QPickFilter.FormattedValue>(acceptedValues));
    }

    /**
     * Groups the accepted values by value, each option holding the formats its value was accepted
     * in.
     */
    public Set<QPickFilter.QPickFilterOption> getAcceptedValues()
    {
        Map<Option, Option> options = new HashMap<Option, Option>();
        if (acceptedValues != null)
        {
            for (FormattedValue fv : acceptedValues)
            {
                // computeIfAbsent with o -> o stores the new Option as its own value only when no
                // equal Option exists; otherwise it returns the one already there, so all formats
                // of one value gather on a single Option. Formats that are not
                // INumberFormat.Single are not recorded.
                Option option = options.computeIfAbsent(new Option(fv.getValue()), o -> o);
                if (fv.getFormat() instanceof INumberFormat.Single)
                    option.addFormat((INumberFormat.Single) fv.getFormat());
            }
        }
        return new HashSet<QPickFilter.QPickFilterOption>(options.values());
    }

    public static SortedSet<QPickFilter.QPickFilterOption> buildOptions(QInternalFullProjection projection, XRange range, boolean includeEmpty)
    {
        return buildOptions(projection, Collections.singletonList(range), includeEmpty);
    }

    /**
     * One option for each distinct value in the ranges' cells, error cells left out, with the
     * number formats the value is shown in. includeEmpty adds the empty option even when no cell
     * is empty.
     */
    public static SortedSet<QPickFilter.QPickFilterOption> buildOptions(QInternalFullProjection projection, List<XRange> ranges, boolean includeEmpty)
    {
        Map<Option, Option> options = new HashMap<Option, Option>();
        // Seeded before the scan, so the empty option is present even when no cell is empty.
        if (includeEmpty)
        {
            Option empty = new Option(QInternalValueFactory.cEmptyValue);
            options.put(empty, empty);
        }
        for (XRange range : ranges)
        {
            for (XCoordinate c : range)
            {
                QValue value = QInternalValueFactory.cInstance.createValue(projection.getMatrix().getCell(c));
                // Error cells contribute no option.
                if (value.isError())
                    continue;
                Option option = options.computeIfAbsent(new Option(value), o -> o);
                if (value.isNumber())
                {
                    // Only numbers collect formats; a cell without a number format contributes the
                    // default locale's format instead.
                    INumberFormat.Single format = projection.getCellFormatFor(c).getNumberFormat();
                    option.addFormat(format != null ? format : XStandardNumberFormat.cFactory.getDefaultFormat(Locale.getDefault()));
                }
            }
        }
        // The TreeSet orders options by compareTo, while the map above merges them by equals and
        // hashCode.
        return new TreeSet<QPickFilter.QPickFilterOption>(options.values());
    }

    /**
     * A value with the number formats it appears in. Options are equal when their values are;
     * the empty value sorts first.
     */
    public static class Option implements QPickFilter.QPickFilterOption
    {
        private final QValue value;
        private final List<INumberFormat.Single> formats = new ArrayList<INumberFormat.Single>();

        public Option(QValue value)
        {
            this.value = value;
        }

        void addFormat(INumberFormat.Single format)
        {
            // Nulls and repeats are ignored and insertion order is kept, so formats.get(0) in
            // formattedValue is the first format added.
            if (format != null && !formats.contains(format))
                formats.add(format);
        }

        /**
         * Numbers show in their first format, or plainly when they have none.
         */
        public String formattedValue()
        {
            if (value.isNumber() && formats.isEmpty())
                return value.getStringRepresentation();
            return new FormattedValue(value, formats.isEmpty() ? null : formats.get(0)).formattedValue();
        }

        public QValue getValue()
        {
            return value;
        }

        public List<INumberFormat.Single> getFormats()
        {
            return Collections.unmodifiableList(formats);
        }

        public boolean isEqualTo(QValue other)
        {
            // An empty value matches only another empty value, without calling value.isEqualTo.
            if (value.isEmpty() || other.isEmpty())
                return value.isEmpty() && other.isEmpty();
            return value.isEqualTo(other);
        }

        public int compareWith(QValue other)
        {
            // Returns -1 when only this value is empty, 1 when only the other is, and 0 when both
            // are; otherwise QValue.compare decides.
            if (value.isEmpty() || other.isEmpty())
                return value.isEmpty() ? (other.isEmpty() ? 0 : -1) : 1;
            return value.compare(other);
        }

        public int compareTo(QPickFilter.QPickFilterOption o)
        {
            return compareWith(o.getValue());
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj instanceof Option && isEqualTo(((Option) obj).value);
        }

        @Override
        public int hashCode()
        {
            // An empty value hashes to 0; numbers hash by their double value and other values by
            // their string representation.
            if (value.isEmpty())
                return 0;
            return value.isNumber() ? Double.hashCode(value.getNumberValue()) : value.getStringRepresentation().hashCode();
        }

        @Override
        public String toString()
        {
            return formattedValue();
        }
    }
}
