/*
 * Keeps an ordered stack of cell format ranges for a projection, with index 0 kept as a default
 * range over the whole matrix and later entries layered above it. Edits arrive as deltas or plain
 * formats and are added as new ranges through addRange, after which cleanUp runs and every changed
 * property is reported to the projection. Each add, remove or replace posts an activation change
 * that attaches or detaches the range's conditional-format listener. Lookups either walk the stack
 * to build a merged format for a cell or a selection, or scan from the top for one property. Most
 * methods read the projection, so setOwner must have supplied one first.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.RangeList;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.StubChange;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLWriteNotify;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.property.IDelta;
import com.dornelix.general.core.iapi.region.IRegionCollection;
import com.dornelix.general.core.iapi.region.XRTreeOld;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This holds the default format and all the standard and conditional ranges.
 */
public class CellFormatList extends RangeList<CellFormatRange> implements QCellFormatList, IXMLWriteNotify, IXMLable, Cloneable {
	
	public static class Factory extends GenericFactory<QCellFormatList> implements QCellFormatList.Factory {

		public Factory() {
			super(CellFormatList.class);
		}

		/**
		 * The constructor calls setOwner, so when the projection is not null the returned list
		 * already holds its default range.
		 */
		public CellFormatList create(FullProjectionState projection) {
			return new CellFormatList(projection);
		}
		
	}
	
	public static Factory cFactory = new Factory();
	
    /**
     * Null after the no-argument constructor or clone until setOwner runs; default formats, the
     * matrix and change notices all come from it.
     */
    protected FullProjectionState projection;

	/**	
	 * Constructor only for use by XML reading when the projection will not be known.
	 */
	public CellFormatList() {}
	
	protected CellFormatList(FullProjectionState projection) {
		setOwner(projection);
	}

	/**
	 * Each contiguous piece of the selection gets its own PropertyDeltaRange with the same
	 * property and delta, so applyPropertyChanges stacks one new range per piece.
	 */
	public <V> void applyCellFormatDelta(XProperty<? super QHasCellFormatProperties, V> property, IDelta<V> delta, QInternalProjectionRange selection) {
		IRegionCollection<PropertyDeltaRange<V>> applierRanges = XRTreeOld.cFactory.<PropertyDeltaRange<V>>create();
		for (XRange range : selection.getContiguousCoordinateRanges()) {
			applierRanges.insert(new PropertyDeltaRange<V>(property, delta, range));
		}
		applyPropertyChanges(applierRanges);
	}
	
    public <V> void applyPropertyChanges(IRegionCollection<? extends CellFormatDelta> applierRanges) {
        IProgressManager mngr = ThreadProgressManager.getCurrent();
        double size = applierRanges.size();
        int i = 0;
        mngr.update(0.0);
        for (CellFormatDelta delta : applierRanges) {
            // The delta is applied to a fresh empty CellFormat rather than to the format already
            // in force; the result, over a copy of the delta's range, becomes a new entry.
            CellFormatRange cfr = new CellFormatRange(projection, delta.apply(CellFormat.cFactory.create()), delta.range.immutableCopy());
            addRange(cfr);
            cleanUp();
            for (XProperty<? super QHasCellFormatProperties, ?> property : cfr.getCellFormat().getNonNullProperties()) {
                projection.cellRangeFormatChanged(property, cfr.getRange());
            }
            // Progress is the share of deltas done before this one: with 4 deltas it reports 0,
            // 0.25, 0.5, 0.75, then 1.0 after the loop.
            mngr.update(i++ / size);
        }
        mngr.update(1.0);
	}
    
    public void addRange(CellFormatRange range) {
    	activate(range);
    	super.addRange(range);
    }

    public void removeRange(int index) {
    	// Deactivation must come first, because deactivate finds the range by index, which would
    	// name another entry after removal.
    	deactivate(index);
    	super.removeRange(index);
    }
    
    /**
     * Passing back the very same object does nothing, so cleanUp's calls with an uncloned entry
     * post no changes; otherwise the old range is detached before the swap and the new one
     * attached after.
     */
    public void setRange(int index, CellFormatRange range) {
    	CellFormatRange old = masterFormatList.get(index);
    	if (old != range) {
    		if (old != null) {
    			deactivate(index);
    		}
    		super.setRange(index, range);
    		if (range != null) {
    			activate(range);
    		}
    	}
    }
    
