/*
 * Presents the cell format of a CellProjectionSelection as a mutable property object. Reads go
 * through a CellFormat taken from the projection state and cached until the projection reports any
 * cell range format change. Writes apply a Setter delta to the selection through the projection
 * state and then tell the registered property listeners. The setting flag links the two paths, so
 * a change made through set is announced once, by set, and not again by the projection listener.
 * setup must run before any other call, since every method reaches the projection through
 * selection; restoring from XML calls it as well.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.iapi.view.spreadsheet.DecimalPlacesDelta;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.numberformat.IHasNumericFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.property.IGenericPropertyStore;
import com.dornelix.general.core.iapi.property.Setter;
import com.dornelix.general.core.iapi.property.XPropertyObjectGenerator;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.lang.reflect.Method;
import java.util.List;

abstract public class ContiguousFormat extends AbstractNotifier implements QHasCellFormatProperties.Mutable, IHasNumericFormat.Mutable, IGenericPropertyStore.Mutable<QHasCellFormatProperties>, IXMLable, IPluginReferencable
{
	/**
	 * The class is abstract, so instances come from the property object generator rather than a
	 * constructor; setup is still needed before use.
	 */
	public static IFactory<ContiguousFormat> cFactory = new IFactory<ContiguousFormat>()
	{
		public ContiguousFormat create()
		{
			return XPropertyObjectGenerator.cInstance.createPropertyObject(ContiguousFormat.class);
		}

		public String getLabel()
		{
			return Messages.getString("SpreadsheetSelection_ContiguousFormatFactoryLabel");
		}

		public boolean created(Object obj)
		{
			return obj instanceof ContiguousFormat;
		}

		public Class<ContiguousFormat> getProducedType()
		{
			return ContiguousFormat.class;
		}
	};

	CellProjectionSelection selection;

	public void setup(CellProjectionSelection selection)
	{
		this.selection = selection;
		// The projection receives a wrapper around the listener field rather than the field
		// itself. Calling setup again registers another wrapper.
		selection.getProjection().addListener(WeakReferenceListener.create(listener));
	}
	
	protected transient boolean setting = false;
	
	transient QFullProjection.Listener listener = new QFullProjection.ListenerAdapter()
	{
		/* (non-Javadoc)
		 * @see com.sytalin.core.api.grid.QFullProjection.ListenerAdapter#cellRangeFormatChanged(com.sytalin.core.api.grid.QFullProjection, com.dornelix.general.core.api.region.XRange, com.dornelix.general.core.api.property.XProperty)
		 */
		@Override
		public <V> void cellRangeFormatChanged(QFullProjection sender, XRange range, XProperty<? super QHasCellFormatProperties, V> property)
		{
			// Any format change in the projection clears the cache, whatever the range or
			// property, as long as the selection is still valid.
			if(selection.getIsValid())
			{
				new NotifyChange()
				{
					protected void change()
					{
						cellFormat = null;
					}
				}.post();

				// Changes made through set() notify listeners themselves
				if (!setting)
				{
					V newValue;
					try
					{
						// When the cells differ in this property, null is reported as the new
						// value. The old value is not known on this path and is passed as null.
						newValue = get(property, null);
					}
					catch(MultipleValueException e)
					{
						newValue = null;
					}
					
					IPropertyObject.Mutable.Listener[] listeners = getListenerArray(IPropertyObject.Mutable.Listener.class);
					for(IPropertyObject.Mutable.Listener listener : listeners)
					{
						listener.propertyDidChange(ContiguousFormat.this, property, null, newValue);
					}
				}
			}
		}
	};	
	
	private CellFormat cellFormat;
	transient List<CellFormatRange> formatRanges;
	
	/**
	 * Built lazily from the projection state for this selection and kept until the projection
	 * listener clears it.
	 */
	private CellFormat getFormat()
	{
		if(cellFormat == null)
			cellFormat = selection.getProjection().getProjectionState().getCellFormat(selection);
		
		return cellFormat;
	}	
	
	public QInputCellConstraint getValueConstraint() throws MultipleValueException
	{
		return null;
	}

	public <V> boolean canSet(XProperty<? super QHasCellFormatProperties,V> property)
	{
		return selection.canSetFormat();
	}
	
	public <V> V get(XProperty<? super QHasCellFormatProperties,V> property, V defaultValue) throws MultipleValueException
	{
		V value = getFormat().get(property, defaultValue);
		// When the selected cells differ, the format stores an MVProperty marker instead of a
		// value. Here it is turned into the MultipleValueException it carries rather than
		// returned.
		if(value instanceof CellFormatList.MVProperty)
			throw ((CellFormatList.MVProperty)value).getException();
		return value;
	}
	
	public <V> V getDefaultValue(XProperty<? super QHasCellFormatProperties,V> property)
	{
		return null;
	}
	
	public <V> void set(XProperty<? super QHasCellFormatProperties,V> property, V value)
	{
		V old;
		try
		{
			// The old value passed to listeners is the current one, or the exception's first value
			// when the cells differ.
			old = get(property, null);
		}
		catch(MultipleValueException e)
		{
			old = (V)e.getFirstValue();
		}

		// While set runs, the projection listener skips its own notification, so listeners hear of
		// this change once, with the real old value. finally resets the flag even when applying
		// the delta fails.
		setting = true;
		try
		{
			selection.getProjection().getProjectionState().applyCellFormatDeltas(property,Setter.create(value),selection);
			
			IPropertyObject.Mutable.Listener[] listeners = getListenerArray(IPropertyObject.Mutable.Listener.class);
			for(IPropertyObject.Mutable.Listener listener : listeners)
			{
				listener.propertyDidChange(this, property, old, value);
			}
		}
		finally
		{
			setting = false;
		}
	}
	
	@Override
	public String getDescription()
	{
		return selection.getDescription();
	}

	public boolean canIncreaseDecimalPlaces()
	{
		return selection.canSetFormat();
	}

	public boolean canDecreaseDecimalPlaces()
	{
		return selection.canSetFormat();
	}

	/**
	 * The selection's number format, the first when the cells differ.
	 */
	private INumberFormat getFirstNumberFormat()
	{
		try
		{
			return get(numberFormat, null);
		}
		catch(MultipleValueException e)
		{
			return (INumberFormat)e.getFirstValue();
		}
	}

	/**
	 * Changes the decimal places of the selection's number format (the first, when the cells differ) by the delta.
	 */
	public void doChangeDecimalPlaces(int delta)
	{
		set(numberFormat, new DecimalPlacesDelta(delta).apply(getFirstNumberFormat()));
	}

	/**
	 * The decimal places of the selection's number format, which the Format pane shows; null for a
	 * format that has none.
	 */
	public Integer getDecimalPlaces() throws MultipleValueException
	{
		INumberFormat format = get(numberFormat, null);
		// Formats other than XStandardNumberFormat have no decimal places and give null; differing
		// cells throw MultipleValueException from get.
		return format instanceof XStandardNumberFormat ? ((XStandardNumberFormat)format).getDecimalPlaces() : null;
	}

	public boolean canSetDecimalPlaces()
	{
		return selection.canSetFormat();
	}

	/**
	 * Gives the selection's number format the count of decimal places as doChangeDecimalPlaces
	 * changes it: kept to 0..15 by DecimalPlacesDelta, from the first format when the cells differ;
	 * no count (text that is no number) changes nothing.
	 */
	public void setDecimalPlaces(Integer places)
	{
		INumberFormat format = getFirstNumberFormat();
		// The delta is the target minus the current count. Example: a format with 2 places and
		// places 4 gives new DecimalPlacesDelta(2), which is then applied to that format.
		if(places != null && format instanceof XStandardNumberFormat)
			set(numberFormat, new DecimalPlacesDelta(places - ((XStandardNumberFormat)format).getDecimalPlaces()).apply(format));
	}

	public QHasCellFormatProperties.Single getDefaultFormat()
	{
		return selection.getDefaultFormat();
	}
	
	public QMatrix getExpressionParser()
	{
		return selection.getExpressionParser();
	}
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.core.iapi.property.IGenericPropertyStore#unknownMethod(java.lang.reflect.Method, java.lang.Object[])
	 */
	public Object unknownMethod(Method method, Object[] objects)
	{
		// Any method the property store cannot handle ends here and fails at runtime, naming the
		// method.
		throw new RuntimeException("UNKNOWN METHOD: ContiguousFormat." + method.getName());
	}
	
	/**
	 * Only the selection is written. The cached format and the projection listener are rebuilt
	 * after a restore.
	 */
	private final static XMLTag cSelectionTag = XMLObjectTag.createObjectTag("selection",ProjectionSelection.cRegistry);
	
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> tags = CollectionUtilities.createArrayList();
		tags.add(cSelectionTag);
		return tags;
	}

	public Object getXMLTagValue(XMLTag tag)
	{
		if(tag == cSelectionTag)
			return selection;
		throw new InvalidTagException(this, tag);
	}

	public void setXMLTagValue(XMLTag tag, Object value)
	{
		// Restoring goes through setup, so a deserialized instance is registered with the
		// projection just like a new one.
		if(tag == cSelectionTag)
			setup((CellProjectionSelection)value);
		else
			throw new InvalidTagException(this, tag);
	}
	
	
	/**
	 * Whether a gradient fill is allowed for the range shape.
	 * 
	 * @return true if any fill color is allowable
	 */
	public boolean allowGradientFill()
	{
		return true;
	}
	
	/**
	 * Whether the "none" shape fill is allowed for the range shape.
	 * 
	 * @return true if the none shape fill is allowable
	 */
	public boolean allowNoFill()
	{
		return false;
	}
}
