/*
 * Implements the top-level drawing canvas, which holds the canvas objects through its parent class
 * along with view settings (zoom, grid, snapping and alignment flags), the background fill and
 * image, page breaks and bindings. Most setters post a value change whose set callback writes the
 * field, then tell the registered property listeners the old and new values. Layout-related
 * setters first call assertCanLayout, which defers to the current canvas environment. That
 * environment is a permissive NullCanvasEnvironment until setCanvasEnvironment runs, and it
 * supplies document managers, the paste filter and the default background. XML persistence maps
 * each tag to a field, and willReadXML and didReadXML must bracket a read.
 */
package com.dornelix.canvas.core.iapi;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.IHasLocation;
import com.dornelix.canvas.core.api.IInteractionCanvasObject;
import com.dornelix.canvas.core.api.IShapeType;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XCanvasParent;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.snaps.SnapFrom;
import com.dornelix.canvas.core.iapi.clipboard.ClipboardCanvas;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.core.iapi.snaps.ISnapCalculator;
import com.dornelix.canvas.core.internal.PageBreaks;
import com.dornelix.canvas.core.internal.Shape;
import com.dornelix.canvas.core.internal.SoftPageBreak;
import com.dornelix.canvas.core.internal.shape.ShapeTypeRegistry;
import com.dornelix.canvas.core.internal.snaps.GapSnapCalculator;
import com.dornelix.canvas.core.internal.snaps.GridSnapCalculator;
import com.dornelix.canvas.core.internal.snaps.LineSnapCalculator;
import com.dornelix.canvas.core.internal.snaps.PointSnapCalculator;
import com.dornelix.general.core.api.ICanShowPageBreaks;
import com.dornelix.general.core.api.OperationFailedException;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.document.XDocumentManager;
import com.dornelix.general.core.api.find.IFindable;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.change.IntValueChange;
import com.dornelix.general.core.iapi.clipboard.IPasteFilter;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.document.SimpleDocumentManager;
import com.dornelix.general.core.iapi.print.QPageBreak;
import com.dornelix.general.core.iapi.property.IFormat;
import com.dornelix.general.core.iapi.property.IFormatOwner;
import com.dornelix.general.core.iapi.property.XBindingContext;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.value.BackgroundImageSource;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLBooleanReader;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLBooleanWriter;
import com.dornelix.general.core.iapi.xml.XMLDoubleArrayTag;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLPaintTag;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Canvas extends AbstractCanvasParent implements XInternalCanvas, IXMLReadNotify, IHasDeprecatedTags,
		IFormatOwner
{
	/**
	 * Written by setHasShadow and by the XML reader; changes are announced through
	 * canvasShadowChanged rather than a property event.
	 */
	protected boolean shadow;

	/**
	 * Display scale, 1.0 after construction; setZoom clears caches whenever it changes.
	 */
	private double zoom;
	/**
	 * The snap flags start false and are persisted together, with the alignment flags, as one
	 * positional boolean list under the snaps tag.
	 */
	private boolean pointSnap;
	private boolean specialSnap;
	private boolean gridSnap;
	private boolean gapSnap;
	private boolean lineSnap;
	private boolean gridVisible = false;
	private boolean pageBreaksVisible = false;
	/**
	 * Both alignment flags default to true and occupy positions 5 and 6 of the persisted snaps
	 * list.
	 */
	private boolean hAlignment = true;
	private boolean vAlignment = true;

	/**
	 * Grid spacing, 25 after construction; it is a bindable property.
	 */
	private int gridSize;

	/**
	 * The canvas's own fill, used by getEffectiveFill only while the default background is
	 * switched off.
	 */
	private SubxPaint backgroundPaint;
	/**
	 * The canvas's own background image; getInterface exposes it, and setCanvasEnvironment
	 * attaches propertyListener to whichever source is current at that time.
	 */
	private BackgroundImageSource backgroundImageSource;
	/**
	 * One break set per direction, each owned by this canvas; clone gives the copy its own break
	 * sets re-owned by the clone.
	 */
	private PageBreaks hPageBreaks = new PageBreaks(this, QPageBreak.Type.Horizontal);
	private PageBreaks vPageBreaks = new PageBreaks(this, QPageBreak.Type.Vertical);
	/**
	 * Binding context persisted under the bindings tag and cloned through the clone context.
	 */
	private XBindingContext bindings = XBindingContext.cFactory.create();
	/**
	 * Filled by the constructor in the order point, grid, gap, line; getSnapCalculators returns
	 * this live list, and a clone gets a new list holding the same calculators.
	 */
	private transient List<ISnapCalculator> iSnapCalculators = new java.util.ArrayList<ISnapCalculator>();
	/**
	 * Never null after construction or cloning, because both install a NullCanvasEnvironment.
	 */
	private transient XCanvasEnvironment canvasEnvironment;
	/**
	 * Turns background-image and image-type changes on backgroundImageSource into
	 * effectiveBackgroundImage events on this canvas.
	 */
	private IListener propertyListener;
	/**
	 * Forwards changes from the environment's default background manager, but only while this
	 * canvas uses the default background.
	 */
	private IListener defaultBackgroundListener;

	/**
	 * Fallback environment: it allows interaction and layout, never treats another environment as
	 * foreign and supplies no paste filter, so filter keeps every pasted object.
	 */
	private class NullCanvasEnvironment implements XCanvasEnvironment
	{
		public XDocumentManager createDocumentManager()
		{
			return new SimpleDocumentManager();
		}

		public IPasteFilter<XCanvasObject> getPasteFilter()
		{
			return null;
		}

		public boolean isForeignEnvironment(XCanvasEnvironment environment)
		{
			return false;
		}

		public boolean canInteract(IInteractionCanvasObject model)
		{
			return true;
		}

		public boolean canLayout()
		{
			return true;
		}

		public void assertCanLayout()
		{
		}

		/**
		 * A new manager is built on each call, and it keeps no listeners, so registering
		 * defaultBackgroundListener with it has no effect; its defaults are white and an empty
		 * image source.
		 */
		public IDefaultCanvasBackgroundManager getDefaultCanvasBackgroundManager()
		{
			return new IDefaultCanvasBackgroundManager()
			{
				public boolean addListener(IListener listener)
				{
					return false;
				}

				public boolean removeListener(IListener listener)
				{
					return false;
				}

				public SubxPaint getDefaultFill()
				{
					return SubxColor.WHITE;
				}

				public BackgroundImageSource getDefaultImage()
				{
					return new BackgroundImageSource();
				}
			};
		}
	}

	/**
	 * createListeners must run here because setCanvasEnvironment and clone rely on both listener
	 * fields being set; the image source is attached to propertyListener only later, in
	 * setCanvasEnvironment.
	 */
	public Canvas()
	{
		gridSize = 25;
		zoom = 1.000;
		backgroundPaint = SubxColor.WHITE;
		iSnapCalculators.add(new PointSnapCalculator());
		iSnapCalculators.add(new GridSnapCalculator());
		iSnapCalculators.add(new GapSnapCalculator());
		iSnapCalculators.add(new LineSnapCalculator());
		canvasEnvironment = new Canvas.NullCanvasEnvironment();
		createListeners();
		backgroundImageSource = new BackgroundImageSource(null, IHasBackgroundImage.ImageType.UpperLeft);
	}

	/**
	 * The canvas is the root, so location, rotation and scale cannot be set, and the matching
	 * setters and applyParent methods do nothing.
	 */
	public boolean canSetLocation()
	{
		return false;
	}

	public void setLocation(SubxPoint loc)
	{
	}

	public void setLocation(SubxPoint loc, boolean ignoreConstraints)
	{
	}

	public List<IHandle> getIntrinsicHandles()
	{
		return Collections.<IHandle> emptyList();
	}

	public void canvasObjectWillAdd(XInternalCanvasObject object)
	{
		for (XCanvas.Listener listener : getListenerArray(XCanvas.Listener.class))
		{
			listener.canvasObjectWillAdd(this, object);
		}
	}

	/**
	 * Text objects that have text, and all groups, get a document manager from the environment
	 * before listeners are told, so listeners see objects that are already wired.
	 */
	public void canvasObjectDidAdd(XInternalCanvasObject object)
	{
		if (object instanceof XInternalTextObject && ((XInternalTextObject) object).getText() != null)
		{
			((XInternalTextObject) object).setDocumentManager(createDocumentManager());
		}

		if (object instanceof XInternalGroup)
		{
			((XInternalGroup) object).setDocumentManager(createDocumentManager());
		}

		for (XCanvas.Listener listener : getListenerArray(XCanvas.Listener.class))
		{
			listener.canvasObjectDidAdd(this, object);
		}
	}

	public void canvasObjectWillRemove(XInternalCanvasObject object)
	{
		for (XCanvas.Listener listener : getListenerArray(XCanvas.Listener.class))
		{
			listener.canvasObjectWillRemove(this, object);
		}
	}

	public void canvasObjectDidRemove(XInternalCanvasObject object)
	{
		for (XCanvas.Listener listener : getListenerArray(XCanvas.Listener.class))
		{
			listener.canvasObjectDidRemove(this, object);
		}
	}

	public Canvas getCanvas()
	{
		return this;
	}

	public int getGridSize()
	{
		return gridSize;
	}

	public SubxPaint getBackgroundColor()
	{
		return backgroundPaint;
	}

	public boolean isGridVisible()
	{
		return gridVisible;
	}

	public boolean isShowingPageBreaks()
	{
		return pageBreaksVisible;
	}

	public boolean canSetRotation()
	{
		return false;
	}

	public boolean canSetGridSize()
	{
		return canLayout();
	}

	/**
	 * assertCanLayout may refuse before anything changes; the new size is posted as an undoable
	 * change and then announced with the old and new values.
	 */
	public void setGridSize(final int pixels)
	{
		assertCanLayout();
		final int oldValue = getGridSize();
		new IntValueChange(oldValue, pixels)
		{
			protected void set(int value)
			{
				gridSize = value;
			}
		}.post();

		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
		{
			listener.propertyDidChange(this, XInternalCanvas.gridSize, oldValue, pixels);
		}
	}

	/**
	 * Does nothing when canSetBackgroundColor is false. The old effective fill is captured before
	 * the change so that two events can fire: one for backgroundColor and one for effectiveFill.
	 * With the default background off, the new effective fill equals the given paint.
	 */
	public void setBackgroundColor(final SubxPaint paint)
	{
		if (canSetBackgroundColor())
		{
			SubxPaint oldEffectiveFill = getEffectiveFill();
			final SubxPaint oldValue = getBackgroundColor();
			new ValueChange<SubxPaint>(oldValue, paint)
			{
				@Override
				protected void set(SubxPaint value)
				{
					backgroundPaint = value;
				}
			}.post();

			for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
			{
				listener.propertyDidChange(this, XInternalCanvas.backgroundColor, oldValue, paint);
			}

			for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
			{
				listener.propertyDidChange(this, effectiveFill, oldEffectiveFill, getEffectiveFill());
			}
		}
	}

	/**
	 * Own colours can only be changed while the default background is off and the environment
	 * allows layout; canSetFormat applies the same rule.
	 */
	public boolean canSetBackgroundColor()
	{
		if (isUseDefaultBackground())
		{
			return false;
		}

		return canLayout();
	}

	public boolean canSetGridVisible()
	{
		return canLayout();
	}

	/**
	 * Same pattern as setGridSize: the layout check, the posted change, then the property event.
	 */
	public void setGridVisible(boolean visible)
	{
		assertCanLayout();
		final boolean oldValue = gridVisible;
		new BooleanValueChange(gridVisible, visible)
		{
			@Override
			public void set(boolean value)
			{
				gridVisible = value;
			}
		}.post();

		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
		{
			listener.propertyDidChange(this, XInternalCanvas.gridVisible, oldValue, visible);
		}
	}

	public boolean canSetShowingPageBreaks()
	{
		return true;
	}

	/**
	 * The hard page breaks are the ones the user placed.
	 */
	public boolean canResetAllPageBreaks()
	{
		// True when either direction holds at least one hard break.
		return !hPageBreaks.getHardBreaks().isEmpty() || !vPageBreaks.getHardBreaks().isEmpty();
	}

	/**
	 * Each hard break goes through removePageBreak, so listeners get one canvasPageBreaksChanged
	 * per removed break.
	 */
	public void resetAllPageBreaks()
	{
		for (Double location : hPageBreaks.getHardBreaks())
			removePageBreak(location, QPageBreak.Type.Horizontal);
		for (Double location : vPageBreaks.getHardBreaks())
			removePageBreak(location, QPageBreak.Type.Vertical);
	}

	/**
	 * Unlike the grid setters, this has no layout check, which matches canSetShowingPageBreaks
	 * always returning true.
	 */
	public void setShowingPageBreaks(boolean visible)
	{
		final boolean oldValue = pageBreaksVisible;

		new BooleanValueChange(oldValue, visible)
		{
			@Override
			public void set(boolean value)
			{
				pageBreaksVisible = value;
			}
		}.post();

		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
		{
			listener.propertyDidChange(this, ICanShowPageBreaks.showingPageBreaks, oldValue, visible);
		}
	}

	/**
	 * The parameter hides the field, so the old value is read from this.zoom first. Caches are
	 * cleared after the change and before listeners run, so anything they query reflects the new
	 * scale.
	 */
	public void setZoom(final double zoom)
	{
		final double oldZoom = this.zoom;
		new ValueChange<Double>(getZoom(), zoom)
		{
			@Override
			protected void set(Double value)
			{
				Canvas.this.zoom = value.doubleValue();
			}
		}.post();

		clearCaches();

		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
		{
			listener.propertyDidChange(this, XInternalCanvas.zoom, oldZoom, zoom);
		}
	}

	public double getZoom()
	{
		return zoom;
	}

	public void objectBoundsDidChange(XCanvasObject object)
	{
		for (XCanvas.Listener listener : getListenerArray(XCanvas.Listener.class))
		{
			listener.canvasObjectDidMove(this, object);
		}
	}

	public void objectBoundsWillChange(XCanvasObject object)
	{
		for (XCanvas.Listener listener : getListenerArray(XCanvas.Listener.class))
		{
			listener.canvasObjectWillMove(this, object);
		}
	}

	/**
	 * Tells canvas-level internal listeners that a property of one of its objects changed.
	 */
	public void notifyPropertyChanged(XCanvasObject object)
	{
		for (XInternalCanvas.Listener listener : getListenerArray(XInternalCanvas.Listener.class))
		{
			listener.canvasObjectPropertyChanged(this, object);
		}
	}

	public XInternalCanvasObject findMember(SubxPoint point)
	{
		return findOtherMember(point, null);
	}

	/**
	 * Walks the objects in list order and maps the canvas point into each element's own
	 * coordinates before the containment test; the first hit wins, the skip object is matched with
	 * equals, and null means nothing is under the point.
	 */
	public XInternalCanvasObject findOtherMember(SubxPoint point, XCanvasObject skip)
	{
		for (XInternalCanvasObject element : objects)
		{
			if (skip != null && element.equals(skip))
			{
				continue;
			}

			SubxPoint target = new SubxPoint();
			element.getFromCanvasTransform().transform(point, target);
			if (element.objectContains(target))
			{
				return element;
			}
		}

		return null;
	}

	public void applyParentRotation(Angle theta)
	{
	}

	public void applyParentScale(double scaleX, double scaleY)
	{
	}

	public void applyParentTranslation(double dx, double dy)
	{
	}

	public boolean canApplyScale(double scaleX, double scaleY)
	{
		return false;
	}

	/**
	 * Scans from the start of the object list: meeting obj1 first returns false, and meeting obj2
	 * first returns true.
	 */
	public boolean isBelow(XCanvasObject obj1, XCanvasObject obj2)
	{
		for (XCanvasObject object : objects)
		{
			if (object.equals(obj1))
			{
				return false;
			}

			if (object.equals(obj2))
			{
				return true;
			}
		}

		return true;
	}

	/**
	 * Accumulates the canvas bounds of each top-level object into one rectangle, starting from a
	 * default SubxRectangle.
	 */
	public SubxRectangle getMinimumBoundingRect()
	{
		SubxRectangle rect = new SubxRectangle();

		for (XCanvasObject object : objects)
		{
			rect.add(object.getCanvasBounds());
		}

		return rect;
	}

	public boolean canSetHasShadow()
	{
		return canLayout();
	}

	public boolean hasShadow()
	{
		return shadow;
	}

	/**
	 * The change goes to canvas listeners through canvasShadowChanged and not through the property
	 * listeners.
	 */
	public void setHasShadow(boolean flag)
	{
		assertCanLayout();
		new BooleanValueChange(shadow, flag)
		{
			@Override
			protected void set(boolean value)
			{
				shadow = value;
			}
		}.post();
		for (XInternalCanvas.Listener listener : getListenerArray(XInternalCanvas.Listener.class))
		{
			listener.canvasShadowChanged(this);
		}
	}

	/**
	 * All cloning happens inside a clone-context begin and end, with end in a finally block so the
	 * context closes even if cloning fails. The listeners are rebuilt because the anonymous ones
	 * are bound to the original canvas. The clone starts with a NullCanvasEnvironment and is
	 * activated only once every field is set.
	 */
	public Canvas clone()
	{
		XCloneContext.cInstance.begin();
		try
		{
			String name = getName();

			// The name is read before cloning and written back to _name directly, so no naming
			// logic runs on the copy.
			Canvas clone = (Canvas) XCloneContext.cInstance.clone(this, (Canvas) super.clone());
			clone._name = name;
			clone.canvasEnvironment = new NullCanvasEnvironment();
			clone.vPageBreaks = vPageBreaks.clone();
			clone.vPageBreaks.setOwner(clone);
			clone.hPageBreaks = hPageBreaks.clone();
			clone.hPageBreaks.setOwner(clone);
			clone.iSnapCalculators = CollectionUtilities.createArrayList(iSnapCalculators);
			clone.bindings = (XBindingContext) XCloneContext.cInstance.clone(bindings);
			clone.backgroundImageSource = backgroundImageSource.clone();
			clone.createListeners();
			clone.activate();

			return clone;
		}
		finally
		{
			XCloneContext.cInstance.end();
		}
	}

	public String getType()
	{
		return Messages.getString("Canvas_TypeName");
	}

	/**
	 * Both arrays must have the same length of at least two, otherwise
	 * ArrayIndexOutOfBoundsException is thrown. For example, x={0,10} and y={0,5} give a line
	 * through (0,0) and (10,5). The points are added before the line is parented to this canvas.
	 */
	public XCanvasObject createLine(int[] x, int[] y)
	{
		if (x.length != y.length || x.length <= 1)
		{
			throw new java.lang.ArrayIndexOutOfBoundsException("Must have same # x and y points and must be > 1");
		}

		XInternalLine line = XInternalLine.cFactory.create();

		for (int i = 0; i < x.length; i++)
		{
			line.addCoordinatePoint(new SubxPoint(x[i], y[i]));
		}

		line.setParent(this);

		return line;
	}

	/**
	 * Looks the type up by name and returns null for an unknown name. Size is set before parenting
	 * and location after it.
	 */
	public XCanvasObject createShape(String shapeType, int x, int y, int width, int height)
	{
		IShapeType type = ShapeTypeRegistry.instance().getShapeType(shapeType);

		if (type == null)
		{
			return null;
		}

		Shape shape = (Shape) XShape.cFactory.create();
		shape.setShapeType(type);
		shape.setObjectSize(new SubxDimension(width, height));
		shape.setParent(this);
		shape.setLocation(new SubxPoint(x, y));

		return shape;
	}

	public XDocumentManager createDocumentManager()
	{
		return canvasEnvironment.createDocumentManager();
	}

	/**
	 * Builds the two listener objects; they must exist before setCanvasEnvironment or clone
	 * registers them.
	 */
	private void createListeners()
	{
		propertyListener = new IPropertyObject.Mutable.ListenerAdapter()
		{
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
					XProperty<? super T, V> property, V oldValue, V newValue)
			{
				// The old value here is just an image, so it is wrapped with the current image
				// type to give listeners an old effective image comparable to the new one.
				if (property == IHasBackgroundImage.backgroundImage)
				{
					for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
					{
						listener.propertyDidChange(Canvas.this, effectiveBackgroundImage, new BackgroundImageSource(
								(SubxImage) oldValue, ((IHasBackgroundImage.Single) object).getImageType()),
								getEffectiveBackgroundImage());
					}
				}
				else if (property == IHasBackgroundImage.imageType)
				{
					for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
					{
						listener.propertyDidChange(Canvas.this, effectiveBackgroundImage, new BackgroundImageSource(
								((IHasBackgroundImage.Single) object).getBackgroundImage(),
								(IHasBackgroundImage.ImageType) oldValue), getEffectiveBackgroundImage());
					}
				}

				// Called for every property change on the image source, including ones not handled
				// above.
				notifyPropertyChanged();
			}
		};

		defaultBackgroundListener = new IPropertyObject.Mutable.ListenerAdapter()
		{
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
					XProperty<? super T, V> property, V oldValue, V newValue)
			{
				// While the canvas uses its own background, default-background changes do not
				// affect the effective values, so nothing is forwarded.
				if (isUseDefaultBackground())
				{
					if (property == IDefaultCanvasBackgroundManager.cDefaultCanvasBackgroundImage)
					{
						for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
						{
							listener.propertyDidChange(Canvas.this, effectiveBackgroundImage,
									(IHasBackgroundImage.Single) oldValue, (IHasBackgroundImage.Single) newValue);
						}
					}
					else if (property == IDefaultCanvasBackgroundManager.cDefaultCanvasFill)
					{
						for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
						{
							listener.propertyDidChange(Canvas.this, effectiveFill, (SubxPaint) oldValue,
									(SubxPaint) newValue);
						}
					}

					notifyPropertyChanged();
				}
			}
		};
	}

	/**
	 * The set callback also runs on undo and redo. It first removes the listeners from the image
	 * source and from the old environment's manager, then installs the new environment and
	 * registers them again, so neither ends up registered twice. After that the canvas is named if
	 * it has no name, and every text object and group is rewired to the new environment's document
	 * managers.
	 */
	public void setCanvasEnvironment(final XCanvasEnvironment environment)
	{
		new ValueChange<XCanvasEnvironment>(canvasEnvironment, environment)
		{
			@Override
			protected void set(XCanvasEnvironment value)
			{
				backgroundImageSource.removeListener(propertyListener);
				if (canvasEnvironment != null)
					canvasEnvironment.getDefaultCanvasBackgroundManager().removeListener(defaultBackgroundListener);
				canvasEnvironment = value;
				backgroundImageSource.setOwner(Canvas.this);
				backgroundImageSource.addListener(propertyListener);
				canvasEnvironment.getDefaultCanvasBackgroundManager().addListener(defaultBackgroundListener);
			}
		}.post();

		// Naming is done through performInsecurely, and the name is built by getNextUniqueName
		// from the canvas type name.
		CurrentSession.performInsecurely(new VoidOperation()
		{
			public void execute()
			{
				if (getName() == null)
				{
					setName(getNextUniqueName(getType()));
				}
			}
		});

		wireTextObjects(this);
	}

	/**
	 * Recurses depth first through nested parents. Unlike canvasObjectDidAdd, it gives text
	 * objects a manager without checking that they have text.
	 */
	private void wireTextObjects(XCanvasParent parent)
	{
		for (XCanvasObject object : parent.getCanvasObjects())
		{
			if (object instanceof XInternalTextObject)
			{
				((XInternalTextObject) object).setDocumentManager(createDocumentManager());
			}
			else if (object instanceof XCanvasParent)
			{
				if (object instanceof XInternalGroup)
				{
					((XInternalGroup) object).setDocumentManager(createDocumentManager());
				}

				wireTextObjects((XCanvasParent) object);
			}
		}
	}

	public XCanvasEnvironment getCanvasEnvironment()
	{
		return canvasEnvironment;
	}

	public boolean isHorizontalAlignmentOn()
	{
		return hAlignment;
	}

	public boolean isVerticalAlignmentOn()
	{
		return vAlignment;
	}

	/**
	 * Alignment setters have no layout check; each posts its change and reports the property.
	 */
	public void setHorizontalAlignmentOn(boolean flag)
	{
		final boolean oldValue = hAlignment;
		new BooleanValueChange(oldValue, flag)
		{
			@Override
			protected void set(boolean value)
			{
				hAlignment = value;
			}
		}.post();

		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
		{
			listener.propertyDidChange(this, horizontalAlignmentOn, oldValue, flag);
		}
	}

	public void setVerticalAlignmentOn(boolean flag)
	{
		final boolean oldValue = vAlignment;
		new BooleanValueChange(oldValue, flag)
		{
			@Override
			protected void set(boolean value)
			{
				vAlignment = value;
			}
		}.post();

		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
		{
			listener.propertyDidChange(this, verticalAlignmentOn, oldValue, flag);
		}
	}

	/**
	 * Starts from a 1x1 rectangle at the origin, so the result always covers that square, and adds
	 * the parent bounds of each visible top-level object; hidden objects are ignored.
	 */
	public SubxRectangle getObjectBounds()
	{
		SubxRectangle bounds = new SubxRectangle(0, 0, 1, 1);

		for (XCanvasObject object : getCanvasObjects())
		{
			if (object.isVisible())
			{
				if (bounds == null)
				{
					bounds = object.getParentBounds();
				}
				else
				{
					bounds.add(object.getParentBounds());
				}
			}
		}

		return bounds;
	}

	public List<ISnapCalculator> getSnapCalculators()
	{
		return iSnapCalculators;
	}

	/**
	 * The canvas adds no snap points of its own and hands the caller's list back unchanged.
	 */
	public List<SnapFrom> getSnapPoints(SubxRectangle newBounds, SubxPoint newLocation, List<SnapFrom> list)
	{
		return list;
	}

	public IFindable getFindVisitor(String tag)
	{
		return new CanvasFindVisitor(this, tag);
	}

	/**
	 * All snap setters share one shape: capture the old flag, post an undoable change, then report
	 * the property. None of them checks layout permission.
	 */
	public void setPointSnapOn(boolean point)
	{
		final boolean oldValue = pointSnap;
		new BooleanValueChange(oldValue, point)
		{
			@Override
			protected void set(boolean value)
			{
				pointSnap = value;
			}
		}.post();

		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
		{
			listener.propertyDidChange(this, XInternalCanvas.pointSnapOn, oldValue, point);
		}
	}

	public void setSpecialSnapOn(boolean special)
	{
		final boolean oldValue = specialSnap;
		new BooleanValueChange(oldValue, special)
		{
			@Override
			protected void set(boolean value)
			{
				specialSnap = value;
			}
		}.post();

		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
		{
			listener.propertyDidChange(this, XInternalCanvas.specialSnapOn, oldValue, special);
		}
	}

	public void setGridSnapOn(boolean grid)
	{
		final boolean oldValue = gridSnap;
		new BooleanValueChange(oldValue, grid)
		{
			@Override
			protected void set(boolean value)
			{
				gridSnap = value;
			}
		}.post();

		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
		{
			listener.propertyDidChange(this, XInternalCanvas.gridSnapOn, oldValue, grid);
		}
	}

	public void setGapSnapOn(boolean gap)
	{
		final boolean oldValue = gapSnap;
		new BooleanValueChange(oldValue, gap)
		{
			@Override
			protected void set(boolean value)
			{
				gapSnap = value;
			}
		}.post();

		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
		{
			listener.propertyDidChange(this, XInternalCanvas.gapSnapOn, oldValue, gap);
		}
	}

	public void setLineSnapOn(boolean line)
	{
		final boolean oldValue = lineSnap;
		new BooleanValueChange(oldValue, line)
		{
			@Override
			protected void set(boolean value)
			{
				lineSnap = value;
			}
		}.post();

		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
		{
			listener.propertyDidChange(this, XInternalCanvas.lineSnapOn, oldValue, line);
		}
	}

	public boolean isPointSnapOn()
	{
		return pointSnap;
	}

	public boolean isSpecialSnapOn()
	{
		return specialSnap;
	}

	public boolean isGridSnapOn()
	{
		return gridSnap;
	}

	public boolean isLineSnapOn()
	{
		return lineSnap;
	}

	public boolean isGapSnapOn()
	{
		return gapSnap;
	}

	/**
	 * Tags are compared by identity in the get and set methods, so each must stay a single static
	 * instance.
	 */
	private static final XMLTag cZoomTag = new XMLDoubleTag("scale");
	private static final XMLTag cShadowTag = new XMLBooleanTag("shadow");
	/**
	 * Persists the seven snap and alignment flags as a list, each item written under the item name
	 * flag.
	 */
	private static final XMLTag cSnapConfigurationTag = new XMLObjectArrayTag("snaps", new XMLBooleanReader(),
			new XMLBooleanWriter(null), "flag");
	private static final XMLTag cGridSizeTag = new XMLIntegerTag("grid-size");
	private static final XMLTag cGridVisibleTag = new XMLBooleanTag("show-grid", false);
	private static final XMLTag cBackgroundColorTag = new XMLPaintTag("backgroundColor", false);
	private static final XMLTag cPageBreaksVisibleTag = new XMLBooleanTag("pageBreaksVisible", false);
	private static final XMLTag cBindingsTag = XBindingContext.cFactory.createXMLTag("bindings");
	private static final XMLTag cHorizontalPageBreaksTag = new XMLDoubleArrayTag("horizontalPageBreaks", false);
	private static final XMLTag cVerticalPageBreaksTag = new XMLDoubleArrayTag("verticalPageBreaks", false);
	private static final XMLTag cImageSourceTag = XMLObjectTag.createObjectTag("background-image-source",
			BackgroundImageSource.class);

	/**
	 * Extends the parent's tag list; the order of additions is the order the tags are listed.
	 */
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> list = super.getXMLTags();
		list.add(cZoomTag);
		list.add(cShadowTag);
		list.add(cSnapConfigurationTag);
		list.add(cGridSizeTag);
		list.add(cGridVisibleTag);
		list.add(cBackgroundColorTag);
		list.add(cBindingsTag);
		list.add(cPageBreaksVisibleTag);
		list.add(cHorizontalPageBreaksTag);
		list.add(cVerticalPageBreaksTag);
		list.add(cImageSourceTag);

		return list;
	}

	/**
	 * Returns the persisted value for each tag of this class and passes unknown tags to the parent
	 * class.
	 */
	public Object getXMLTagValue(XMLTag tag)
	{
		if (tag == cZoomTag)
		{
			return zoom;
		}
		else if (tag == cShadowTag)
		{
			return shadow;
		}
		else if (tag == cSnapConfigurationTag)
		{
			return Arrays.asList(new Boolean[]
			{ pointSnap, specialSnap, gridSnap, gapSnap, lineSnap, hAlignment, vAlignment, });
		}
		else if (tag == cGridSizeTag)
		{
			return gridSize;
		}
		else if (tag == cGridVisibleTag)
		{
			return gridVisible;
		}
		else if (tag == cBackgroundColorTag)
		{
			return backgroundPaint;
		}
		else if (tag == cPageBreaksVisibleTag)
		{
			return pageBreaksVisible;
		}
		else if (tag == cBindingsTag)
		{
			return bindings;
		}
		else if (tag == cHorizontalPageBreaksTag)
		{
			// Only hard breaks are saved. They are copied into a double array, so hard breaks at
			// 200.0 and 450.0 give {200.0, 450.0}; with no hard breaks, null is returned.
			if (hPageBreaks.getHardBreaks().size() > 0)
			{
				List<Double> breaks = hPageBreaks.getHardBreaks();
				double[] d = new double[breaks.size()];
				for (int ct = 0; ct < breaks.size(); ct++)
				{
					d[ct] = breaks.get(ct).doubleValue();
				}
				return d;
			}

			return null;
		}
		else if (tag == cVerticalPageBreaksTag)
		{
			if (vPageBreaks.getHardBreaks().size() > 0)
			{
				List<Double> breaks = vPageBreaks.getHardBreaks();
				double[] d = new double[breaks.size()];
				for (int ct = 0; ct < breaks.size(); ct++)
				{
					d[ct] = breaks.get(ct).doubleValue();
				}
				return d;
			}

			return null;
		}
		else if (tag == cImageSourceTag)
		{
			return backgroundImageSource;
		}
		else
		{
			return super.getXMLTagValue(tag);
		}
	}

	/**
	 * Fields are written directly, bypassing value changes and listeners, so loading a document
	 * neither records undo steps nor fires property events.
	 */
	@SuppressWarnings("unchecked")
	public void setXMLTagValue(XMLTag tag, Object value)
	{
		if (tag == cZoomTag)
		{
			// Casting through Number lets any numeric type stored for the zoom be accepted.
			zoom = ((Number) value).doubleValue();
		}
		else if (tag == cShadowTag)
		{
			shadow = ((Boolean) value).booleanValue();
		}
		else if (tag == cSnapConfigurationTag)
		{
			// The list is positional, and the order must match the array written in
			// getXMLTagValue: point, special, grid, gap, line, horizontal alignment, vertical
			// alignment.
			List<Boolean> values = (List<Boolean>) value;
			pointSnap = values.get(0).booleanValue();
			specialSnap = values.get(1).booleanValue();
			gridSnap = values.get(2).booleanValue();
			gapSnap = values.get(3).booleanValue();
			lineSnap = values.get(4).booleanValue();
			hAlignment = values.get(5).booleanValue();
			vAlignment = values.get(6).booleanValue();
		}
		else if (tag == cGridSizeTag)
		{
			gridSize = ((Integer) value).intValue();
		}
		else if (tag == cGridVisibleTag)
		{
			gridVisible = ((Boolean) value).booleanValue();
		}
		else if (tag == cBackgroundColorTag)
		{
			backgroundPaint = (SubxPaint) value;
		}
		else if (tag == cPageBreaksVisibleTag)
		{
			pageBreaksVisible = ((Boolean) value).booleanValue();
		}
		else if (tag == cBindingsTag)
		{
			bindings = (XBindingContext) value;
		}
		else if (tag == cHorizontalPageBreaksTag)
		{
			// A null array means no hard breaks were saved; each stored location is added again
			// through addPageBreak.
			double[] d = (double[]) value;
			if (d != null)
			{
				for (int ct = 0; ct < d.length; ct++)
				{
					hPageBreaks.addPageBreak(d[ct]);
				}
			}
		}
		else if (tag == cVerticalPageBreaksTag)
		{
			double[] d = (double[]) value;
			if (d != null)
			{
				for (int ct = 0; ct < d.length; ct++)
				{
					vPageBreaks.addPageBreak(d[ct]);
				}
			}
		}
		else if (tag == cImageSourceTag)
		{
			// Only the reference is replaced; propertyListener is attached to the current source
			// when setCanvasEnvironment runs.
			backgroundImageSource = (BackgroundImageSource) value;
		}
		else
		{
			super.setXMLTagValue(tag, value);
		}
	}

	/**
	 * Pops exactly what willReadXML pushed, so the two must always be called in pairs around a
	 * read.
	 */
	public void didReadXML()
	{
		com.dornelix.general.core.api.xml.XMLContext.getCurrentContext().pop("com.dornelix.draw.core.Canvas"); //$NON-NLS-1$
		XMLInternalContext.getCurrentContext().popMissingClassHandler();
	}

	/**
	 * Registers this canvas in the current XML context under a fixed key and installs a handler
	 * for missing classes for the duration of the read.
	 */
	public void willReadXML()
	{
		com.dornelix.general.core.api.xml.XMLContext.getCurrentContext().push("com.dornelix.draw.core.Canvas", this); //$NON-NLS-1$
		XMLInternalContext.getCurrentContext().pushMissingClassHandler(new CanvasDOMObject.Handler());
	}

	private static final XMLTag cCanvasSnapToGridTag = new XMLBooleanTag("snap-grid").deprecate();
	private static final XMLTag cCanvasMembersTag = XMLObjectArrayTag.createOpaqueObjectArrayTag("objects", "item",
			true).deprecate();

	/**
	 * The snap-grid tag is recognised for any version, the objects tag only when the context's tag
	 * version is below 3000; any other name gives null.
	 */
	public XMLTag findDeprecatedTag(String name)
	{
		int version = XMLContext.getCurrentContext().getTagVersion();

		if (cCanvasSnapToGridTag.getName().equals(name))
		{
			return cCanvasSnapToGridTag;
		}
		else if ((version < 3000) && cCanvasMembersTag.getName().equals(name))
		{
			return cCanvasMembersTag;
		}

		return null;
	}

	/**
	 * Applies the value of a deprecated tag directly and always returns null. For the old object
	 * list, the object list is replaced by a new ChangeList sized to the entries, and each entry,
	 * resolved first if it is an adapter, is parented to this canvas.
	 */
	@SuppressWarnings("unchecked")
	public String resolveNameForTag(XMLTag deprecatedTag, Object value)
	{
		if (deprecatedTag == cCanvasSnapToGridTag)
		{
			gridSnap = ((Boolean) value).booleanValue();
			return null;
		}
		else if (deprecatedTag == cCanvasMembersTag)
		{
			@SuppressWarnings("rawtypes")
			List list = (List) ObjectUtilities.cast(value);
			objects = ChangeList.create(list.size());

			for (Object object : list)
			{
				if (object instanceof IXMLableAdapter)
				{
					((XInternalCanvasObject) ((IXMLableAdapter) object).resolveObject()).setParent(this);
				}
				else
				{
					((XInternalCanvasObject) object).setParent(this);
				}
			}

			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Takes the objects from the clipboard, marking whether their source environment is foreign,
	 * filters them and fails if none remain. Without a location, the objects are shifted by
	 * (10,10). With one, the smallest x and y among the objects' locations are moved onto it:
	 * objects at (30,40) and (50,20) pasted at (100,100) give an upper left of (30,20) and an
	 * offset of (70,80).
	 */
	public List<XCanvasObject> pasteCanvasObjects(ClipboardCanvas clipboardCanvas, XCanvasParent parent,
			SubxPoint location)
	{

		List<XCanvasObject> objects = clipboardCanvas.getObjects(this, isForeignCanvas(clipboardCanvas.getSource()));
		filter(objects);

		if (objects.size() == 0)
			throw new OperationFailedException(Messages.getString("Canvas_NoPasteMsg"));

		setNamesForPaste(this, CollectionUtilities.filterAndCast(objects, XInternalCanvasParent.class), objects);

		SubxPoint offset = new SubxPoint(10, 10);

		if (location != null)
		{
			SubxPoint upperLeft = new SubxPoint(Double.MAX_VALUE, Double.MAX_VALUE);
			for (XCanvasObject object : objects)
			{
				IHasLocation locatable = object.getInterface(IHasLocation.class);
				if (locatable != null)
				{
					upperLeft.x = Math.min(locatable.getLocation().x, upperLeft.x);
					upperLeft.y = Math.min(locatable.getLocation().y, upperLeft.y);
				}
			}

			// If no object has a location, the upper left stays at Double.MAX_VALUE and the
			// default offset of (10,10) is kept.
			if (upperLeft.x < Double.MAX_VALUE)
			{
				offset.x = location.x - upperLeft.x;
				offset.y = location.y - upperLeft.y;
			}
		}

		((AbstractCanvasParent) parent).addCanvasObjects(objects, offset);

		affixBindings(objects);
		return objects;
	}

	public boolean isForeignCanvas(XInternalCanvas source)
	{
		return getCanvasEnvironment().isForeignEnvironment(source.getCanvasEnvironment());
	}

	/**
	 * With no paste filter, every object is kept. Groups are pruned recursively first, and then
	 * dropped if the filter rejects them or they are left empty.
	 */
	protected void filter(List<XCanvasObject> objects)
	{
		IPasteFilter<XCanvasObject> pasteFilter = getCanvasEnvironment().getPasteFilter();
		if (pasteFilter == null)
			return;

		Iterator<XCanvasObject> iterator = objects.iterator();
		while (iterator.hasNext())
		{
			XCanvasObject object = iterator.next();
			if (object instanceof XGroup)
			{
				filterChildren((XGroup) object, pasteFilter);
				if (!pasteFilter.accept(object) || ((XGroup) object).getCanvasObjects().size() == 0)
					iterator.remove();
			}
			else if (!pasteFilter.accept(object))
			{
				iterator.remove();
			}
		}
	}

	/**
	 * Iterates over a copy because setParent(null) detaches children from the group during the
	 * loop. Nested groups left empty are detached, as is every child the filter rejects.
	 */
	protected void filterChildren(XGroup group, IPasteFilter<XCanvasObject> pasteFilter)
	{
		for (XCanvasObject object : CollectionUtilities.createArrayList(group.getCanvasObjects()))
		{
			if (object instanceof XGroup)
			{
				filterChildren((XGroup) object, pasteFilter);
				if (((XGroup) object).getCanvasObjects().isEmpty())
					((XInternalCanvasObject) object).setParent(null);
			}

			if (!pasteFilter.accept(object))
				((XInternalCanvasObject) object).setParent(null);
		}
	}

	public List<QPageBreak> getHorizontalPageBreaks(double printableWidth)
	{
		return hPageBreaks.getPageBreaks(printableWidth);
	}

	public List<QPageBreak> getVerticalPageBreaks(double printableWidth)
	{
		return vPageBreaks.getPageBreaks(printableWidth);
	}

	/**
	 * Listeners are told after every add, remove or move, including a remove or move whose result
	 * is false.
	 */
	public void addPageBreak(double location, QPageBreak.Type type)
	{
		pageBreaks(type).addPageBreak(location);

		for (XInternalCanvas.Listener listener : getListenerArray(XInternalCanvas.Listener.class))
		{
			listener.canvasPageBreaksChanged(this);
		}
	}

	public boolean removePageBreak(double location, QPageBreak.Type type)
	{
		boolean ret = pageBreaks(type).removePageBreak(location);

		for (XInternalCanvas.Listener listener : getListenerArray(XInternalCanvas.Listener.class))
		{
			listener.canvasPageBreaksChanged(this);
		}

		return ret;
	}

	public boolean movePageBreak(double from, double to, QPageBreak.Type type)
	{
		boolean ret = pageBreaks(type).movePageBreak(from, to);

		for (XInternalCanvas.Listener listener : getListenerArray(XInternalCanvas.Listener.class))
		{
			listener.canvasPageBreaksChanged(this);
		}

		return ret;
	}

	/**
	 * Any type other than Horizontal selects the vertical breaks.
	 */
	private PageBreaks pageBreaks(QPageBreak.Type type)
	{
		return type == QPageBreak.Type.Horizontal ? hPageBreaks : vPageBreaks;
	}

	/**
	 * Divides the page size by the scale to get canvas units and prepends a soft break at 0 to
	 * each break list, which therefore must be mutable. It then emits rectangles row by row. If
	 * the horizontal breaks are 250 and 500 and the vertical break is 400, the result is
	 * (0,0,250,400) and (250,0,250,400), with the int casts truncating fractions.
	 */
	public List<Rectangle> getPages(Dimension pageSize, double scale)
	{
		List<QPageBreak> hList = getHorizontalPageBreaks(pageSize.getWidth() / scale);
		List<QPageBreak> vList = getVerticalPageBreaks(pageSize.getHeight() / scale);

		List<Rectangle> ret = new ArrayList<Rectangle>(hList.size() * vList.size());

		hList.add(0, new SoftPageBreak(0, QPageBreak.Type.Horizontal));
		vList.add(0, new SoftPageBreak(0, QPageBreak.Type.Vertical));

		for (int i = 1; i < vList.size(); i++)
		{
			double vLoc = vList.get(i - 1).getLocation();
			double height = vList.get(i).getLocation() - vLoc;

			for (int j = 1; j < hList.size(); j++)
			{
				double hLoc = hList.get(j - 1).getLocation();
				ret.add(new Rectangle((int) hLoc, (int) vLoc, (int) (hList.get(j).getLocation() - hLoc), (int) height));
			}
		}

		return ret;
	}

	public boolean canSetZoom()
	{
		return true;
	}

	/**
	 * Asks the object under the point, in its own coordinates, and falls back to the canvas's own
	 * interfaces when the point is empty.
	 */
	public java.util.Set<Class<?>> getAllInterfaces(SubxPoint location)
	{
		XInternalCanvasObject object = findMember(location);

		if (object == null)
		{
			return getAllInterfaces();
		}
		else
		{
			return object.getAllInterfaces(object.getFromCanvasTransform().transform(location));
		}
	}

	/**
	 * Adds the interfaces of the background image source to those the parent class reports.
	 */
	public java.util.Set<Class<?>> getAllInterfaces()
	{
		Set<Class<?>> set = super.getAllInterfaces();
		set.addAll(AdaptableUtilities.defaultGetAllInterfaces(backgroundImageSource));
		return set;
	}

	/**
	 * Delegates to the object under the point, or to the canvas when no object is there.
	 */
	public <T> T getInterface(Class<T> clazz, SubxPoint location)
	{
		XCanvasObject object = findMember(location);
		if (object == null)
			return getInterface(clazz);

		return object.getInterface(clazz);
	}

	/**
	 * The background image source takes precedence when it is an instance of the requested type;
	 * otherwise the parent class answers.
	 */
	public <T> T getInterface(Class<T> clazz)
	{
		T iface = null;

		if (backgroundImageSource != null && clazz.isAssignableFrom(backgroundImageSource.getClass()))
		{
			iface = clazz.cast(backgroundImageSource);
		}

		if (iface == null)
		{
			iface = super.getInterface(clazz);
		}

		return iface;
	}

	public XBindingContext getBindings()
	{
		return bindings;
	}

	/**
	 * Objects that are not interaction objects can never interact; the others are judged by the
	 * environment.
	 */
	public boolean canInteract(XCanvasObject model)
	{
		return model instanceof IInteractionCanvasObject ?
				getCanvasEnvironment().canInteract((IInteractionCanvasObject) model) : false;
	}

	public boolean canLayout()
	{
		return getCanvasEnvironment().canLayout();
	}

	public void assertCanLayout()
	{
		getCanvasEnvironment().assertCanLayout();
	}

	/**
	 * Only these four properties can be bound; a new set is returned on each call.
	 */
	public Set<XProperty<?, ?>> getBindableProperties()
	{
		Set<XProperty<?, ?>> set = CollectionUtilities.createHashSet();
		set.add(XInternalCanvas.gridVisible);
		set.add(ICanShowPageBreaks.showingPageBreaks);
		set.add(XInternalCanvas.gridSize);
		set.add(XInternalCanvas.backgroundColor);

		return set;
	}

	/**
	 * Grouping and layering events are forwarded with this canvas as the source; the canvasParent
	 * argument is not passed on.
	 */
	public void willGroup(AbstractCanvasParent canvasParent, List<? extends XCanvasObject> groups)
	{
		for (XCanvas.Listener listener : getListenerArray(XCanvas.Listener.class))
		{
			listener.willGroup(this, groups);
		}
	}

	public void didGroup(AbstractCanvasParent canvasParent, XGroup group)
	{
		for (XCanvas.Listener listener : getListenerArray(XCanvas.Listener.class))
		{
			listener.didGroup(this, group);
		}
	}

	public void willUngroup(AbstractCanvasParent canvasParent, XGroup group)
	{
		for (XCanvas.Listener listener : getListenerArray(XCanvas.Listener.class))
		{
			listener.willUngroup(this, group);
		}
	}

	public void didUngroup(AbstractCanvasParent canvasParent, List<? extends XCanvasObject> groups)
	{
		for (XCanvas.Listener listener : getListenerArray(XCanvas.Listener.class))
		{
			listener.didUngroup(this, groups);
		}
	}

	public void canvasObjectLayered(AbstractCanvasParent canvasParent, XCanvasObject object, int oldIndex, int index)
	{
		for (XInternalCanvas.Listener listener : getListenerArray(XInternalCanvas.Listener.class))
		{
			listener.canvasObjectLayered(this, object, oldIndex, index);
		}
	}

	/**
	 * Rejects null and empty names and any name already used by another object returned by
	 * getCanvasObjects; the target is skipped by identity so it may keep its current name.
	 */
	public boolean isLegalObjectName(XCanvasObject target, String name)
	{
		if (name == null || name.length() == 0)
		{
			return false;
		}

		for (XCanvasObject object : getCanvasObjects())
		{
			if (object == target)
			{
				continue;
			}
			else if (name.equals(object.getName()))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Gathers objects through gatherObjectsOfClass and searches them in order; a null id or no
	 * match gives null.
	 */
	public XCanvasObject findCanvasObjectById(String uuid)
	{
		if (uuid != null)
		{
			List<XCanvasObject> objects = CollectionUtilities.createArrayList();
			gatherObjectsOfClass(XCanvasObject.class, objects);

			for (XCanvasObject object : objects)
			{
				if (uuid.equals(object.getUUID()))
				{
					return object;
				}
			}
		}

		return null;
	}

	public boolean allowGradientFill()
	{
		return true;
	}

	public boolean allowNoFill()
	{
		return true;
	}

	public boolean canSetFormat(IFormat<?> sender)
	{
		if (isUseDefaultBackground())
		{
			return false;
		}

		return canLayout();
	}

	public boolean canSetUseDefaultBackground()
	{
		return canLayout();
	}

	/**
	 * Captures both effective values before changing the flag, then reports the effective fill and
	 * the effective image so listeners can redraw even though the stored colours did not change.
	 * This setter has no layout check.
	 */
	public void setUseDefaultBackground(boolean flag)
	{
		SubxPaint oldEffectiveFill = getEffectiveFill();
		IHasBackgroundImage.Single oldEffectiveImage = getEffectiveBackgroundImage();

		set(this, XCanvas.useDefaultBackground, flag, false);

		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
		{
			listener.propertyDidChange(this, effectiveFill, oldEffectiveFill, getEffectiveFill());
			listener.propertyDidChange(this, effectiveBackgroundImage, oldEffectiveImage, getEffectiveBackgroundImage());
		}
	}

	/**
	 * Defaults to true when the property was never set.
	 */
	public boolean isUseDefaultBackground()
	{
		return get(XCanvas.useDefaultBackground, true);
	}

	public String toString()
	{
		return getName();
	}

	/**
	 * A null default fill from the environment is replaced with white.
	 */
	private SubxPaint getDefaultCanvasFill()
	{
		SubxPaint fill = getCanvasEnvironment().getDefaultCanvasBackgroundManager().getDefaultFill();
		return fill == null ? SubxColor.WHITE : fill;
	}

	public SubxPaint getEffectiveFill()
	{
		return isUseDefaultBackground() ? getDefaultCanvasFill() : getBackgroundColor();
	}

	/**
	 * With the default background, the environment's default image is cast to Single; otherwise
	 * getInterface supplies the canvas's own image source when it implements Single.
	 */
	public IHasBackgroundImage.Single getEffectiveBackgroundImage()
	{
		return isUseDefaultBackground() ?
				(IHasBackgroundImage.Single) getCanvasEnvironment().getDefaultCanvasBackgroundManager().getDefaultImage() :
				getInterface(IHasBackgroundImage.Single.class);
	}
}
