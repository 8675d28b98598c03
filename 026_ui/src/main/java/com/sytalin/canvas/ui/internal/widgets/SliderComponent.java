/*
 * Connects a QSlider canvas model to a Swing slider whose integer range stays fixed at
 * 0..cSliderResolution. The model's double minimum, maximum, value and tick spacings are mapped
 * linearly onto that integer scale. wire attaches a property listener and a canvas listener, and
 * both lead to updateSlider, which posts a deferred _updateSlider that copies every model setting
 * into the view. User moves go the other way: the change listener converts the integer position
 * back to a double and sets it on the model. setValueIsAdjusting groups a drag into one long
 * transaction that is committed when adjusting ends.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QHasSlider;
import com.sytalin.canvas.core.iapi.QSlider;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.change.SingletonAfterChange;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.iapi.widgets.Slider;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SliderComponent extends Slider {
	/**
	 * Number of integer steps in the Swing range. It fits in an int, so the cast in the
	 * constructor keeps its value.
	 */
	private static final double cSliderResolution = 200000000;
	protected SliderUI ui;
	protected QSlider slider;
	/**
	 * True only while _updateSlider copies model state into the view; the change listener checks
	 * it so those setters are not written back to the model.
	 */
	protected transient boolean updating;

	private XInternalCanvas.Listener canvasListener = new XInternalCanvas.ListenerAdapter() {
		@Override
		public void canvasObjectPropertyChanged(XInternalCanvas sender, XCanvasObject object) {
			// Only changes to the wired slider cause a refresh; changes to other canvas objects
			// are ignored.
			if (object == slider) {
				updateSlider();
			}
		}
	};

	private IPropertyObject.Mutable.Listener propertyListener = new IPropertyObject.Mutable.Listener() {
		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(final T object, final XProperty<? super T, V> property,
			final V oldValue, final V newValue) {
			updateSlider();
		}
	};

	/**
	 * The Swing range is set once here; model bounds are applied later only through the conversion
	 * helpers.
	 */
	public SliderComponent(SliderUI ui) {
		this.ui = ui;
		setOpaque(false);
		setMinimum(0);
		setMaximum((int)cSliderResolution);
	}

	/**
	 * Must run before any refresh, because _updateSlider and the converters dereference slider.
	 * The first _updateSlider runs at once, so the view matches the model as soon as wiring ends.
	 */
	public void wire(QSlider slider) {
		this.slider = slider;
		slider.addListener(propertyListener);
		slider.getCanvas().addListener(canvasListener);
		_updateSlider();
	}

	/**
	 * Removes both listeners; a component that was never wired does nothing here.
	 */
	public void unwire() {
		if (slider != null) {
			slider.removeListener(propertyListener);
			slider.getCanvas().removeListener(canvasListener);
		}
	}

	/**
	 * Both listeners end up here; the refresh is handed to a SingletonAfterChange posted for this
	 * component instead of running inside the notification.
	 */
	public void updateSlider() {
		new SingletonAfterChange(this) {
			@Override
			public void singleAfter() {
				_updateSlider();
			}
		}.post();
	}

	private void _updateSlider() {
		// Re-entrancy guard: setValue and the other setters fire change events. The finally clears
		// the flag even if a model getter throws.
		if (!updating) {
			updating = true;
			try {
				// Labels are rebuilt first because their keys come from convertToSliderValue and
				// so depend on the current model bounds.
				updateLabelTable();
				setSliderValue(slider.getValue().getNumberValue());
				setPaintLabels(slider.isDisplayLabels());
				setPaintTicks(slider.isDisplayTicks());
				setSliderMinorTickSpacing(slider.getMinorTickSpacing());
				setSliderMajorTickSpacing(slider.getMajorTickSpacing());
				setSnapToTicks(slider.isSnapToTicks());
				setInverted(slider.isInverted());
				setOrientation(slider.getOrientation() == QHasSlider.Orientation.Horizontal ? SwingConstants.HORIZONTAL
					: SwingConstants.VERTICAL);

			} finally {
				updating = false;
			}
		}
	}

	/**
	 * Puts one label per step from minimum to maximum, using the major spacing, or the minor
	 * spacing if that is zero; with both zero the table is empty.
	 */
	private void updateLabelTable() {
		double start = slider.getMinimum();
		double end = slider.getMaximum();
		double increment = slider.getMajorTickSpacing();
		Hashtable<Integer, JComponent> table = new Hashtable<Integer, JComponent>();
		if (increment == 0) {
			increment = slider.getMinorTickSpacing();
		}
		if (increment != 0) {
			double pixelGapSize = 5.0;
			int pixels = (slider.getOrientation() == QHasSlider.Orientation.Vertical) ? getPreferredSize().height : getPreferredSize().width;
			// If labels would sit closer than about 5 pixels, the step is multiplied by a whole
			// factor, which is at least 1 because this condition holds. Example: range 0..1000,
			// step 10, width 200: 100 steps exceed 200/5 = 40, so the step becomes 10 *
			// floor(1000*5/200/10) = 20.
			if ((end - start) / increment > (pixels) / pixelGapSize) {
				increment *= Math.floor((end - start) * pixelGapSize / pixels / increment);
			}
			for (double counter = start; counter <= end; counter += increment) {
				table.put(convertToSliderValue(counter), getLabel(counter));
			}
		}
		setLabelTable(table);
	}

	private JLabel getLabel(double number) {
		JLabel label = new JLabel(slider.getNumberFormat().format(number));
		label.setFont(FontUtilities.getFont(slider));
		label.setForeground(slider.getForegroundColor());
		return label;
	}

	/**
	 * Maps a model value linearly onto the integer scale; e.g. min 10, max 20, value 15 gives 0.5
	 * * 200000000 = 100000000.
	 */
	private int convertToSliderValue(double val) {
		double min = slider.getMinimum();
		double max = slider.getMaximum();
		return (int)Math.round((val - min) / (max - min) * cSliderResolution);
	}

	/**
	 * Inverse of convertToSliderValue. Results within 1e-6 of a whole number are snapped to it, so
	 * that integer rounding on the scale does not show up as values like 14.9999999.
	 */
	private double convertFromSliderValue(int val) {
		double min = slider.getMinimum();
		double max = slider.getMaximum();
		double ret = min + (val / cSliderResolution * (max - min));
		double round = Math.round(ret);
		if (Math.abs(ret - round) < 1e-6) {
			ret = round;
		}
		return ret;
	}

	/**
	 * Converts a length such as a tick spacing, so the minimum is not subtracted; e.g. spacing 2
	 * on range 0..20 gives 20000000.
	 */
	private int convertToSliderRange(double val) {
		return (int)Math.round(val / (slider.getMaximum() - slider.getMinimum()) * cSliderResolution);
	}

	/**
	 * Long transaction for the drag in progress, or null when none is open.
	 */
	transient ITransaction transaction;

	@Override
	public void setValueIsAdjusting(boolean flag) {
		super.setValueIsAdjusting(flag);
		// Repeated true calls reuse the open transaction. False commits it and clears it, so all
		// value changes made during one drag land in a single named transaction.
		if (flag) {
			if (transaction == null) {
				transaction = ui.getCanvasUI().beginLongTransaction(Messages.getString("SliderComponent_SliderComponentUndoName"));
			}
		} else {
			if (transaction != null) {
				transaction.commit();
			}
			transaction = null;
		}
	}

	/**
	 * Writes user changes to the model as a number value. It is skipped while the component is
	 * unwired or while _updateSlider is applying model state.
	 */
	public ChangeListener createChangeListener() {
		return new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (slider != null && !updating) {
					slider.setValue(QInternalValueFactory.cInstance.createNumberValue(getSliderValue()));
				}
			}
		};
	}

	public void setSliderMinimum(double min) {
		setMinimum(convertToSliderValue(min));
	}

	public void setSliderMaximum(double max) {
		setMaximum(convertToSliderValue(max));
	}

	public void setSliderValue(double val) {
		setValue(convertToSliderValue(val));
	}

	public void setSliderMinorTickSpacing(double spacing) {
		setMinorTickSpacing(convertToSliderRange(spacing));
	}

	public void setSliderMajorTickSpacing(double spacing) {
		setMajorTickSpacing(convertToSliderRange(spacing));
	}

	public double getSliderMinimum() {
		return convertFromSliderValue(getMinimum());
	}

	public double getSliderMaximum() {
		return convertFromSliderValue(getMaximum());
	}

	public double getSliderValue() {
		return convertFromSliderValue(getValue());
	}
}
