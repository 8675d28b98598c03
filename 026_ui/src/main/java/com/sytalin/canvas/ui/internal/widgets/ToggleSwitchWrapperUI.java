/*
 * Shows a toggle-switch model on the canvas as a Swing toggle button drawn from a pair of SVG
 * images, with an optional label placed around it in a BorderLayout container. createComponent
 * builds the button and its container. wireComponent then configures them from the model, sizes
 * the model, subscribes the listener and binds the click action, and unwireComponent removes the
 * listener and the action. A click writes the model's on or off value through an undoable canvas
 * operation. Model value changes flow back into the button's selection through updateValue, and
 * other property changes rebuild the label and images on the Swing thread.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QToggleSwitch;
import com.sytalin.canvas.ui.internal.widgets.svg.LightswitchOff;
import com.sytalin.canvas.ui.internal.widgets.svg.LightswitchOn;
import com.sytalin.canvas.ui.internal.widgets.svg.PowerSwitchOff;
import com.sytalin.canvas.ui.internal.widgets.svg.PowerSwitchOn;
import com.sytalin.canvas.ui.internal.widgets.svg.PushButtonOff;
import com.sytalin.canvas.ui.internal.widgets.svg.PushButtonOn;
import com.sytalin.canvas.ui.internal.widgets.svg.ToggleSwitchOff;
import com.sytalin.canvas.ui.internal.widgets.svg.ToggleSwitchOn;
import com.sytalin.engine.api.QHasValue;
import com.dornelix.canvas.core.api.IHasLocation;
import com.dornelix.canvas.ui.iapi.ComponentWrapperUI;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.print.SubxPrintContext;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.core.iapi.paint.XSVGInstance;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicToggleButtonUI;

public class ToggleSwitchWrapperUI extends ComponentWrapperUI {

	/**
	 * Value changes only resync the button's selection, and only after the change has finished.
	 * Location changes are ignored. Any other property triggers a full configure on the Swing
	 * thread, which checks the model again because it may be gone by the time the task runs.
	 */
	IPropertyObject.Mutable.Listener listener = new IPropertyObject.Mutable.Listener() {

	    @Override
	    public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
		if (property == QHasValue.value) {
		    new InsignificantAfterChange() {

			@Override
			public void after() {
			    updateValue();
			}
		    }.post();
		} else if (property != IHasLocation.location) {
		    UIUtilities.postSwingChange(new Runnable() {

			@Override
			public void run() {
			    if (getModel() != null) {
				configure();
			    }
			}
		    });

		}
		// A switch-type change swaps the images at once and resizes the model to the new button
		// size, because getPreferredSize reports the current SVG's native size.
		if (property == QToggleSwitch.cTypeProperty && getModel() != null) {
		    ((ToggleButtonUI) button.getUI()).setSVG(getModel());
		    getModel().setObjectSize(SubxDimension.convert(button.getPreferredSize()));
		}

	    }

	};
	private JToggleButton button;
	private JLabel label;
	private JComponent component;

	@Override
	protected JComponent createComponent() {
		button = new JToggleButton();
		button.setUI(new ToggleButtonUI());
		button.setBorder(new EmptyBorder(1, 1, 1, 1));
	    button.setBackground(Color.white);

		// Empty anonymous subclass used only as a plain container, so the label can sit on any
		// side of the button.
		component = new JComponent() {
		};

		component.setLayout(new BorderLayout());
		component.add(button, BorderLayout.CENTER);

		return component;
	}

	@Override
	protected void unwireComponent() {
		super.unwireComponent();
		// Needs the model to still be set; unwiring after the model is cleared would throw here.
		getModel().removeListener(listener);
		button.setAction(null);
	}

	@Override
	protected void wireComponent() {
		super.wireComponent();

		final QToggleSwitch canvasModel = getModel();
		// configure must run before the size check below, because it sets the SVG pair that
		// getPreferredSize reads; before that both images are null.
		configure();

		// A height of exactly 1 is treated as an unsized model, and the model then takes the
		// button's native SVG size.
		if (canvasModel.getObjectSize().getHeight() == 1)
		    canvasModel.setObjectSize(SubxDimension.convert(button.getPreferredSize()));

		canvasModel.addListener(listener);

		// By the time actionPerformed runs, the button has already flipped its selection, so
		// isSelected gives the new state to write. Running the write through perform records it as
		// a named undoable step.
		button.setAction(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				getCanvasUI().perform(Messages.getString("ToggleButtonWrapperUI_UndoName"), new VoidOperation() {

					@Override
					public void execute() {
						if (button.isSelected()) {
						    canvasModel.setValue(canvasModel.getOnValue());
						} else {
						    canvasModel.setValue(canvasModel.getOffValue());
						}
					}
				});
			}

		});

	}

	private void configure() {
		QToggleSwitch canvasModel = getModel();
		String titleString = canvasModel.getLabel();

		// Removing the previous label first keeps repeated configure calls from stacking labels. A
		// null or empty title leaves no label at all.
		if (label != null)
			component.remove(label);

		if (titleString != null && titleString.length() > 0 ) {

			String where = BorderLayout.SOUTH;
			int labelAlignment = SwingConstants.CENTER;
			// BOTTOM and any unlisted position keep SOUTH with centered text. LEFT and RIGHT use
			// leading alignment.
			switch (canvasModel.getLabelPosition()) {
			case TOP:
				where = BorderLayout.NORTH;
				break;
			case LEFT:
				where = BorderLayout.WEST;
				labelAlignment = SwingConstants.LEADING;
				break;
			case RIGHT:
				where = BorderLayout.EAST;
				labelAlignment = SwingConstants.LEADING;
				break;
			case BOTTOM:
			default:
			}

			label = new JLabel(titleString, labelAlignment);
			label.setFont(FontUtilities.getFont(canvasModel));
			label.setForeground(canvasModel.getForegroundColor());
			component.add(label, where);
		}

		((ToggleButtonUI) button.getUI()).setSVG(canvasModel);

		updateValue();
		repaint();
	}

	public QToggleSwitch getModel() {
		return (QToggleSwitch) super.getModel();
	}

	protected void updateValue() {
		QToggleSwitch canvasModel = getModel();
		// Guarded because posted after-change callbacks can run once the model has been cleared.
		if (canvasModel != null) {
		    // Anything other than the off value shows as on, including values matching neither the
		    // on nor the off value; an empty value (a blank bound cell) shows as off.
		    button.setSelected(canvasModel.getValue() != null && !canvasModel.getValue().isEmpty()
		            && !ObjectUtilities.equals(canvasModel.getValue(), canvasModel.getOffValue()));
		}
	}

	/**
	 * Replaces the standard toggle-button look with one of two SVG images chosen by the selection
	 * state.
	 */
	public class ToggleButtonUI extends BasicToggleButtonUI {

		private XSVGInstance selectedImage;
		private XSVGInstance unselectedImage;

		protected void setSVG(QToggleSwitch model) {

		    // An unlisted switch type leaves the previous images in place.
		    switch(model.getSwitchType()) {
		    case ToggleSwitch:
		        selectedImage = new ToggleSwitchOn();
                unselectedImage = new ToggleSwitchOff();
                break;
		    case LightSwitch:
	                selectedImage = new LightswitchOn();
	                unselectedImage = new LightswitchOff();
		        break;
		    case PowerSwitch:
	                selectedImage = new PowerSwitchOn();
	                unselectedImage = new PowerSwitchOff();
		        break;
		    case PushButton:
	                selectedImage = new PushButtonOn();
	                unselectedImage = new PushButtonOff();
	                break;
		    default:
		        break;
		    }
		}

		@Override
		public void update(Graphics g, JComponent c) {
			// Calls paint directly, skipping the background fill that ComponentUI.update performs
			// for opaque components.
			paint(g, c);
		}

		protected XSVGInstance getSVG(JToggleButton b) {
			boolean selected = b.isSelected();
			return selected ? selectedImage : unselectedImage;
		}

		@Override
		public void paint(Graphics g, JComponent c) {
			// While printing, the SVG is rendered with antialiasing into an offscreen image of the
			// component's size, and that image is then copied to the target. The offscreen
			// graphics are disposed even if drawing fails.
			if (SubxPrintContext.isPrinting()) {
				Image i = c.createImage(c.getWidth(), c.getHeight());
				Graphics2D gr = (Graphics2D) i.getGraphics();
				gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				try {
					getSVG((JToggleButton) c).draw(gr, new Rectangle(0, 0, c.getWidth(), c.getHeight()));
				} finally {
					gr.dispose();
				}
				g.drawImage(i, 0, 0, null);
			} else {
				getSVG((JToggleButton) c).draw((Graphics2D) g, new Rectangle(0, 0, c.getWidth(), c.getHeight()));
			}
		}

		@Override
		public Dimension getPreferredSize(JComponent c) {
			// Because the size follows the SVG for the current state, on and off images with
			// different native sizes give different preferred sizes.
			return getSVG((JToggleButton) c).getNativeSize().getDimension();
		}

	}

}