    private void activate(CellFormatRange range) {
    	if (range != null) {
    		new ActivationChange(range, true).post();
    	}
    }
    
    private void deactivate(int index) {
    	if (masterFormatList.get(index) != null) {
    		new ActivationChange(masterFormatList.get(index), false).post();
    	}
    }

    /**
     * Attaches the range's expression listener in redo when activate is true and detaches it
     * otherwise; undo does the opposite, so undoing an add also unhooks the range.
     */
    private class ActivationChange extends StubChange {
		
    	private CellFormatRange range;
    	private boolean activate;
    	
    	public ActivationChange(CellFormatRange range, boolean activate) {
			super();
			this.range = range;
			this.activate = activate;
		}

		public void redo() {
			if (activate) {
				range.activate();
			} else {
				range.deactivate();
			}
		}

		public void undo() {
			if (activate) {
				range.deactivate();
			} else {
				range.activate();
			}
		}

	}

	/**
	 * Every entry is detached before the superclass clears the list; the default is then rebuilt
	 * and the full matrix reported changed with a null property.
	 */
	public void clearAll() {
    	for (int i = 0; i < masterFormatList.size(); i++) {
    		deactivate(i);
    	}
    	super.clearAll();
        addDefault();
        projection.cellRangeFormatChanged(null, projection.getMatrix().getFullRange());
    }
    
    protected void addDefault() {
    	// Inserts straight into masterFormatList, bypassing addRange, so the new entry is
    	// activated here.
    	masterFormatList.add(0, new CellFormatRange(projection, projection.getDefaultCellFormat(), projection.getMatrix().getFullRange()));
    	activate(masterFormatList.get(0));
    }
    
    /**
     * Starts at 1 so the default is never taken as the top. cleanUp can remove entries, so the
     * index steps back by the number removed, and size is read again on each pass.
     */
    public void ensureDefaults(boolean force) {
        // For example, with five entries, if cleanUp(2) removes one, current drops to 1 and the
        // increment brings it back to 2, which now holds the entry that was at 3.
        for (int current = 1; current < masterFormatList.size(); current++) {
        	int before = masterFormatList.size();
        	cleanUp(current);
        	current -= before - masterFormatList.size();
        }
    }
    
	/**
	 * Every containing range's format goes to the builder in stack order, default first; a null
	 * coordinate adds nothing.
	 */
	public void apply(SingleCellFormat.Builder builder, XCoordinate coordinate) {
		if (coordinate != null) {
			for (CellFormatRange cfr : masterFormatList) {
				if (cfr.getRange().contains(coordinate)) {
					builder.addMember(cfr.getCellFormat());
				}
			}
		}
	}
	
    /**
     * Non-null properties of every containing range are copied bottom to top, so a higher range's
     * value is added after a lower one's; a null coordinate gives null, not an empty format.
     */
    public CellFormat getCellFormat(XCoordinate coordinate) {
        if (coordinate == null) {
            return null;
        }
        CellFormat format = CellFormat.cFactory.create();
        for (CellFormatRange cfr : masterFormatList) {
            if (cfr.getRange().contains(coordinate)) {
                for (XProperty<? super QHasCellFormatProperties, ?> property : cfr.getCellFormat().getNonNullProperties()) {
                	format.addProperty(property, cfr.getCellFormat().get(property, null));
                }
            }
        }
        return format;
    }
    
