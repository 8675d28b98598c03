/*
 * Script-facing selection of one item descriptor across a run of axis nodes. The private visit
 * walks from the range's start node to its end node and wraps each node with the target descriptor
 * name. getValues and setValues run over that walk, while getValue and setValue touch only the
 * range's target descriptor. Equality and hashing depend only on the range.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.range.QProjectionItemDescriptorRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalItemDescriptor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.api.QItem;
import com.sytalin.scripting.core.sapi.ItemDescriptorSelection;
import com.sytalin.scripting.core.sapi.SList;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Collections;
import java.util.List;

public class ItemDescriptorSelectionImpl extends ProjectedViewSelectionImpl implements ItemDescriptorSelection {

	/**
	 * The descriptor range this selection wraps. It supplies the target descriptor, the start and
	 * end nodes, and the projection.
	 */
	private final QProjectionItemDescriptorRange range;
	
	public ItemDescriptorSelectionImpl(QProjectionItemDescriptorRange range) {
		this.range = range;
	}

	@Override
	protected Object getTargetObject() {
		return range;
	}

	public QProjectionItemDescriptorRange getDescriptorRange() {
		return range;
	}
	

	
    private interface DescriptorVisitor {void visit(QInternalItemDescriptor descriptor);}

    
	/**
	 * The start node is visited before the loop, and the loop stops once the current node equals
	 * the end node, so both ends are included. A range whose start equals its end visits exactly
	 * one node. Each step moves on with getNextItemNode(false).
	 */
	private void visit(DescriptorVisitor visitor) {
		String descriptor = range.getTargetItemDescriptor().getDescriptor();
		QAxisNode<? extends QItem> from = range.from().getAxisNode();
		QAxisNode<? extends QItem> to = range.to().getAxisNode();
		visitor.visit(QInternalItemDescriptor.cFactory.create(from, descriptor));
		while(!from.equals(to)){
			from = from.getNextItemNode(false);
			visitor.visit(QInternalItemDescriptor.cFactory.create(from, descriptor));
		}
	}
	

	@Override
	public List<Object> getValues() {
		final List<Object> values = CollectionUtilities.createArrayList();
		visit(new DescriptorVisitor() {public void visit(QInternalItemDescriptor descriptor) {values.add(descriptor.getValue());}});
		return values;
	}


	@Override
	public void setValues(Object value) {
		// The list is used cyclically across the visited nodes: [a, b] over three nodes writes a,
		// b, a. Each element is stored as its toString text, because descriptors hold strings.
		final List<?> list;
		if(value instanceof List) {
			list = (List<?>) value;
		}else if(value instanceof SList) {
			list = ((SList) value).asList();
		}else {
			list = Collections.singletonList(value);
		}
		visit(new DescriptorVisitor() {
			int ct = 0;
			public void visit(QInternalItemDescriptor descriptor) {
				descriptor.setValue(list.get((ct++)%list.size()).toString());
			}
		});
	}

	
	
	@Override
	public Object getValue() {
		// Reads only the range's target descriptor, not every node that visit would walk.
		return range.getTargetItemDescriptor().getValue();
	}


	@Override
	public void setValue(Object value) {
		// Stores the value's toString text on the target descriptor alone.
		range.getTargetItemDescriptor().setValue(value.toString());
	}



	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash uses only the range, matching equals, which compares only the range.
		result = prime * result + ((range == null) ? 0 : range.hashCode());
		return result;
	}



	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ItemDescriptorSelectionImpl other = (ItemDescriptorSelectionImpl) obj;
		if (range == null) {
			if (other.range != null)
				return false;
		} else if (!range.equals(other.range))
			return false;
		return true;
	}


	@Override
	protected QInternalProjection getProjection() {
		// The range's projection is cast to the internal projection type that the base selection
		// works with.
		return (QInternalProjection) range.getProjection();
	}

	

	
	@Override
	public String toString() {
        // Produces the form |viewName::rangeText|, with bars at both ends.
        StringBuilder result = new StringBuilder("|");
        result.append(getViewName());
        result.append("::");
        result.append(range.getStringRepresentation());
        result.append("|");
        return result.toString();
	}
}
