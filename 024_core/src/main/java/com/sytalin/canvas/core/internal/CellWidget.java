/*
 * Shows and edits one matrix cell on a canvas through a private full projection that displays only
 * that cell. Binding a source coordinate (through setSource, or wire after an XML restore)
 * detaches the old projection and listeners and builds a new projection with headers, category
 * tiles and collapsed items hidden. It then copies the widget's stored cell format and conditional
 * format onto the projected cell and collapses everything but the source. The object bounds are
 * split between a label strip (left or top) and the cell, and resetSize pushes the remaining size,
 * less 12 units of padding, into the projection's row and column axes. Interface lookups fall
 * through the label format (while the label is selected), the widget, the source and then the
 * projected cell.
 */
package com.sytalin.canvas.core.internal;

import com.sytalin.canvas.core.iapi.AbstractCanvasWidget;
import com.sytalin.canvas.core.iapi.IHasBindingSource;
import com.sytalin.canvas.core.iapi.QCanvasEnvironment;
import com.sytalin.canvas.core.iapi.QCellWidget;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QConditionalFormat;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.api.grid.format.QHasConditionalFormat;
import com.sytalin.core.api.grid.range.QFullProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.core.iapi.view.spreadsheet.QInternalColumnAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalRowAxis;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.QValue;
import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.canvas.core.iapi.DragBarControlHandle;
import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasSilentProperties;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.property.IGenericPropertyStore;
import com.dornelix.general.core.iapi.property.IHasLabel;
import com.dornelix.general.core.iapi.property.TextFormatStore;
import com.dornelix.general.core.iapi.property.XBinding;
import com.dornelix.general.core.iapi.property.XPropertyInterface;
import com.dornelix.general.core.iapi.property.XPropertyIntrospector;
import com.dornelix.general.core.iapi.property.XPropertyObjectGenerator;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.awt.Dimension;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * @see QCellWidget
 */
@SuppressWarnings("deprecation")
public class CellWidget extends AbstractCanvasWidget implements QCellWidget, IHasBindingSource.Single, IHasSilentProperties
{
	protected QNodeCoordinate            source;
	protected QInternalFullProjection    projection;
	protected QProjection.Listener       projectionListener;
	protected QNodeCoordinate.Listener   sourceListener;
	/**
	 * Holds the label's text formatting; its owner is set in createListeners and again when it is
	 * restored from XML, because canSetProperty delegates to the owner.
	 */
	protected LabelFormat                labelFormat = new LabelFormat();
	/**
	 * Transient selection state: while true, getInterface and getSilentProperties expose the
	 * label's formatting instead of the cell's.
	 */
	protected transient boolean          labelSelected;

	public CellWidget()
	{
		createListeners();
		// The default size fits one default-sized cell plus 12 units of cell padding and 2 more,
		// widened by the label width (70 while unset).
		setSize(new SubxDimension(FormatUtilities.getDefaultWidth() + 12 + getLabelWidth() + 2, FormatUtilities.getDefaultHeight() + 12 + 2));
	}