    public <T> T getCellFormatProperty(XProperty<? super QHasCellFormatProperties, T> property, XCoordinate location) {
        // Scans from the top down and returns the first non-null value from a range holding the
        // location, or null if none sets it.
        for (CellFormatRange cfr : CollectionUtilities.reversed(masterFormatList)) {
            if (cfr.getRange().contains(location)) {
                T value = cfr.format.get(property, null);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }
    
    public List<CellFormat> getCellFormats() {
        return CollectionUtilities.convertToList(masterFormatList, new Converter<CellFormatRange, CellFormat>() {

            public CellFormat convert(CellFormatRange value) {
                return value.getCellFormat();
            }
            
        });
    }
    
	/**
	 * Each contiguous piece is scanned from the top range down, and the map records per property
	 * the area already covered by the value taken so far. A lower range whose intersection lies
	 * fully in that area is hidden. An uncovered differing value becomes a set of values when the
	 * property type is an IPropertyObject interface, otherwise an MVProperty; once stored, an
	 * MVProperty is never compared again.
	 */
	public CellFormat getCellFormat(QInternalProjectionRange selection) {
		CellFormat ret = CellFormat.cFactory.create();
		Map<XProperty<?, ?>, List<XRange>> map = CollectionUtilities.createHashMap();
		for (XRange range : selection.getContiguousCoordinateRanges()) {
			// Only the lists are emptied and keys stay, so a value kept from an earlier piece
			// never counts as covering this one.
			clear(map);
			for (CellFormatRange cfr : CollectionUtilities.reversed(masterFormatList)) {
				if (cfr.getRange().overlaps(range)) {
					XRange interestRange = cfr.getRange().intersectionRange(range);
					for (XProperty<? super QHasCellFormatProperties, ?> property : cfr.getCellFormat().getNonNullProperties()) {
                        Object oldValue = ret.get(property, null);
                        Object newValue = cfr.getCellFormat().get(property, null);
                        if (oldValue == null) {
                			map.put(property, CollectionUtilities.<XRange>singletonList(interestRange));
                			ret.addProperty(property, newValue);
                        } else if (!(oldValue instanceof MVProperty) && !ObjectUtilities.equals(oldValue, newValue) && !subsumed(interestRange, map.get(property))) {
							if (property.getValueClass().isInterface() && IPropertyObject.class.isAssignableFrom(property.getValueClass())) {
								map.get(property).add(interestRange);
								Set<Object> set = CollectionUtilities.singletonSet(newValue);
								set.addAll(AdaptableUtilities.unwrap(oldValue, Object.class));
								ret.addProperty(property, AdaptableUtilities.wrap(set, Object.class));
							} else {
								map.remove(property);
								ret.addProperty(property, new MVProperty(new MultipleValueException("Multiple values for: " + property.getName(), oldValue)));
							}
                        }
                        // Equal values widen the covered area, so a still lower range inside it is
                        // treated as hidden.
                        if (oldValue != null && !(oldValue instanceof MVProperty) && ObjectUtilities.equals(oldValue, newValue)) {
                        	if (map.get(property) == null) {
                    			map.put(property, CollectionUtilities.<XRange>singletonList(interestRange));
                        	} else {
            					map.get(property).add(interestRange);
                        	}
                        }
					}
				}
			}
		}
		return ret;
	}
	
	private <T extends Collection<?>> void clear(Map<?, T> map) {
		for (T slot : map.values()) {
			slot.clear();
		}
	}
	
	/**
	 * True when the ranges together cover target.
	 */
	protected static boolean subsumed(XRange target, Collection<XRange> ranges) {
		return target.subtract(ranges).isEmpty();
	}
	
	/**
	 * Stored as a property value, not a key, to mark a mixed selection: get throws the held
	 * exception, getException returns it, and every other member does nothing or returns null or
	 * false.
	 */
	protected static class MVProperty implements XProperty<IPropertyObject, Object> {
		
		protected MultipleValueException exception;
		
		public MVProperty(MultipleValueException mve) {
			exception = mve;
		}

		public void addListener(IPropertyObject target, com.dornelix.general.core.api.property.XProperty.Listener<? super IPropertyObject, ? super Object> listener) {}

		public boolean canSet(IPropertyObject target) {
			return false;
		}

		public Object cast(Object value) {
			return null;
		}

		public Object get(IPropertyObject target) throws MultipleValueException {
			throw exception;
		}

		public String getName() {
			return null;
		}

		public Class<IPropertyObject> getTargetClass() {
			return null;
		}

		public Class<Object> getValueClass() {
			return null;
		}

		public void removeListener(IPropertyObject target, com.dornelix.general.core.api.property.XProperty.Listener<? super IPropertyObject, ? super Object> listener) {}

		public void set(IPropertyObject target, Object value) {}
		
		public MultipleValueException getException() {
			return exception;
		}

	}

	/**
	 * Simplifies the stack around the entry at height by walking down through each lower entry. A
	 * lower entry inside top loses properties it shares with top, and when both cover exactly the
	 * same range its remaining properties move up into top. A lower entry containing top lets top
	 * drop values it merely repeats. Empty entries are removed. Example: [default, R1 over A1:C3
	 * with P, R2 over A1:C3 with Q], height 2, with a default setting neither, ends as [default,
	 * one A1:C3 range with P and Q].
	 */
	protected void cleanUp(int height) {
    	Set<Object> overlappingProperties = CollectionUtilities.createHashSet();
    	// A clone, so edits stay off the stored entry until the final setRange swaps it in and
    	// re-activates it.
    	CellFormatRange top = masterFormatList.get(height).clone();
        for (int i = height - 1; i >= 0; i--) {
        	CellFormatRange current = masterFormatList.get(i);
            // Index 0 never takes this branch, so the default is never stripped or merged upward.
            if (i > 0 && top.getRange().contains(current.getRange())) {
            	current = current.clone();
        		current.getCellFormat().removeCommonProperties(top.getCellFormat());
				if (top.getRange().equals(current.getRange())) { 
					Set<XProperty<? super QHasCellFormatProperties,?>> properties = CollectionUtilities.createHashSet(current.getCellFormat().getNonNullProperties()); 
					for (XProperty<? super QHasCellFormatProperties, ?> property : properties) {
						// A property set over top's area by an entry between the two blocks the
						// move, since raising this lower value above it would change what those
						// cells show.
						if (!overlappingProperties.contains(property)) {
							top.getCellFormat().addProperty(property, current.getCellFormat().get(property, null));
							current.getCellFormat().removeProperty(property);
						}
					}
				}
            } else if (current.getRange().contains(top.getRange())) {
				Set<XProperty<? super QHasCellFormatProperties,?>> properties = CollectionUtilities.createHashSet(current.getCellFormat().getNonNullProperties()); 
    			for (XProperty<? super QHasCellFormatProperties, ?> property : properties) {
    				// A value in top is only redundant if no entry in between sets that property
    				// over top's area.
    				if (!overlappingProperties.contains(property) && ObjectUtilities.equals(top.getCellFormat().get(property, null), current.getCellFormat().get(property, null))) {
        				top.getCellFormat().removeProperty(property);
    				}
    			}
            }
            if (top.getCellFormat().getNonNullProperties().isEmpty()) {
            	// The post-decrement passes the old index; top is removed, the walk stops, and
            	// with top empty the final setRange is skipped.
            	removeRange(height--);
            	break;
            }
			// Records what this entry sets over top's area so entries further down cannot move or
			// cancel those properties past it.
			if (top.getRange().overlaps(current.getRange())) {
				for (XProperty<?,?> property : current.getCellFormat().getNonNullProperties()) {
					overlappingProperties.add(property);
				}
            }
			// Removing a lower entry shifts top down one place, hence height--; otherwise the
			// entry is written back.
			if (current.getCellFormat().getNonNullProperties().isEmpty()) {
            	removeRange(i);
				height--;
            } else {
            	setRange(i, current);
            }
        }
        if (!top.getCellFormat().getNonNullProperties().isEmpty()) {
    		setRange(height, top);
        }
	}
	    
    public void setCellFormat(CellFormat format, XCoordinate cellCoordinate) {
    	// CellFormatSetter returns the given format object itself, so the stored range shares it
    	// with the caller.
    	CellFormatSetter setter = new CellFormatSetter(format, XRange.cFactory.createImmutable(cellCoordinate, cellCoordinate));
    	IRegionCollection<CellFormatDelta> list = XRTreeOld.cFactory.<CellFormatDelta>create();
    	list.add(setter);
        applyPropertyChanges(list);
    }
    
	/**
	 * Every stored range, index 0 included, is activated; addDefault activates a new default. cleanUp(1) only runs when
	 * there are entries above the default. A null projection is still passed on to every range.
	 */
	public void setOwner(FullProjectionState projection) {
        this.projection = projection;
        setMatrix(projection != null ? projection.getMatrix() : null);
        if (projection != null) {
            for (int i = 0; i < masterFormatList.size(); i++) {
            	activate(masterFormatList.get(i));
            }
        	
        	if (masterFormatList.size() > 1) {
                cleanUp(1);
            }
        	if (masterFormatList.isEmpty()) {
                addDefault();
            }
        }
        // Runs even when projection is null, leaving each range unowned so its listener reports
        // nothing.
        for (CellFormatRange cfr : masterFormatList) {
        	cfr.setProjection(projection);
        }
    }

    public CellFormatList clone() {
    	CellFormatList ret = (CellFormatList) super.clone();
    	// The copy stays unowned until setOwner, which then activates its entries and adds a
    	// default if needed.
    	ret.projection = null;
    	return ret;
    }
    
	/**
     * XML Stuff
     */

	static final XMLTag sFormatsTag = XMLObjectArrayTag.createObjectArrayTag("cell-formats", CellFormatRange.class, null, false);
	
	public List<XMLTag> getXMLTags() {
		List<XMLTag> list = new ArrayList<XMLTag>();
		list.add(sFormatsTag);
		return list;
	}
	
	public Object getXMLTagValue(XMLTag tag) {
		if (tag == sFormatsTag) {
			// The live list is returned, not a copy.
			return masterFormatList;
		}
		throw new InvalidTagException(this, tag);
	}
	
	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == sFormatsTag) {
			List<CellFormatRange> formatList = ObjectUtilities.cast(value);
			// No entry is activated here; setOwner does that.
			masterFormatList = ChangeList.createCopy(formatList);
		} else {
			throw new InvalidTagException(this, tag);
		}
	}

