/*
 * Resolves cell format properties from an ordered stack of property objects at a given scale. A
 * Builder collects the members, the scale and the properties set by conditional members; create
 * then asks XPropertyObjectGenerator for an instance and fills it. Lookups walk the stack from the
 * last member back, so later members override earlier ones, and every result passes through
 * CellFormat.scaleValue.
 */
package com.sytalin.core.internal.view.spreadsheet;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.api.grid.format.QSingleCellFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.property.AbstractPropertyObject;
import com.dornelix.general.core.iapi.property.IGenericPropertyStore;
import com.dornelix.general.core.iapi.property.XPropertyObjectGenerator;

import java.lang.reflect.Method;
import java.util.List;

public abstract class SingleCellFormat implements QSingleCellFormat, IGenericPropertyStore<QHasCellFormatProperties> {
	
	/**
	 * Ordered from lowest to highest precedence, and set once by init.
	 */
	List<AbstractPropertyObject<?>> members;
	double scale;
	/**
	 * Properties with non-null values in members added through addConditionalMember, made
	 * unmodifiable by create.
	 */
	Set<XProperty<?, ?>> conditionalProperties;

	public static class Builder {
		List<AbstractPropertyObject<?>> members = 
			CollectionUtilities.createArrayList();
		double scale;
		Set<XProperty<?, ?>> conditionalProperties = new HashSet<>();
		
		public Builder(){
			
		}

		public Builder setScale(final double scale) {
			this.scale = scale;
			return this;
		}

		public Builder addMember(final AbstractPropertyObject<?> member) {
			this.members.add(member);
			return this;
		}

		/**
		 * Adds a member that a conditional format chose, remembering the properties it sets.
		 */
		public Builder addConditionalMember(final AbstractPropertyObject<?> member) {
			this.conditionalProperties.addAll(member.getNonNullProperties());
			return addMember(member);
		}
		public SingleCellFormat create() {
			SingleCellFormat indirect =
				XPropertyObjectGenerator.cInstance.createPropertyObject(
					SingleCellFormat.class);
			indirect.init(this.members, this.scale);
			indirect.conditionalProperties = Collections.unmodifiableSet(this.conditionalProperties);
			return indirect;
		}
		/**
		 * Reads from the members collected so far, before create is called, with a null default.
		 */
		public <V> V get(
				final XProperty<? super QHasCellFormatProperties,V> 
				key) {
			return internalGet(members, scale, key, null);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <V>
		V get(
				final AbstractPropertyObject<?> member,
				final XProperty<?,V> key, V defaultValue)  {
		
		return (V) member.get((XProperty) key, defaultValue);
	}

	/**
	 * For example, if members [base, conditional] both set a property, the conditional member's
	 * value is returned; if no member has it, the default is returned, scaled in the same way.
	 */
	private static <V> V internalGet(List<AbstractPropertyObject<?>> members, 
			double scale,
			XProperty<? super QHasCellFormatProperties,V> key, 
			V defaultValue) {
		// the last member holding the property wins
		for(AbstractPropertyObject<?> member: CollectionUtilities.reversed(members)) {
			if(member.has(key)) {
				return CellFormat.scaleValue(SingleCellFormat.get(member,key, defaultValue), key, scale);
			}
		}
		return CellFormat.scaleValue(defaultValue, key, scale);
		
	}

	private void init(List<AbstractPropertyObject<?>> members2, double scale) {
		this.members=members2;
		this.scale=scale;
	}

	@Override
	public Set<XProperty<?, ?>> getConditionalModifiedProperties() {
		return conditionalProperties;
	}

	public <V> V get(XProperty<? super QHasCellFormatProperties,V> key) {
		return get(key, null);
	}
	public <V> V get(
			XProperty<? super QHasCellFormatProperties,V> key, V defaultValue) {
		return internalGet(members, scale, key, defaultValue);
	}

	public <V> V getDefaultValue(XProperty<? super QHasCellFormatProperties, V> arg0) {
		return null;
	}

	/**
	 * Throws a RuntimeException naming the method for every call routed here.
	 */
	public Object unknownMethod(Method method, Object[] args) {
        String displayName = 
        	"CellFormat.Indirect." + method.getName(); //$NON-NLS-1$
        throw new RuntimeException( "UNKNOWN METHOD: " + displayName ); //$NON-NLS-1$
    }

	/**
	 * Hash and equality use only members and scale and ignore conditionalProperties, so formats
	 * built from equal members through addMember and through addConditionalMember compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((members == null) ? 0 : members.hashCode());
		long temp;
		temp = Double.doubleToLongBits(scale);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires exactly the same runtime class, not just any SingleCellFormat subtype.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SingleCellFormat other = (SingleCellFormat) obj;
		if (members == null) {
			if (other.members != null) {
				return false;
			}
		} else if (!members.equals(other.members)) {
			return false;
		}
		if (Double.doubleToLongBits(scale) != Double.doubleToLongBits(other.scale)) {
			return false;
		}
		return true;
	}

}
