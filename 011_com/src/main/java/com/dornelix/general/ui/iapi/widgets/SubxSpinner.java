/*
 * Shows a value between back and forward arrow buttons. The value is stored in the inspector
 * action, and a SelectionModel computes the neighbouring value in each direction. Each button is
 * disabled when the value is null or the model would return an equal value. Spinning stores the
 * new value, fires the action and then notifies the spin listeners.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.SimpleUpdater;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.EventListener;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class SubxSpinner<T> extends PanelWidget<T> {
	
	public enum Direction {
		FORWARD (1), BACK (-1);
		private int delta;
		
		private Direction(int delta) {
			this.delta = delta;
		}
		
		public int delta() {
			return delta;
		}
	}
	
	/**
	 * Returns the value one step from initial; returning an equal value means no step is possible
	 * in that direction.
	 */
	public interface SelectionModel<T> {
		public T change(T initial, Direction dir);
	}
	
	public interface SpinListener<T> extends EventListener {
		public void valueSpun(SubxSpinner<T> spinner, T oldValue, T newValue, Direction dir);
	}

	private SelectionModel<T> model;
	
	public SubxSpinner(AbstractInspectorAction<T> action, SelectionModel<T> model) {
		this(action, model, null);
	}
	
	/**
	 * accomodate is a sample value whose bold 12 pt width becomes the label's minimum width, so
	 * passing the widest value keeps the label from resizing as values change.
	 */
	public SubxSpinner(AbstractInspectorAction<T> action, SelectionModel<T> model, T accomodate) {	
		super(action);
		this.model = model;
		
		final JButton back = new JButton();
		back.setIcon(Images.instance().getIcon("left-arrow.png"));
		back.setBackground(UIUtilities.getColorFromUIManager("iconButtonBG"));
		
		final JButton forward = new JButton();
		forward.setIcon(Images.instance().getIcon("right-arrow.png"));
		forward.setBackground(UIUtilities.getColorFromUIManager("iconButtonBG"));
		
		back.setRolloverIcon(Images.instance().getIcon("left-arrow-hover.png"));
		forward.setRolloverIcon(Images.instance().getIcon("right-arrow-hover.png"));
		
		back.addActionListener(e -> spinValue(Direction.BACK));
		forward.addActionListener(e -> spinValue(Direction.FORWARD));
		
		// Re-evaluated on each update(); the model's change is called here just to probe whether a
		// step exists, so it runs on every update.
		addUpdatable(() -> back.setEnabled(getValue() != null && !Objects.equals(model.change(getValue(), Direction.BACK), getValue())));
		addUpdatable(() -> forward.setEnabled(getValue() != null && !Objects.equals(model.change(getValue(), Direction.FORWARD), getValue())));
	
		back.setFocusable(false);
		forward.setFocusable(false);
		back.setMargin(new Insets(1,1,1,1));
		forward.setMargin(new Insets(1,1,1,1));
		
		// A null value shows as an empty label.
		SimpleUpdater<String> labelAction = new SimpleUpdater<String>(() -> getValue() == null ? new String() : getValue().toString());
		final Label current = new Label("", labelAction);
		current.setHorizontalAlignment(SwingConstants.CENTER);
		current.setFont(current.getFont().deriveFont(Font.BOLD, 12f));
		
		if (accomodate != null) {
			JLabel temp = new JLabel(accomodate.toString());
			temp.setFont(temp.getFont().deriveFont(Font.BOLD, 12f));			
			Dimension constrain = current.getMinimumSize();
			constrain.width = temp.getPreferredSize().width;
			current.setMinimumSize(constrain);
		}
		
		setLayout(new MigLayout());
		add(back);
		add(current);
		add(forward);
		
		// Sets the initial label text and button states from the current value.
		update();
	}
	
	@Override
	public T getValue() {
		return getInspectorAction().getCurrentValue();
	}

	@Override
	public void setValue(T value) {
		getInspectorAction().setCurrentValue(value);
		fireAction();
	}
	
	/**
	 * Does nothing when the value is null or the model returns an equal value. Listeners run after
	 * setValue, so getValue already returns the new value.
	 */
	public void spinValue(Direction dir) {
		if (getValue() != null) {
			T oldValue = getValue();
			T newValue = model.change(oldValue, dir);
			if (!Objects.equals(oldValue, newValue)) {
				setValue(newValue);
				for(SpinListener<T> spl : getSpinListeners()) {
					spl.valueSpun(this, oldValue, newValue, dir);
				}
			}
		}
	}
	
	/**
	 * Stored in the component's listener list under SpinListener.class, which getSpinListeners
	 * reads back.
	 */
	public void addSpinListener(SpinListener<T> l) {
		listenerList.add(SpinListener.class, l);
	}
	
	public void removeSpinListener(SpinListener<T> l) {
		listenerList.remove(SpinListener.class, l);
	}
	
	@SuppressWarnings("unchecked")
	public SpinListener<T>[] getSpinListeners() {
		return listenerList.getListeners(SpinListener.class);
	}

}
