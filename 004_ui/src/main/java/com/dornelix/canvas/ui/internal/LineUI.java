/*
 * Draws a line object on the canvas and handles mouse input for it. Painting draws the line with
 * its style and then each point decoration. A modifier-press on the line deletes the point under
 * the cursor or, failing that, adds one, each as its own named operation. A layout double-click
 * opens the setup panel registered for the line.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.line.ILinePointDecoration;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.ui.iapi.AbstractSetupPanel;
import com.dornelix.canvas.ui.iapi.CanvasObjectUI;
import com.dornelix.canvas.ui.iapi.IDragHandler;
import com.dornelix.canvas.ui.iapi.widgets.CanvasObjectSetupPanelRegistry;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

public class LineUI extends CanvasObjectUI{

	@Override
	public XInternalLine getModel(){
		return (XInternalLine)super.getModel();
	}

	@Override
	public boolean contains(SubxPoint point){
		return getModel().objectContains(point);
	}

	@Override
	public void paintSelf(Graphics2D g){
		XLineStyle				line = getModel().getLineStyle();

		try{
			line.setupGraphics(g);
			g.draw(getModel().getRenderableLine());
			// Replaces the stroke set by setupGraphics with a plain BasicStroke of the same
			// thickness, so decorations are drawn with no dash pattern.
			g.setStroke(new BasicStroke(line.getLineThickness()));
			for (ILinePointDecoration lpd : getModel().getDecorations()){
				lpd.paint(g);
			}
		} catch (Throwable t){
			// Any failure while painting is reported through SoftException and not rethrown.
			SoftException.raise("com.dornelix.canvas.ui", "While painting", t);
		}
	}

	private boolean removeObjectPoint(final SubxPoint point){
		// A one-element array lets the anonymous operation hand the delete result back out.
		final boolean[]			retValue = new boolean[1];

		getCanvasUI().perform(Messages.getString("LineUI_RemovePointLabel"), new IOperation<Void>(){
			public Void perform(){
				retValue[0] = getModel().deleteObjectPoint(point);
				return null;
			}
		});
		return retValue[0];
	}

	private boolean addObjectPoint(final SubxPoint point){
		getCanvasUI().perform(Messages.getString("LineUI_AddPointLabel"), new IOperation<Void>(){
			public Void perform(){
				getModel().addCoordinatePoint(point);
				return null;
			}
		});
		// Always true, so when a delete in handleSelection0 finds nothing, a point is always added
		// instead.
		return true;
	}

	@Override
	public IDragHandler handleSelection0(SubxMouseEvent e, boolean checkHandles){
		if (isVisible()){
			if (isAddRemoveEvent(e)){
				if (removeObjectPoint(e.getPoint()) || addObjectPoint(e.getPoint())){
					// Deletes first and adds only when nothing was deleted; the line is then
					// selected, the event consumed, and no drag handler is returned.
					getCanvasUI().select(getModel(), false, false);
					e.consume();
					return null;
				}
			}
			return super.handleSelection0(e, checkHandles);
		}
		return null;
	}

	private boolean isAddRemoveEvent(SubxMouseEvent e){
		// An add/remove event is a mouse press with Meta held on macOS or Alt held elsewhere.
		if (e.isMousePressed() && (Platform.isOSX() ? e.isMetaDown() : e.isAltDown())){
			return true;
		}
		return false;
	}

	@Override
	public SubxRectangle getObjectBounds(){
		SubxRectangle			bounds = getModel().getObjectFullLineBounds();
		int						border = getModel().getLineThickness();
		// Grows by the thickness on every side, so a 3-pixel line widens its bounds by 6 in each
		// direction.
		bounds.grow(border, border);
		return bounds;
	}

	@Override
	public boolean processLayoutDoubleClick(SubxMouseEvent e){
		// The double-click is handled only when a setup panel is registered for the line.
		AbstractSetupPanel<XInternalLine>		panel = CanvasObjectSetupPanelRegistry.getSetupPanel(getModel());
		if (panel == null){
			return false;
		}
		panel.run(getModel(), getCanvasComponent().getComponent(), getCanvasUI(), getCanvasUI());
		return true;
	}

}
