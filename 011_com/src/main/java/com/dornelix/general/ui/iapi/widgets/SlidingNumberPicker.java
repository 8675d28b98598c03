package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Format;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BoundedRangeModel;
import javax.swing.InputMap;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/*
 * A picker made up of a slider and numberbox. Moving the slider results in the number box updating and vice versa
 */
public class SlidingNumberPicker extends PanelWidget<Integer> {
	protected JSlider slider;
	protected TextField<Integer> textField;	
	protected int currentValue;
	
	
	// =============================================================================================
	// Actions
	// =============================================================================================

	/**
	 * Action used for nudging the value.
	 * This nudge action is put in the actionmap for four keyboard actions - Arrow up, page-up, arrow down and page-down
	 * Enum is used to differentiate between them. 
	 */
	protected static class NudgeValueAction extends AbstractAction {
		/**
		 * Up and Down move by 1, PageUp and PageDown by 10; setValue clamps the result to the
		 * slider's range.
		 */
		public enum Amount { Up, PageUp, Down, PageDown }

		private Amount amount;
		private SlidingNumberPicker picker;

		public NudgeValueAction(Amount amount, SlidingNumberPicker picker) {
			this.amount = amount;
			this.picker = picker;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			switch(amount) {
			case Up :
				picker.setValue(picker.getValue() + 1);
				break;
			case PageUp :
				picker.setValue(picker.getValue() + 10);
				break;
			case Down :
				picker.setValue(picker.getValue() - 1);
				break;
			case PageDown :
				picker.setValue(picker.getValue() - 10);
				break;
			}
		}
	}

	
	// =============================================================================================
	// Construction
	// =============================================================================================	
	
	
	public SlidingNumberPicker() {
		this(null, null);
	}
	public SlidingNumberPicker(AbstractInspectorAction<Integer> action) {
		this(action, null);
	}	
	public SlidingNumberPicker(BoundedRangeModel rangeModel) {
		this(null, rangeModel);
	}
	public SlidingNumberPicker(AbstractInspectorAction<Integer> action, BoundedRangeModel rangeModel) {
		super(action);
		initComponents(rangeModel);

		// Keep track of the last focused component.
		// When the panel itself gains focus, focus is passed back to the last focused child.
		FocusListener focusListener = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				Component focusedComponent = e.getComponent();
				if(focusedComponent == SlidingNumberPicker.this && lastFocusedChild != null) {
					lastFocusedChild.requestFocusInWindow();
				} else {
					lastFocusedChild = focusedComponent;
				}
			}
		};
		addFocusListener(focusListener);
		slider.addFocusListener(focusListener);
		textField.addFocusListener(focusListener);
		
		// Pushes the initial currentValue of 0 into both controls. A slider whose minimum is above
		// 0 shows its minimum instead, and the change listener then sets currentValue to that
		// minimum.
		update();
	}

	
	// =============================================================================================
	// UI Building
	// =============================================================================================	
	
	
	private void initComponents(BoundedRangeModel rangeModel) {
		setLayout(new MigLayout("insets 0, gapy 6"));

		// Without a range model the slider keeps the JSlider default range of 0 to 100.
		slider = new Slider();
		if(rangeModel != null)
			slider.setModel(rangeModel);
		slider.setPaintLabels(false);
		slider.setPaintTicks(false);
		slider.setOpaque(false);		
		slider.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// While pressed, setValue still stores each dragged value but does not fire;
				// release fires once.
				suspendUpdates = true;	
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				suspendUpdates = false;					
				//makes sure the action is fired when mouse is released
				SlidingNumberPicker.this.fireAction();
			}
		});
		slider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				JSlider slider = (JSlider)e.getSource();
				int value = slider.getValue();
				// The text field follows every slider change, including each drag step.
				textField.setValue(value);

				//This is the case when dragging slider
				if(value != currentValue) { 
					// When update moves the slider to currentValue this test fails, so setValue is
					// not re-entered.
					setValue(value);
				}
			}
		});	
	
		textField = new TextField<Integer>();		
		textField.setColumns(5);
		textField.setInspectorAction(new AbstractInspectorAction<Integer>() {
			@Override
			protected void performAction(ActionEvent e) {
				Number value = getCurrentValue();
				// Only a differing value is applied; a null value changes nothing.
				if(value != null && !value.equals(SlidingNumberPicker.this.currentValue)) {
					SlidingNumberPicker.this.setValue(value.intValue());
				}
				//If the textfield is empty, set it back to the current value
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run() {
						if(SlidingNumberPicker.this.textField.getText().isEmpty()) {
							SlidingNumberPicker.this.textField.setValue(SlidingNumberPicker.this.currentValue);
						}
					}
				});
			}
		});
		
		// Textbox 'nudge' actions
		ActionMap actionMap = textField.getActionMap();
		// Bound in the text field's focused input map only; the slider keeps its own key handling.
		actionMap.put("nudgeUp", new NudgeValueAction(NudgeValueAction.Amount.Up, this));
		actionMap.put("nudgePageUp", new NudgeValueAction(NudgeValueAction.Amount.PageUp, this));		
		actionMap.put("nudgeDown", new NudgeValueAction(NudgeValueAction.Amount.Down, this));
		actionMap.put("nudgePageDown", new NudgeValueAction(NudgeValueAction.Amount.PageDown, this));
		InputMap inputMap = textField.getInputMap();
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "nudgeUp");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "nudgePageUp");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "nudgeDown");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "nudgePageDown");

		// Build full panel	
		add(slider, "push, grow, aligny top");
		// "width pref!" pins the text field to its preferred width, so the slider takes any extra
		// width.
		add(textField, "width pref!, aligny top");
	}

	/**
	 * Limits the text field's maximum height to the panel's height before laying out.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		textField.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
		super.setBounds(x, y, width, height);
	}

	
	// =============================================================================================
	// IWidget
	// =============================================================================================

	@Override
	public Integer getValue() {
		return currentValue;
	}
	@Override
	public void setValue(Integer obj) {	
		if(obj != null) {
			int max = slider.getMaximum();
			// Set the value to the valid range
			if(obj.intValue() >= max) {
				obj = max;
			} else {
				int min = slider.getMinimum();
				if(obj.intValue() <= min)
					obj = min;
			}
			// Only currentValue changes here; the slider and text field move when update runs.
			currentValue = obj;
			// Fire only if not in the middle of dragging the slider
			if(!suspendUpdates) {
				fireAction();
			}
		}
	}

	@Override
	public void update() {
		slider.setValue(currentValue);
		textField.setValue(currentValue);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Returns early when the state is unchanged, so update is not run again.
		if(isEnabled() == enabled) {
			return;
		}		
		slider.setEnabled(enabled);
		textField.setEnabled(enabled);
		super.setEnabled(enabled);
		update();
	}

	
	// =============================================================================================
	// Methods
	// =============================================================================================	

	public void setTextFormat(Format format) {
		textField.setFormat(format);
		// Reformats the shown value with the new format.
		update();
	}
	public void setTextColumns(int columns) {
		textField.setColumns(columns);
	}
	public void setSliderRangeModel(BoundedRangeModel model) {
		slider.setModel(model);
	}

	
	// =============================================================================================
	// Variables
	// =============================================================================================
	
	
	// Used to avoid firing changes during a drag
	protected boolean suspendUpdates = false;

	// The component that last got focus. This is so we ensure our focus isn't eaten by our children.
	private Component lastFocusedChild = null;

}