	public void postReadCleanup() {
		super.postReadCleanup();
		// The default is restored unless index 0 already spans the full matrix; addDefault reads
		// the projection, so it must be set by then.
		if (masterFormatList.isEmpty() || !masterFormatList.get(0).getRange().equals(matrix.getFullRange())) {
			addDefault();
		}
	}
	
	/**
	 * Walks bottom to top, so where ranges overlap the table gets the higher range's constraint
	 * last; adapter-wrapped constraints are resolved first.
	 */
	public void transferConstraintsToTable(QInternalMatrix table) {
		for(CellFormatRange formatRange : masterFormatList) {
			QInputCellConstraint constraint = formatRange.format.get(QHasCellFormatProperties.valueConstraint, null);
			if (constraint instanceof IXMLableAdapter) {
				constraint = (QInputCellConstraint) ((IXMLableAdapter) constraint).resolveObject();
			}
			if (constraint != null) {
				table.setCellValueConstraint(QInputCellConstraintList.cFactory.create(constraint), formatRange.getRange());
			}
		}
	}

	public void didWriteXML() {
		
	}

	/**
	 * Strips the value constraint from every stored format and didWriteXML puts nothing back, so
	 * transferConstraintsToTable finds none afterwards.
	 */
	public void willWriteXML() {
		for(CellFormatRange formatRange : masterFormatList) {
			formatRange.format.removeProperty(QHasCellFormatProperties.valueConstraint);
		}
	}
	
	public void clearFormats(List<XRange> ranges) {
		// This one format object is shared by every range added below.
		CellFormat defaultFormat = projection.getDefaultCellFormat();
		for (XRange range : ranges) {
			addRange(new CellFormatRange(projection, defaultFormat, range));
			cleanUp();
			for (XProperty<? super QHasCellFormatProperties, ?> property : defaultFormat.getNonNullProperties()) {
				projection.cellRangeFormatChanged(property, range);
			}
		}
	}
	
	/**
	 * A fresh default goes to index 0 and the old one to index 1 over the full matrix, activated
	 * directly rather than by a posted change. cleanUp starts at 2 when the list holds more than
	 * two entries, else at 1, where the old default drops properties equal to the new one's.
	 */
	public void applyOldDefault(CellFormat oldDefault) {
        addDefault(); 
		if (oldDefault != null) {
			masterFormatList.add(1, new CellFormatRange(projection, oldDefault, projection.getMatrix().getFullRange()));
			masterFormatList.get(1).activate();
			cleanUp(masterFormatList.size() > 2 ? 2 : 1);
		}
	}

}
