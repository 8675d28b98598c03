/*
 * Renders a status light canvas object as a Swing component: an SVG lamp, on or off according to
 * the model, with an optional text label on one side. setModel moves a property listener from the
 * old model to the new one and refreshes the component at once. After that, each property change
 * other than location schedules a refresh on the event dispatch thread once the change completes.
 * StatusLightComponent owns the label and the layout, and the inner LightComponent paints the
 * lamp.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QStatusLight;
import com.sytalin.canvas.ui.internal.widgets.svg.StatusLightOff;
import com.sytalin.canvas.ui.internal.widgets.svg.StatusLightOn;
import com.dornelix.canvas.core.api.IHasLocation;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.iapi.ComponentWrapperUI;
import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.print.SubxPrintContext;
import com.dornelix.general.core.iapi.property.IHasLabel;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.core.iapi.paint.XSVGInstance;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Manages editing for status light UI components.
 */
public class StatusLightUI extends ComponentWrapperUI {
	/**
	 * Location changes are skipped; every other change posts a refresh that runs after the change
	 * completes.
	 */
	private IPropertyObject.Mutable.Listener listener = new IPropertyObject.Mutable.Listener() {
		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property,
			V oldValue, V newValue) {
			if (property != IHasLocation.location) {
				new InsignificantAfterChange() {
					@Override
					public void after() {
						UIUtilities.invokeInEventDispatchThread(new Runnable() {
							@Override
							public void run() {
								// The model may have been cleared between posting and running, in
								// which case the refresh is skipped.
								if (getModel() != null) {
									getTargetComponent().update(getModel());
								}
							}
						});
						// Bounds are resynchronized only when the label text or label position
						// holds a different value. This call runs directly in after(), not inside
						// the event-thread runnable above.
						if (property == IHasLabel.cLabelProperty || property == IHasLabel.cLabelPositionProperty) {
							if (!ObjectUtilities.equals(oldValue, newValue)) {
								synchronizeBoundsWithComponent();
							}
						}
					}
				}.post();
			}
		}
	};

	/**
	 * @see ComponentWrapperUI#setModel(com.dornelix.canvas.core.api.XCanvasObject)
	 */
	@Override
	public void setModel(XCanvasObject model) {
		// Detaching from the old model first stops it from driving updates into a component that
		// no longer shows it.
		if (getModel() != null) {
			getModel().removeListener(listener);
		}
		super.setModel(model);
		if (getModel() != null) {
			getModel().addListener(listener);
			getTargetComponent().update(getModel());
		}
	}

	@Override
	public QStatusLight getModel() {
		return (QStatusLight)super.getModel();
	}

	/**
	 * @see ComponentWrapperUI#createComponent()
	 */
	@Override
	protected JComponent createComponent() {
		return new StatusLightComponent();
	}

	/**
	 * @see ComponentWrapperUI#getTargetComponent()
	 */
	@Override
	protected StatusLightComponent getTargetComponent() {
		return (StatusLightComponent)super.getTargetComponent();
	}

	private class StatusLightComponent extends JComponent {
		private LightComponent light;
		private JLabel label;

		StatusLightComponent() {
			setLayout(new BorderLayout());

			light = new LightComponent();
			add(light, BorderLayout.CENTER);
		}

		public void update(QStatusLight model) {
			String text = model.getLabel();
			// Any previous label is removed before a new one is chosen, so repeated updates never
			// stack labels.
			if (label != null) {
				remove(label);
			}
			// Null or empty text leaves only the lamp. Any position other than TOP, LEFT or RIGHT
			// puts a centred label below the lamp; for example, LEFT gives BorderLayout.WEST with
			// left-aligned text.
			if (text != null && text.length() != 0) {
				int align = SwingConstants.CENTER;
				String layout = BorderLayout.SOUTH;
				switch (model.getLabelPosition()) {
					case TOP:
						layout = BorderLayout.NORTH;
						break;
					case LEFT:
						layout = BorderLayout.WEST;
						align = SwingConstants.LEFT;
						break;
					case RIGHT:
						layout = BorderLayout.EAST;
						align = SwingConstants.RIGHT;
						break;
				}

				label = new JLabel(text, align);
				add(label, layout);
				label.setBackground(PaintUtilities.getColorFromPaint(model.getBackgroundColor()));
				label.setForeground(model.getForegroundColor());
				label.setFont(FontUtilities.getFont(model));
			} else {
				label = null;
			}
			// Children were added or removed, so layout and painting must be redone.
			this.revalidate();
			this.repaint();
		}

	}

	/**
	 * Both SVGs are shared by every light, and getSVG only picks one of them.
	 */
	private static final XSVGInstance cSVGOn = new StatusLightOn();
	private static final XSVGInstance cSVGOff = new StatusLightOff();

	private class LightComponent extends JComponent {

		LightComponent() {
			setBorder(new EmptyBorder(1, 1, 1, 1));
		}

		private XSVGInstance getSVG() {
			return getModel().isOn() ? cSVGOn : cSVGOff;
		}

		@Override
		public void paintComponent(Graphics gc) {
			SubxPaint paint = getModel().getBackgroundColor();
			// When printing, the background and the lamp are drawn with antialiasing into an image
			// the size of the component, which is then copied onto the print graphics. The image's
			// graphics are disposed even if drawing fails.
			if (SubxPrintContext.isPrinting()) {
				Image image = createImage(getWidth(), getHeight());
				Graphics2D ig = (Graphics2D)image.getGraphics();
				ig.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				try {
					ig.setPaint(paint);
					if(paint != null) {
						paint.fill(ig, new Rectangle(0, 0, getWidth(), getHeight()));
					}
					getSVG().draw(ig, new Rectangle(0, 0, getWidth(), getHeight()));
				} finally {
					ig.dispose();
				}
				gc.drawImage(image, 0, 0, null);
			} else {
				// On screen, only the SVG is drawn, over the full component rectangle.
				Graphics2D g = (Graphics2D)gc;
				g.setPaint(paint);
				getSVG().draw(g, new Rectangle(0, 0, getWidth(), getHeight()));
			}
		}

		@Override
		public Dimension getPreferredSize() {
			// The preferred size is the SVG's native size, so it follows whichever image, on or
			// off, is current.
			return getSVG().getNativeSize().getDimension();
		}
	}

}
