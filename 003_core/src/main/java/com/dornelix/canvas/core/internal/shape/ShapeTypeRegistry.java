/*
 * Loads shape types declared under the "shapeTypes" extension point and serves them by id and by
 * classification. initializeExtensions fills two indexes on the single instance: ids registered
 * with the base registry, and shapes, which holds a list per top-level element's shape class.
 * Lookups by id hand out copies, and an unknown id yields a placeholder that draws as a rectangle.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.api.IShapeType;
import com.dornelix.canvas.core.api.XShapeTypeRegistry;
import com.dornelix.canvas.core.internal.ShapeClass;
import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.iapi.AbstractExtensionRegistry;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShapeTypeRegistry extends AbstractExtensionRegistry<IShapeType> implements XShapeTypeRegistry
{
	private static ShapeTypeRegistry sInstance = new ShapeTypeRegistry();

	public static ShapeTypeRegistry instance()
	{
		return sInstance;
	}
	
	private ShapeTypeRegistry()
	{
	}

	/**
	 * Each top-level element's ShapeClass maps to the types declared as its children, and elements
	 * that produce equal keys share one list.
	 */
	private Map<XShapeTypeClass, List<IShapeType>> shapes = CollectionUtilities.createHashMap();
	
	protected String getElementName()
	{
		return "shape-type";  //$NON-NLS-1$
	}

	protected String getExtensionPoint()
	{
		return "shapeTypes";  //$NON-NLS-1$
	}

	protected String getNamespace()
	{
		return "com.dornelix.canvas.core";  //$NON-NLS-1$
	}

	public IShapeType getShapeType(String id)
	{
		IShapeType type = find(id);
		if (type != null)
		{
			// A copy is returned so each caller gets its own instance rather than the registered
			// one.
			return type.copy();
		}
		else
		{
			return new MissingShapeType(id);
		}
	}

	public IShapeType getDefaultShapeType()
	{
		// Built fresh on every call rather than taken from the registry.
		RectangleShape shape = new RectangleShape();
		shape.setRegisteredName("Rectangle");
		return shape;
	}

	public static class MissingShapeType extends RectangleShape implements XMissingShape
	{
		public MissingShapeType(String name)
		{
			// id is an inherited field, and getName returns it so the placeholder shows the
			// requested id.
			id = name;
		}

		@Override
		public String getName()
		{
			return id;
		}
	}

	@Override
	protected synchronized void initializeExtensions()
	{
		String namespace = getNamespace();
		String extensionPoint = getExtensionPoint();
		for (Extension extension : Extension.getExtensions(namespace, extensionPoint))
		{
			for (Element element : extension.getElements())
			{
				ShapeClass shapeClass = createShapeClass(element);
				List<IShapeType> shapeTypes = shapes.get(shapeClass);
				if (shapeTypes == null)
				{
					shapeTypes = CollectionUtilities.createArrayList();
					shapes.put(shapeClass, shapeTypes);
				}
				
				for (Element childElement : element.getChildElements())
				{
					String id = childElement.getAttribute(getIdAttribute());
					try
					{
						IShapeType type = createExtensionElement(childElement);
						if (type != null)
						{
							initializeExtensionElement(childElement, type);
							
							shapeTypes.add(type);

							// A child without an id is still listed under its class but is not
							// passed to register.
							if (id != null)
							{
								register(id, type);
							}
						}
					}
					catch (Exception e)
					{
						// A failure in one child is reported here, and the loop moves on to the
						// next child.
						SoftException.raise("com.dornelix.general.core.AbstractExtensionRegistry", "Could not instantiate extension: {0} due to {1}", //$NON-NLS-1$ //$NON-NLS-2$
								id, e.getMessage(), e);
					}
				}
			}
		}
	}
	
	private ShapeClass createShapeClass(Element element)
	{
		String id = element.getAttribute("id");  //$NON-NLS-1$
		String label = element.getAttribute("label"); //$NON-NLS-1$
		return new ShapeClass(id, label);
	}
	
	public List<IShapeType> getShapeTypes(XShapeTypeClass classification)
	{
		// The returned map is discarded. The call comes before reading shapes, which only
		// initializeExtensions fills, and an unknown classification yields null.
		getIdMap();
		return shapes.get(classification);
	}

	public Set<XShapeTypeClass> getShapeTypeClasses()
	{
		getIdMap();
		return shapes.keySet();
	}

	public List<IShapeType> getShapeTypes()
	{
		return new ArrayList<IShapeType>(getAllEntries());
	}
}
