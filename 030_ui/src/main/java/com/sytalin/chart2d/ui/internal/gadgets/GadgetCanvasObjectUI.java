/*
 * Base for canvas objects that draw a gadget through a JFreeChart plot fed by one shared value
 * dataset. A listener on the model pushes each value change into the dataset. Any other change
 * except location re-runs the subclass's configurePlot later, on the Swing event thread. setModel
 * moves that listener from the old model to the new one.
 */
package com.sytalin.chart2d.ui.internal.gadgets;

import com.sytalin.chart2d.core.iapi.gadgets.QGadget;
import com.sytalin.engine.api.QHasValue;
import com.sytalin.engine.api.QValue;
import com.dornelix.canvas.core.api.IHasLocation;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.iapi.ComponentWrapperUI;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;

import javax.swing.SwingUtilities;

import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.ValueDataset;

public abstract class GadgetCanvasObjectUI extends ComponentWrapperUI {
	private DefaultValueDataset valueDataset;
	/**
	 * Value updates are posted as an insignificant change, and a null value leaves the dataset as
	 * it was.
	 */
	private IPropertyObject.Mutable.Listener listener = new IPropertyObject.Mutable.Listener() {

		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property,
				V oldValue, V newValue) {
			if (property == QHasValue.value) {
				new ValueChange<QValue>((QValue) oldValue, (QValue) newValue) {
					protected void set(QValue value) {
						if (value != null) {
							valueDataset.setValue(value.getNumberValue());
						}
					}

					public boolean isSignificant() {
						return false;
					}
				}.post();
			} else if (property != IHasLocation.location) {
				// Reconfiguration waits until the change completes and then runs on the event
				// thread. The model check skips it if the UI was detached in the meantime.
				new InsignificantAfterChange() {
					public void after() {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (getModel() != null) {
									configurePlot();
								}
							}
						});
					}
				}.post();
			}
		}
	};

	/**
	 * Creates the dataset once. Subclasses call this from createComponent, so the plot and the
	 * listener share one instance.
	 */
	protected ValueDataset createValueDataset() {
		if (valueDataset == null) {
			valueDataset = new DefaultValueDataset();
		}

		return valueDataset;
	}

	public void setModel(XCanvasObject model) {
		if (getModel() != null) {
			getModel().removeListener(listener);
		}

		super.setModel(model);

		if (getModel() != null) {
			getModel().addListener(listener);
		}
	}

	public QGadget getModel() {
		return (QGadget) super.getModel();
	}

	/**
	 * Relies on createValueDataset having run, since valueDataset is assigned only there.
	 */
	protected void wireComponent() {
		super.wireComponent();
		configurePlot();
		valueDataset.setValue(getModel().getValue().getNumberValue());
	}

	protected abstract void configurePlot();
}