	/**
	 * Called from the constructor and from clone, so each instance gets listener objects that
	 * capture itself rather than sharing the original's anonymous instances.
	 */
	protected void createListeners()
	{
		labelFormat.setOwner(this);
		// Adding items to the projection can expand other rows or columns, so collapse state and
		// axis sizes are rebuilt.
		projectionListener = new QProjection.ListenerAdapter() {
			@Override
			public void itemsDidAdd(QProjection sender, QCategory category, int offset, int count)
			{	resetProjection();
			}
		};
		// When the bound coordinate is about to become invalid the widget unbinds itself, going
		// through the same ValueChange path as a user edit.
		sourceListener = new QNodeCoordinate.ListenerAdapter() {
			@Override
			public void nodeCoordinateWillInvalidate(QNodeCoordinate sender)
			{	setSource(null);
			}
		};
		addListener(new IPropertyObject.Mutable.ListenerAdapter() {
			@Override
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue)
			{
				// The check passes only for properties declared on QHasCellFormatProperties or one
				// of its supertypes, so only cell format changes are mirrored onto the projected
				// cell while a source is bound.
				if (source != null && property.getTargetClass().isAssignableFrom(QHasCellFormatProperties.class))
				{	setProperty(getCell(), property);
				}
			}
		});
		// Label format edits are re-announced as a change of the widget so its observers refresh.
		labelFormat.addListener(new IPropertyObject.Mutable.ListenerAdapter() {
			@Override
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue)
			{	notifyPropertyChanged();
			}
		});
	}

	@Override
	public QValue getValue()
	{	return source == null ? null : source.getValue();
	}

	@Override
	public boolean canSetValue()
	{	if (canLayout() && source != null && projection.getMatrix().canSetCellValue(source.getCoordinate(null)))
			return true;
		return false;
	}

	@Override
	public void setValue(QValue value)
	{	QValue oldValue = getValue();
		// The source is written only when the value actually differs, but the notification fires
		// regardless, with the old and new values read back from the source (both null when
		// unbound).
		if (source != null && !ObjectUtilities.equals(source.getValue(), value))
		{	source.setValue(value);
		}
		notifyPropertyChanged(this, QHasValue.value, oldValue, getValue());
	}
	
	@Override
	public boolean canSetSource(IPropertyObject.Mutable source)
	{	return canLayout();
	}

	@Override
	public QNodeCoordinate getSource()
	{	return source;
	}

	@Override
	public void setSource(IPropertyObject.Mutable source)
	{	new ValueChange<QNodeCoordinate>(this.source, (QNodeCoordinate)source) {
			@Override
			protected void set(QNodeCoordinate value)
			{	_setSource(value);
			}
		}.post();
		new BindingSourceAdapter().adapt(this, IHasBindingSource.Single.class).setSource(source);
	}

	/**
	 * Ordering matters: the old projection and source lose their listeners before being replaced,
	 * and the field is assigned before createProjection, which reads this.source. Calling it again
	 * with the current source removes and re-adds the listener, so it does not register twice.
	 */
	protected void _setSource(QNodeCoordinate source)
	{
		if (projection != null)
		{	projection.removeListener(projectionListener);
			projection.deactivate();
		}
		if (this.source != null)
		{	this.source.removeListener(sourceListener);
		}
		this.source = source;
		if (this.source != null)
		{	this.source.addListener(sourceListener);
		}
		// An unbound widget has no projection; later code guards on projection or source being
		// null.
		projection = (source != null) ? createProjection() : null;
		resetProjection();
		for (QCellWidget.Listener listener : getListenerArray(QCellWidget.Listener.class))
		{	listener.sourceChanged(this, this.source);
		}
	}

	/**
	 * Builds the projection inside CurrentSession.performInsecurelyOutsideTransaction, attaching
	 * the listener and copying formats before activate so the cell is fully formatted when it goes
	 * live.
	 */
	@SuppressWarnings("unchecked")
	private QInternalFullProjection createProjection()
	{	return CurrentSession.performInsecurelyOutsideTransaction(new IOperation<QInternalFullProjection>() {
			@Override
			public QInternalFullProjection perform()
			{
				QInternalFullProjection projection = QInternalFullProjection.cFactory.create(source.getMatrix());
				projection.setHideCategoryTiles(true);
				projection.setHideCollapsed(true);
				projection.setColumnHeaderVisible(false);
				projection.setRowHeaderVisible(false);
				projection.addListener(projectionListener);
				if (CellWidget.this.source != null)
				{	RowColumn rc = projection.getCellForLocation(CellWidget.this.source.getCoordinate(null));
					QInternalFullProjectionCellRange cell = projection.createCellRange(rc.row, rc.column);
					// Walks every property of every bean interface under QHasCellFormatProperties
					// and copies the widget's stored value for each; setProperty skips unset ones.
					for (XPropertyInterface<?> propSet : XPropertyIntrospector.cInstance.getBeanPropertyInterfaces(QHasCellFormatProperties.class))
					{	for (XProperty<?, ?> prop : propSet.getProperties())
						{	setProperty(cell, prop);
						}
					}
					if (getConditionalFormat() != null)
					{	cell.setConditionalFormat(getConditionalFormat().ensureMatrix(getExpressionParser()));
					}
				}
				projection.activate();
				return projection;
			}
		});
	}

	private <T extends IPropertyObject, V> void setProperty(QInternalFullProjectionCellRange cell, XProperty<T,V> property)
	{
		// Reads only the widget's own stored value with a null default, so unset properties leave
		// the cell's own format untouched.
		V val = this.get(property, null);
		if (property == IHasBackground.backgroundColor)
		{	val = (V)ObjectUtilities.cast((Object)getBackgroundColor());
		}
		if (val != null)
		{	property.set(property.getTargetClass().cast(cell), val);
		}
	}

	@Override
	public XBinding<IPropertyObject.Mutable, ?, IPropertyObject.Mutable, ?> getBinding()
	{	return new BindingSourceAdapter().adapt(this, IHasBindingSource.Single.class).getBinding();
	}

	protected void resetProjection()
	{
		if (source != null)
		{	QFullProjectionNodeRange range = projection.createNodeRange(QNodeRange.cFactory.create(source, source));
			range.setCollapsed(false);
			range.collapseAllOther();
			resetSize();
		}
	}

	@Override
	public void setSize(SubxDimension size)
	{	super.setSize(size);
		resetSize();
	}

	protected void resetSize()
	{
		if (projection != null)
		{	Dimension size = getObjectSize().getDimension();
			if (getLabelPosition() == Position.LEFT)
			{	size.width -= getLabelWidth();
			}
			else
			{	size.height -= getLabelHeight();
			}
			final RowColumn cellOfInterest = projection.getCellForLocation(source.getCoordinate(null));
			QInternalRowAxis rowAxis = projection.getRowAxis();
			// An axis with no categories has no item to size, so its empty size is set instead.
			if (rowAxis.getCategories().size() > 0)
			{	rowAxis.setPrimarySize(rowAxis.itemAt(cellOfInterest.row), QItemContext.cEmptyContext, size.height - 12);
			}
			else
			{	rowAxis.setEmptySize(size.height - 12);
			}
			QInternalColumnAxis columnAxis = projection.getColumnAxis();
			if (columnAxis.getCategories().size() > 0)
			{	columnAxis.setPrimarySize(columnAxis.itemAt(cellOfInterest.column), QItemContext.cEmptyContext, size.width - 12);
			}
			else
			{	columnAxis.setEmptySize(size.width - 12);
			}
		}
	}

	@Override
	public CellWidget clone()
	{
		CellWidget clone = (CellWidget)super.clone();
		// The label format is copied before createListeners runs, so setOwner and the label
		// listener attach to the clone's own store.
		clone.labelFormat = labelFormat.clone();
		clone.createListeners();
		if (projection != null)
		{	clone.projection = (QInternalFullProjection)XCloneContext.cInstance.clone(projection);
		}
		return clone;
	}

	@Override
	public void wire()
	{	super.wire();
		// Rebuilds the projection and reattaches listeners for the current source, needed after
		// XML restore, which only assigns the field.
		_setSource(source);
	}

	@Override
	public void unwire()
	{
		// Detaches listeners but keeps source and projection fields, so a later wire can rebuild
		// from the same source.
		if (projection != null)
		{	projection.removeListener(projectionListener);
			projection.deactivate();
		}
		if (source != null)
		{	source.removeListener(sourceListener);
		}
		super.unwire();
	}

	private QInternalFullProjectionCellRange getCell()
	{
		// Creates a fresh cell range on each call; null when unbound.
		if (source != null)
		{	RowColumn rc = projection.getCellForLocation(source.getCoordinate(null));
			return projection.createCellRange(rc.row, rc.column);
		}
		return null;
	}

	@Override
	public <T> T getInterface(Class<T> clazz)
	{
		T iface = null;
		if (labelSelected)
		{	iface = AdaptableUtilities.getInterface(labelFormat, clazz);
			// While the label is selected, background interfaces are refused outright, even from
			// the widget itself.
			if (IHasBackground.class.equals(clazz) || IHasBackground.Single.class.equals(clazz) ||
				IHasBackground.Mutable.class.equals(clazz) || IHasBackground.SingleMutable.class.equals(clazz))
				return null;
		}
		if (iface == null)
		{	iface = super.getInterface(clazz);
		}
		// Falls back to the source and then the projected cell, so cell-level interfaces reach
		// callers only while a source is bound.
		if (iface == null && source != null)
		{	iface = AdaptableUtilities.getInterface(source, clazz);
			if (iface == null && projection != null)
			{	iface = AdaptableUtilities.getInterface(getCell(), clazz);
			}
		}
		return iface;
	}

	@Override
	public Set<Class<?>> getAllInterfaces()
	{
		Set<Class<?>> set = super.getAllInterfaces();
		if (labelSelected)
		{	set.addAll(AdaptableUtilities.getAllInterfaces(labelFormat));
		}
		// Reports the union of what getInterface can reach for the current selection and binding.
		if (source != null)
		{	set.addAll(AdaptableUtilities.getAllInterfaces(source));
			set.addAll(AdaptableUtilities.getAllInterfaces(getCell()));
		}
		return set;
	}

	/**
	 * The source is written as a global object tag restored through the coordinate factory; the
	 * label format is nested as an object tag.
	 */
	private static final XMLTag	cSourceTag = XMLObjectTag.createGlobalObjectTag("source", QNodeCoordinate.cFactory);
	private static final XMLTag	cLabelFormatTag = XMLObjectTag.createObjectTag("label-format", LabelFormat.class);

	@Override
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> tags = super.getXMLTags();
		tags.add(cSourceTag);
		tags.add(cLabelFormatTag);
		return tags;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag)
	{	if (tag == cSourceTag)	{	return source; }
		if (tag == cLabelFormatTag)	{	return labelFormat; }
		return super.getXMLTagValue(tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value)
	{
		// Restoring assigns the field directly with no listeners or projection; wire must follow
		// to make the binding live.
		if (tag == cSourceTag)	{	source = (QNodeCoordinate)value; }
		else if (tag == cLabelFormatTag)	{	labelFormat = (LabelFormat)value; labelFormat.setOwner(this); }
		else	{	super.setXMLTagValue(tag, value); }
	}

	@Override
	public String getType()
	{	return Messages.getString("CellWidget_Type");
	}

	@Override
	public INumberFormat.Single getNumberFormat()
	{	return (INumberFormat.Single) get(IHasNumberFormat.numberFormat, XStandardNumberFormat.cFactory.getNumberFormat("general", null));
	}

	@Override
	public QConditionalFormat getConditionalFormat()
	{	return get(QHasConditionalFormat.conditionalFormat, QConditionalFormat.cNullConditionalFormat);
	}

	@Override
	public boolean canSetNumberFormat()
	{	return canLayout();
	}

	@Override
	public void setNumberFormat(INumberFormat format)
	{	set(this, IHasNumberFormat.numberFormat, format, false);
	}

	@Override
	public boolean canSetConditionalFormat()
	{	return canLayout();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setConditionalFormat(QConditionalFormat conditionalFormat)
	{	set(this, QHasConditionalFormat.conditionalFormat, conditionalFormat, false);
	}

	@Override
	public String getDescription()
	{	return source != null ? source.toString() : Messages.getString("CellWidget_UnboundCellDescription");
	}

	@Override
	public QMatrix getExpressionParser()
	{	return source == null ? ((QCanvasEnvironment)getCanvas().getCanvasEnvironment()).getSlicer().getMatrix() : source.getMatrix();
	}

	/**
	 * Returns a generated property object whose reads go through this widget's interface lookup,
	 * so values come from whichever object getInterface resolves for each property's target class.
	 */
	public QHasCellFormatProperties.Single getDefaultFormat()
	{	CellPropertyAdaptor adaptor = XPropertyObjectGenerator.cInstance.createPropertyObject(CellPropertyAdaptor.class);
		adaptor.wrap(this);
		return adaptor;
	}

	public <T extends IPropertyObject, V> boolean canSetProperty(XProperty<T, V> property)
	{	return canLayout();
	}

	public <T extends IPropertyObject, V> V overrideDefaultPropertyValue(XProperty<T, V> property)
	{	return null;
	}

	public IPropertyObject.Mutable.Listener[] getPropertyListeners()
	{	return getListenerArray(IPropertyObject.Mutable.Listener.class);
	}

	/**
	 * Abstract; XPropertyObjectGenerator supplies the concrete instance. The default value passed
	 * to get is ignored, and a MultipleValueException is rethrown unchecked.
	 */
	public abstract static class CellPropertyAdaptor implements QHasCellFormatProperties.Single, IGenericPropertyStore<CellPropertyAdaptor>
	{
		private CellWidget wrapped;
		public void wrap(CellWidget widget)
		{	wrapped = widget;
		}
		@Override
		public <V> V get(XProperty<? super CellPropertyAdaptor, V> property, V defaultValue)
		{	return get(property);
		}
		private <V, T extends IPropertyObject> V get(XProperty<T, V> property)
		{	try
			{	return property.get(AdaptableUtilities.getInterface(wrapped, property.getTargetClass()));
			}
			catch(MultipleValueException mve)
			{	throw new RuntimeException(mve);
			}
		}
		@Override
		public <V> V getDefaultValue(XProperty<? super CellPropertyAdaptor, V> property)
		{	return null;
		}
		@Override
		public Object unknownMethod(Method method, Object[] args)
		{	throw new RuntimeException("UNKNOWN METHOD: CellWidget.CellPropertyAdaptor." + method.getName());
		}
	}

	@Override
	public QFullProjection getProjection()
	{	return projection;
	}

	@Override
	public boolean canSetLabel()
	{ return canLayout();		
	}

	@Override
	public void setLabel(String text)
	{	set(this, IHasLabel.cLabelProperty, text, true);
	}

	@Override
	public String getLabel()
	{	return get(IHasLabel.cLabelProperty, null);
	}

	@Override
	public boolean isLabelSelected()
	{	return labelSelected;
	}

	@Override
	public void setLabelSelected(boolean flag)
	{	labelSelected = flag;
	}

	@Override
	public int getLabelWidth()
	{	return get(QCellWidget.labelWidth, 70);
	}

	@Override
	public boolean canSetLabelWidth()
	{	if (canLayout())
		{	if (getLabelPosition() == Position.LEFT)
			{	return true;
			}
		}
		return false;
	}

	@Override
	public void setLabelWidth(int width)
	{	width = sanitize(width);
		set(this, QCellWidget.labelWidth, width, true);
		resetSize();
	}

	@Override
	public int getLabelHeight()
	{	return get(QCellWidget.labelHeight, 20);
	}

	@Override
	public boolean canSetLabelHeight()
	{	if (canLayout()) 
		{	if (getLabelPosition() == Position.TOP)
			{	return true;
			}
		}
		return false;
	}

	@Override
	public void setLabelHeight(int height)
	{	height = sanitize(height);
		set(this, QCellWidget.labelHeight, height, true);
		resetSize();
	}

	/** Display Only and Show Outline of the Format pane's Cell Widget category, kept in the object's property store */
	public boolean isDisplayOnly()
	{	return get(QCellWidget.displayOnly, false);
	}

	public boolean canSetDisplayOnly()
	{	return canLayout();
	}

	public void setDisplayOnly(boolean displayOnly)
	{	set(this, QCellWidget.displayOnly, displayOnly, false);
	}

	public boolean isShowOutline()
	{	return get(QCellWidget.showOutline, false);
	}

	public boolean canSetShowOutline()
	{	return canLayout();
	}

	public void setShowOutline(boolean showOutline)
	{	set(this, QCellWidget.showOutline, showOutline, false);
	}

	private int sanitize(int offset)
	{	
		// Worked example: label on the left and bounds 152 wide give extent 142; a request of 200
		// becomes 142, a request of 0 becomes 2, and results never exceed 300.
		int extent = (int)((getLabelPosition() == Position.LEFT ? getObjectBounds().getWidth() : getObjectBounds().getHeight())) - 10;
		return Math.max(Math.min(Math.min(offset, extent), 300), 2);
	}

	@Override
	public SubxRectangle calcLabelBounds()
	{
		// Worked example: label on the left, bounds at x 10 with width 152 and label width 70 give
		// label bounds at x 14, 62 wide, full height. For TOP the strip is label height tall,
		// inset 4 on each side.
		SubxRectangle bounds = getObjectBounds();
		switch (getLabelPosition())
		{	case TOP:
				bounds.height = getLabelHeight();
				bounds.x += 4;
				bounds.width -= 8;
				break;
			case LEFT:
				bounds.x += 4;
				bounds.width = getLabelWidth() - 8;
				break;
		}
		return bounds;
	}

	@Override
	public List<IHandle> getIntrinsicHandles()
	{
		List<IHandle> handles = super.getIntrinsicHandles();
		final DragBarControlHandle.Orientation orientation;
		double initial;
		if (getLabelPosition() == Position.LEFT)
		{	orientation = DragBarControlHandle.Orientation.HORIZONTAL;
			// The drag bar starts at the label's share of the object along the label's axis.
			initial = getLabelWidth() / getObjectSize().getWidth();
		}
		else
		{	orientation = DragBarControlHandle.Orientation.VERTICAL;
			initial = getLabelHeight() / getObjectSize().getHeight();
		}

		handles.add(new DragBarControlHandle(this, orientation, 0, 20, initial) {
			@Override
			public IHandle.IDrag drag()
			{	return new IHandle.DragAdapter() {
					@Override
					public void canvasDrag(SubxPoint toPoint, boolean constrainAspect, List<XAlignmentMarker> alignments)
					{	SubxPoint pt = SubxPoint.convert(toPoint);
						// The canvas point is converted into widget coordinates, and its x or y
						// becomes the new label extent, still clamped by sanitize.
						owner.getFromCanvasTransform().transform(pt, pt);
						if (getLabelPosition() == Position.LEFT)
						{	setLabelWidth(pt.x());
						}
						else
						{	setLabelHeight(pt.y());
						}
					}
				};
			}
		});

		return handles;
	}

	/**
	 * Label formatting is editable only while the owning widget can be laid out, and its
	 * horizontal alignment defaults to right.
	 */
	public static class LabelFormat extends TextFormatStore
	{
		private CellWidget owner;
		public void setOwner(CellWidget owner)
		{	this.owner = owner;
		}
		@Override
		public <T extends IPropertyObject, V> boolean canSetProperty(XProperty<T, V> property)
		{	return owner.canLayout();
		}
		@Override
		public <T extends IPropertyObject, V> V overrideDefaultPropertyValue(XProperty<T, V> property)
		{	if (property == IHasAlignment.horizontalAlignment)
			{	return property.cast(Alignment.HorizontalAlignment.Right);
			}
			return null;
		}
		@Override
		public LabelFormat clone()
		{	return (LabelFormat)super.clone();
		}
	}

	@Override
	public TextFormatStore getLabelFormat()
	{	return labelFormat;
	}

	@Override
	public void setLabelPosition(Position position)
	{
		if (position == getLabelPosition())
		{	return;
		}
		// The bounds are reshaped so the cell keeps its place. Worked example: bounds 0,0 at 152
		// by 46, label 70 wide and 20 high, moving to TOP give x 70, width 82, y -20 and height
		// 66.
		SubxRectangle bounds = getObjectBounds();
		switch(position)
		{
			case TOP:
				bounds.x += getLabelWidth();
				bounds.width -= getLabelWidth();

				bounds.y -= getLabelHeight();
				bounds.height += getLabelHeight();
				break;
			case LEFT:
				bounds.x -= getLabelWidth();
				bounds.width += getLabelWidth();

				bounds.y += getLabelHeight();
				bounds.height -= getLabelHeight();
				break;
			default:
				// Only LEFT and TOP are accepted, matching getPositionOptions.
				throw new RuntimeException("Invalid label position: " + position + ".  Position must be either cUp or cLeft.");
		}
		set(this, IHasLabel.cLabelPositionProperty, position, true);
		setObjectBounds(bounds);
	}

	@Override
	public boolean canSetLabelPosition()
	{	return canLayout();
	}

	@Override
	@SuppressWarnings("deprecation")
	public Position getLabelPosition()
	{	return get(IHasLabel.cLabelPositionProperty, Position.LEFT);
	}

	@Override
	public boolean allowGradientFill()
	{
		return true;
	}

	@Override
	public Set<XProperty<?, ?>> getSilentProperties()
	{
		Set<XProperty<?, ?>> silentProperties = CollectionUtilities.createHashSet();
		// The label dimension that does not apply to the current side is silenced; while the label
		// is selected, the cell-only number, conditional and background formats are silenced too.
		silentProperties.add(getLabelPosition() == Position.LEFT ? QCellWidget.labelHeight : QCellWidget.labelWidth);
		if (labelSelected)
		{
			silentProperties.add(IHasNumberFormat.numberFormat);
			silentProperties.add(QHasConditionalFormat.conditionalFormat);
			silentProperties.add(IHasBackground.backgroundColor);
		}
		return silentProperties;
	}

	@Override
	public SubxRectangle getCellBoundsWithPadding()
	{
		// Returns the object bounds minus the label strip on its current side.
		SubxRectangle rect = getObjectBounds();
		switch (getLabelPosition())
		{	case TOP:
				rect.y += getLabelHeight();
				rect.height -= getLabelHeight();
				break;
			case LEFT:
				rect.x += getLabelWidth();
				rect.width -= getLabelWidth();
				break;
		}
		return rect;
	}
	
	public List<Position> getPositionOptions()
	{
		// Offers the two sides that setLabelPosition handles.
		return Arrays.asList(new Position[] {Position.LEFT, Position.TOP});
	}
}
