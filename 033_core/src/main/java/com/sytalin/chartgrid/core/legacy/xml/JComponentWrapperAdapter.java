/*
 * Reads a deprecated XML element that held a wrapped component and turns it into a chart grid or
 * legend canvas object. The XML layer passes the rect, fillStyle and component tag values to
 * setXMLTagValue, which fills the three fields. resolveObject then builds the canvas object from
 * those fields and puts it in this adapter's place in the global id table. The nested member
 * classes only record which kind of component was stored.
 */
package com.sytalin.chartgrid.core.legacy.xml;

import com.sytalin.chartgrid.core.internal.canvas.ChartGridCanvasObject;
import com.sytalin.chartgrid.core.legacy.canvas.ChartLegendCanvasObject;
import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.style.FillStyleAdapter;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLRectangleTag;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
	Adapter for reading old files that contained a wrapped
	javax.swing.JComponent.
*/
public class JComponentWrapperAdapter
	implements IXMLableAdapter<IComponentModelCanvasObject> {

	private ChartMemberAdapter component;
	private Rectangle bounds;
	private Color background = null;

	@Override
	public IComponentModelCanvasObject resolveObject() {

		IComponentModelCanvasObject object = null;

		// The choice depends only on the subclass of the stored member; any other value, null
		// included, makes this return null.
		if (component instanceof ChartHolderAdapter)
			object = new ChartGridCanvasObject();
		else if (component instanceof ChartLegendAdapter)
			object = new ChartLegendCanvasObject();
		else
			return null;

		object.setObjectBounds(SubxRectangle.convert(bounds), true);

		if (background != null)
			object.setBackgroundColor(PaintUtilities.convert(background));

		// The swap comes after bounds and color are set, so anything that refers to this adapter's
		// global id gets the finished canvas object.
		XMLInternalContext.getCurrentContext().swapGlobalIdReference(this, object);

		return object;
	}

	private static final XMLTag cComponentTag =
			XMLObjectTag.createOpaqueGlobalObjectTag("component").deprecate();
	private static final XMLTag cBoundsTag = new XMLRectangleTag("rect").deprecate();
	private static final XMLTag cFillStyleTag =
			XMLObjectTag.createOpaqueObjectTag("fillStyle").deprecate();

	@Override
	public Object getXMLTagValue(XMLTag tag) {
		// Returns null for every tag, so this adapter supplies no values to write.
		return null;
	}

	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = new ArrayList<XMLTag>();

		tags.add(cBoundsTag);
		tags.add(cFillStyleTag);
		tags.add(cComponentTag);
		return tags;
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) {
		// Tags are matched by identity against the static instances from getXMLTags; any other tag
		// is ignored.
		if (tag == cBoundsTag)
			bounds = (Rectangle) value;
		else if (tag == cFillStyleTag) {
			// A null fill style leaves background null, so resolveObject sets no background color.
			if (value != null) {
				FillStyleAdapter adapter = (FillStyleAdapter) value;
				background = adapter.resolveObject();
			}
		} else if (tag == cComponentTag) {
			component = (ChartMemberAdapter) value;
		}
	}

	public static class ChartHolderAdapter extends ChartMemberAdapter {}

	public static class ChartLegendAdapter extends ChartMemberAdapter {}

	/**
	 * Reads and writes no tags; only its subclass tells resolveObject what to create.
	 */
	public static class ChartMemberAdapter implements IXMLable {

		@Override
		public Object getXMLTagValue(XMLTag tag) {
			return null;
		}

		@Override
		public List<XMLTag> getXMLTags() {
			return Collections.emptyList();
		}

		@Override
		public void setXMLTagValue(XMLTag tag, Object value) {
			return;
		}
	}
}
