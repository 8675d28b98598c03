package com.dornelix.general.ui.internal.property;

/**
 * Sort order: entries with order below 1000 come first, then entries without an order, then those
 * with order 1000 or more; ties are broken by label. For example, orders 5, null and 1000 sort as
 * 5, null, 1000.
 */
class PropertyLabelEntry implements Comparable<PropertyLabelEntry> {
    public String label;
    public String grouping;
    /**
     * Null means no explicit order.
     */
    public Integer order;
    public boolean visibility;
    
    public PropertyLabelEntry(String label, String grouping, boolean visibility) {
        this.label = label;
        this.grouping = grouping;
        this.visibility = visibility;
    }
    
    public int compareTo(PropertyLabelEntry o) {
        if (order != null) {
            if (o.order != null) {
                int val = order.compareTo(o.order);
                if (val == 0) 
                    return label.compareTo(o.label);
                else
                    return val;
            }
            else {              // o.order is null -- so order goes first unless it is 1000 or more!
                return (order >= 1000) ? 1 : -1;
            }
        }
        else if (o.order != null) {         // order is null -- so o goes first unless its order is 1000 or more!
            return (o.order >= 1000) ? -1 : 1;
        }
        else {
            return label.compareTo(o.label);
        }
    }
}
