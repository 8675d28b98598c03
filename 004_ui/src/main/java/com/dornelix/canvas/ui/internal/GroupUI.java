/*
 * Paints a group of canvas objects and handles its interaction, optionally with an 18-unit title
 * bar above its main area. paintSelf fills the main area's background, then either draws the title
 * bar, border and aligned, truncated title or, without a title bar, a light outline when the group
 * is selected. A double click in the title bar edits the title, through a dialog when the group is
 * rotated or an in-place TextEditTool otherwise. Both routes change the title through setTitle.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.CanvasUtilities;
import com.dornelix.canvas.core.iapi.XInternalGroup;
import com.dornelix.canvas.ui.iapi.AbstractCanvasParentUI;
import com.dornelix.canvas.ui.iapi.CanvasObjectUI;
import com.dornelix.canvas.ui.iapi.XInternalCanvasObjectUI;
import com.dornelix.canvas.ui.iapi.tools.SelectorAndLayoutTool;
import com.dornelix.canvas.ui.iapi.tools.TextEditTool;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JOptionPane;

/**
 * UI for a group of canvas objects.
 */
public class GroupUI extends AbstractCanvasParentUI {
	/**
	 * Used for the stroke, for growing the object bounds and for the 3-unit title inset (3 times
	 * this width).
	 */
	private final int borderWidth=1;
	/**
	 * {@inheritDoc}
	 */
	@Override
	public XInternalGroup getModel() {
		return (XInternalGroup)super.getModel();
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void paintSelf(Graphics2D g) {
		SubxRectangle mainBounds=getMainBounds();
		SubxPaint background=getModel().getBackgroundColor();
		// A null background or the transparent paint leaves the area unfilled.
		if (background!=null&&!PaintUtilities.cTransparent.equals(background))
			background.fill(g,mainBounds);
		if (getModel().isShowTitleBar()) {
			paintTitleBarAndBorder(g,mainBounds);
		}
		else {
			// Without a title bar the outline appears only when a canvas UI exists and has this
			// model selected.
			if (getCanvasUI()!=null&&getCanvasUI().isSelected(getModel())) {
				g.setColor(new Color(220,220,200));
				g.draw(mainBounds);
			}
		}
	}
	private SubxRectangle getMainBounds() {
		SubxRectangle bounds=getModel().getObjectBounds();
		// With a title bar the main area starts 18 units lower: bounds at y=0, height=100 give
		// y=18, height=82.
		if (getModel().isShowTitleBar()) {
			bounds.y+=18;
			bounds.height-=18;
		}
		return bounds;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void forcePaint(Graphics2D g) {
		paintSelf(g);
	}
	private void paintTitleBarAndBorder(Graphics2D g2,SubxRectangle rectangle) {
		// Works on a copy so the hints, stroke, paint, font and clip set here do not leak to the
		// caller; the finally block disposes it.
		Graphics2D g=(Graphics2D)g2.create();
		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			RoundRectangle2D top=new RoundRectangle2D.Double(rectangle.x,rectangle.y-18,rectangle.width,18,9.,9.);
			// Covers the lower 9 units of the rounded top so the title bar's bottom corners are
			// square where it meets the main area.
			Rectangle2D base=new Rectangle2D.Double(rectangle.x,rectangle.y-9.,rectangle.width,9.);
			g.setStroke(new BasicStroke(borderWidth));
			SubxPaint paint=getModel().getTitleBarPaint();
			// The paint is resolved against the rounded top's bounds, and the same paint is used
			// for the base and the main-area border.
			g.setPaint(paint.getPaint(top));
			g.fill(top);
			g.draw(top);
			g.fill(base);
			g.draw(base);
			g.draw(rectangle);
			String title=getModel().getDisplayTitle();
			// The title is skipped when it is null or empty, or when the current tool is a
			// TextEditTool editing this UI, so painted text does not show under the editor.
			if (title!=null&&title.length()>0
				&&(getCanvasComponent()==null||!(getCanvasComponent().getCurrentTool() instanceof TextEditTool)||((TextEditTool)getCanvasComponent().getCurrentTool()).getObject()!=this)) {
				IHasTextFormat.Single formatter=AdaptableUtilities.getInterface(getModel(),IHasTextFormat.Single.class);
				g.setFont(FontUtilities.getFont(formatter));
				g.setColor(formatter.getForegroundColor());
				FontMetrics fontMetrics=g.getFontMetrics();
				Rectangle2D stringBounds=fontMetrics.getStringBounds(title,g);
				// Too-wide titles keep at most three fewer characters than fit, but at least one,
				// and get "..."; if 10 characters fit, 7 are kept. The string is then measured
				// again for right and center alignment.
				if (stringBounds.getWidth()>rectangle.width) {
					int chars=UIUtilities.getMaxVisibleCharacters(title,g,(int)rectangle.width);
					title=title.substring(0,Math.max(1,chars-3))+"..."; //$NON-NLS-1$
					stringBounds=fontMetrics.getStringBounds(title,g);
				}
				// The clip is the title bar band moved down by the border width, so text cannot
				// spill into the main area.
				SubxRectangle clipRect=getTitleBarRect();
				clipRect.y+=borderWidth;
				g.clip(clipRect);
				switch (AdaptableUtilities.getInterface(getModel(),IHasAlignment.SingleMutable.class).getHorizontalAlignment()) {
					case Left:
					case Automatic:
						// The baseline sits 4 units above the main area's top, inside the 18-unit
						// bar; Left and Automatic alignment both start 3 units in.
						g.drawString(title,rectangle.intX()+3*borderWidth,rectangle.intY()-4);
						break;
					case Right:
						// Right alignment ends the text 3 units before the right edge.
						g.drawString(title,(int)(rectangle.getMaxX()-stringBounds.getWidth()-3*borderWidth),rectangle.intY()-4);
						break;
					case Center:
						g.drawString(title,(int)(rectangle.getCenterX()-stringBounds.getWidth()/2.),rectangle.intY()-4);
						break;
				}
			}
		} finally {
			g.dispose();
		}
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SubxRectangle getObjectBounds() {
		// Grows by borderWidth so the bounds cover the border stroke drawn around the group.
		SubxRectangle rect=super.getObjectBounds();
		rect.grow(borderWidth,borderWidth);
		return rect;
	}
	private SubxRectangle getTitleBarRect() {
		SubxRectangle titleBarRect=getObjectBounds();
		// Keeps the grown bounds' x, y and width and cuts the height to the 18-unit bar.
		titleBarRect.height=18;
		return titleBarRect;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean processLayoutDoubleClick(SubxMouseEvent e) {
		// The title bar rectangle is in object coordinates and is mapped through the model's
		// to-parent transform before the event point is tested against it.
		if (getModel().isShowTitleBar()&&(getModel().getToParentTransform().createTransformedShape(getTitleBarRect()).contains(e.getPoint()))) {
			// A rotated group gets a modal dialog seeded with the source title; a null result from
			// cancelling leaves the title unchanged.
			if (CanvasUtilities.cInstance.isRotated(getModel())) {
				String newTitle = (String)JOptionPane.showInputDialog(
				                    getCanvasComponent().getComponent(),
				                    null,
				                    Messages.getString("GroupUI_EditTitleOperation"),
				                    JOptionPane.PLAIN_MESSAGE,
				                    null,
				                    null,
				                    getModel().getSourceTitle());
				if (newTitle != null)  {
					setTitle(newTitle);
				}
			} else {
				// The editor is inset 3 units horizontally and 2 vertically from the bar. It is
				// then mapped object to canvas to glass pane, so the editor lines up with the
				// painted bar.
				SubxRectangle editorBounds=getTitleBarRect();
				editorBounds.grow(-3,-2);
				editorBounds=GeometryUtilities.transformRectangle(getModel().getToCanvasTransform(),editorBounds);
				editorBounds=GeometryUtilities.transformRectangle(((CanvasComponent)getCanvasComponent()).getToGlassPaneTransform(),editorBounds);
				// The action reads the source title and writes through setTitle, so the inline
				// edit and the dialog change the title the same way.
				TextEditTool tool=new TextEditTool(this,editorBounds,getModel().getInterface(IHasTextFormat.Single.class), new AbstractSimpleInspectorAction<String>() {
					public String getValue() {
						return GroupUI.this.getModel().getSourceTitle();
					}
					public void setValue(String value) {
						GroupUI.this.setTitle(value);
					}
				});
				((XInternalCanvasObjectUI)getCanvasUI()).getCanvasComponent().setCurrentTool(tool,false);
				// Editing starts only after the tool is current, so the title painting already
				// skips the text.
				tool.startEditing();
			}
			return true;
		}
		((XInternalCanvasObjectUI)getCanvasUI()).getCanvasComponent().setCurrentTool(new SelectorAndLayoutTool(this),false);
		return true;
	}
	
	private void setTitle(final String newTitle) {
		// The change runs as a named operation on the canvas component rather than setting the
		// model directly.
		getCanvasComponent().performOperation(Messages.getString("GroupUI_EditTitleOperation"), new VoidOperation() { //$NON-NLS-1$
			@Override
			public void execute() {
				GroupUI.this.getModel().setSourceTitle(newTitle);
			}
		});
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SubxRectangle getObjectHandleBounds() {
		// The handle bounds also cover each selected child's handle bounds, mapped through that
		// child's to-parent transform; with no canvas UI only the group's own bounds count.
		SubxRectangle rect=super.getObjectHandleBounds();
		if (getCanvasUI()!=null)
			for (XCanvasObject obj:getModel().getCanvasObjects())
				if (getCanvasUI().isSelected(obj)) {
					final CanvasObjectUI objUI=(CanvasObjectUI)getCanvasUI().getObjectUI(obj);
					SubxRectangle objHandleBounds=objUI.getObjectHandleBounds();
					rect.add(obj.getToParentTransform().createTransformedShape(objHandleBounds).getBounds2D());
				}
		return rect;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Cursor getLayoutCursor(SubxPoint location) {
		// The hand cursor appears only over the title bar of a group that shows one; elsewhere the
		// parent class decides.
		if (getModel().isShowTitleBar()&&getTitleBarRect().contains(location))
			return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		return super.getLayoutCursor(location);
	}
}
