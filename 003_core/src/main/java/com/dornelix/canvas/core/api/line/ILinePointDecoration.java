package com.dornelix.canvas.core.api.line;

import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.geom.SubxAffineTransform;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.xml.IXMLable;

import java.awt.Graphics2D;

public interface ILinePointDecoration extends Cloneable, IXMLable, IPluginReferencable {
	/**
	 * Same singleton as LinePointDecorationRegistry.instance(), seen here through its generic
	 * factory registry type.
	 */
	public static IFactoryRegistry<ILinePointDecoration> cRegistry = LinePointDecorationRegistry.instance();

	/**
	 * Factory that the registry adds under the id "none" each time it initializes its extensions,
	 * so a decoration-free choice exists even when no extension supplies one.
	 */
	public static LinePointDecorationFactory cNoLinePointDecorationFactory = LinePointDecorationRegistry.cNoDecorationFactory;

	/**
	 * @return the base point of the LinePointDecoration
	 */
	public SubxPoint getBase();

	/**
	 * Set the rotation for this LinePointDecoration.
	 *
	 * @param theta rotation (in radians)
	 */
	public void setRotation(double theta);

	/**
	 * Set the center point of this LinePointDecoration.
	 *
	 * @param point center point
	 */
	public void setPoint(SubxPoint point);

	/**
	 * Get the center point of this LinePointDecoration.
	 *
	 * @return center point of decoration
	 */
	public SubxPoint getPoint();

	/**
	 * Transforms for work with this LinePointDecoration.
	 *
	 * @return current transform
	 */
	public SubxAffineTransform getTransform();

	/**
	 * Each LinePointDecorationFactory must set the name, which is then returned by the LinePointDecoration
	 * instantiated by the factory.
	 * @param label
	 */
	public void setName(String label);

	/**
	 * Get the name or the external representation of the LinePointDecoration (see setName).
	 *
	 * @return external name of the decoration
	 */
	public String getName();

	/**
	 * Get the width of the LinePointDecoration.
	 *
	 * @return width of the LinePointDecoration
	 */
	public int getWidth();

	/**
	 * Get the height of the LinePointDecoration.
	 *
	 * @return height of the LinePointDecoration
	 */
	public int getHeight();

    /**
     * Get a bounding rectangle of the linePointDecoration.
     *
     * @return bounding rectangle of the decoration
     */
    public SubxRectangle getBounds();

	/**
	 * Paint the marker.
	 */
	public void paint(Graphics2D g2d);

	/**
	 * Narrows Object.clone to this type so callers need no cast. Because interface methods are
	 * public, every implementing class must override clone as public.
	 */
	public ILinePointDecoration clone();
}
