/*
 * Edits a numeric chart-axis property that can be left automatic, with one inspector cell holding
 * a check box for choosing a manual value and a number field for that value. Subclasses say how
 * the automatic flag is read and written for one axis property by looking up an axis interface in
 * the owner's context; with no such interface the flag reads as null and writes are dropped, and a
 * MultipleValueException reads as false. The check box shows the inverse of the flag, and the
 * number field is enabled only while the flag is exactly false.
 */
package com.sytalin.chart.ui.internal.inspector;

import com.sytalin.chart.core.api.axis.QHas2DAxisProperties;
import com.sytalin.chart.core.api.axis.QHasNumberAxisProperties;
import com.sytalin.chart.core.api.axis.QHasValueAxisProperties;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.property.AbstractValueBasedPropertyEditor;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.DoubleTextField;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public abstract class AutoValuePropertyEditor extends AbstractValueBasedPropertyEditor<Double> {

	protected abstract void setBooleanValue(Boolean value) ;
	
	protected abstract Boolean getBooleanValue();
	
	/**
	 * Null, meaning no axis was found, disables the field just as true does; only Boolean.FALSE
	 * lets a number be typed.
	 */
	protected boolean canSetDoubleValue() {
		Boolean auto = getBooleanValue();
		if(auto!=null&&!auto)
			return true; 
		
		return false;
	}
	
	/**
	 * Serves as both cell editor and cell renderer; it gives each child control its own action and
	 * forwards both to the base inspector action it is handed.
	 */
	@SuppressWarnings("serial")
	private class DoublePropertyEditor extends UpdatablePanel	
		implements IWidget<Double>
	{
		/**
		 * Whenever the field is enabled or disabled it shows a grey border only while enabled, and
		 * it reloads its value from the current value of its inspector action when it has one.
		 */
		DoubleTextField valueField = new DoubleTextField(null,null,4,false) {
			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled);
				this.setBorder(enabled?new LineBorder(Color.gray):null);
				if(getInspectorAction()!=null)
					setValue(getInspectorAction().getCurrentValue());
			}
		};
		CheckBox box = new CheckBox(null);
		AbstractInspectorAction<Double> baseAction;
		/**
		 * Number shown in the field; fieldAction reads it back in updateAction.
		 */
		Double value;
		
		DoublePropertyEditor () {
			setLayout(new MigLayout("fill, ins 0", "", "fill"));
			setBorder(null);
			valueField.setBackground(Color.white);
			valueField.setBorder(null);
			
			box.setBackground(Color.white);
			box.setBorder(new EmptyBorder(2, 5, 2, 0));
			add(box, "");
			add(valueField, "growx 100");
		}
		
		@Override
		public AbstractInspectorAction<Double> getInspectorAction() {
			return baseAction;
		}

		@Override
		public Double getValue() {
			return value;
		}

		/* (non-Javadoc)
		 * @see com.dornelix.general.ui.api.widgets.UpdatablePanel#setEnabled(boolean)
		 */
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			update();
		}

		/* (non-Javadoc)
		 * @see com.dornelix.general.ui.api.widgets.UpdatablePanel#update()
		 */
		@Override
		public void update() {
			// The refresh waits until the outer editor has an owner, since the subclasses' flag
			// lookups dereference owner.
			if(AutoValuePropertyEditor.this.owner != null)
				super.update();
		}
	
		@Override
		public void setInspectorAction( AbstractInspectorAction<Double> action)
		{
			// A ticked box means manual, so the flag written is the negation of the box: ticked
			// writes false, unticked writes true. The base action is then fired with this widget
			// as source so the change reaches the inspector.
			AbstractInspectorAction<Boolean> boxAction = new AbstractWidgetAction<Boolean>(this) {
				@Override
				protected void performAction(IWidget<Boolean> owner) {
					setBooleanValue(!owner.getValue());
					WidgetAdapter.fireAction(DoublePropertyEditor.this, getInspectorAction());
				}

				/* (non-Javadoc)
				 * @see com.dornelix.general.ui.iapi.actions.AbstractWidgetAction#updateAction()
				 */
				@Override
				protected void updateAction() {
					super.updateAction();
					// Example: a flag of true leaves the box unticked, false ticks it, and null
					// leaves the box value null.
					setCurrentValue(getBooleanValue() != null?(!getBooleanValue()):null);
				}
				
			};
			addAction(boxAction);
			
			// A typed number is stored in this widget first, then the base action is fired with
			// this widget as source.
			AbstractInspectorAction<Double> fieldAction = new AbstractWidgetAction<Double>(this) {
				@Override
				protected void performAction(IWidget<Double> owner) {
					DoublePropertyEditor.this.setValue(owner.getValue());
					WidgetAdapter.fireAction(DoublePropertyEditor.this, getInspectorAction());
				}

				/* (non-Javadoc)
				 * @see com.dornelix.general.ui.iapi.actions.AbstractWidgetAction#updateAction()
				 */
				@Override
				protected void updateAction() {
					super.updateAction();
					// Enablement is recomputed on each update, so ticking the box enables the
					// field at the next refresh.
					setEnabled(canSetDoubleValue());
					setCurrentValue(DoublePropertyEditor.this.getValue());
				}
			};
			addAction(fieldAction);
			
			// The passed action is kept only as the base action that both child actions fire.
			box.setInspectorAction(boxAction);
			valueField.setInspectorAction(fieldAction);
			
			WidgetAdapter.willSetAction(this, action);
			baseAction = action;
			WidgetAdapter.didSetAction(this, action);
		}

		@Override
		public void setOptions( Collection<? extends Double> options )
		{
			
		}

	
		/* (non-Javadoc)
		 * @see com.dornelix.general.ui.api.widgets.IWidget#setValue(java.lang.Object)
		 */
		@Override
		public void setValue(Double value) {
			// The value is stored even before an owner exists; only the refresh waits for one.
			this.value = value;
			if(AutoValuePropertyEditor.this.owner != null)
				update();
		}

		
		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			WidgetAdapter.propertyChange(this, evt);
		}
	}
	
	public AutoValuePropertyEditor() {
		setWidget( new DoublePropertyEditor() );
	}
	
	@Override
	protected Component getEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {

		// The component from the base class is cast to the DoublePropertyEditor set in the
		// constructor and updated before it is returned, so the box and field reflect the current
		// flag and value.
		DoublePropertyEditor fpe = (DoublePropertyEditor) super.getEditorComponent(table, value, isSelected, row, column) ;
		fpe.update();
		
		return fpe ;
	}	
	@Override
	protected Component getRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		

		// Rendering refreshes the same way, so cells that are not being edited also show the
		// current state.
		DoublePropertyEditor fpe = (DoublePropertyEditor) super.getRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		fpe.update();
		
		return fpe ;
	}	
	
	/**
	 * Flag is the number axis's minimum-default setting; the subclasses below differ only in the
	 * interface they look up and the default flag they read and write.
	 */
	public static class AxisMinimumEditor extends AutoValuePropertyEditor
	{
		@Override
		protected Boolean getBooleanValue() {
			QHasNumberAxisProperties axis = owner.getContext().getInterface(QHasNumberAxisProperties.class);
			
			try {
				return (axis != null)?axis.isMinimumDefault():null;
			} catch (MultipleValueException e) {
				// Mixed values across several selected axes read as false, i.e. manual: the box is
				// ticked and the field is enabled.
				return Boolean.FALSE;
			}
		}

		@Override
		protected void setBooleanValue(Boolean value) {
			QHasNumberAxisProperties axis = owner.getContext().getInterface(QHasNumberAxisProperties.class);
			if(axis != null)
				axis.setMinimumDefault(value);
			
		}
	}

	public static class AxisMaximumEditor extends AutoValuePropertyEditor
	{
		@Override
		protected Boolean getBooleanValue() {
			// Maximum-default flag of the number axis.
			QHasNumberAxisProperties axis = owner.getContext().getInterface(QHasNumberAxisProperties.class);
			
			try {
				return (axis != null)?axis.isMaximumDefault():null;
			} catch (MultipleValueException e) {
				return Boolean.FALSE;
			}
		}

		@Override
		protected void setBooleanValue(Boolean value) {
			QHasNumberAxisProperties axis = owner.getContext().getInterface(QHasNumberAxisProperties.class);
			if(axis != null)
				axis.setMaximumDefault(value);
			
		}
	}
	
	public static class AxisGridSpacingEditor extends AutoValuePropertyEditor
	{
		@Override
		protected Boolean getBooleanValue() {
			// Grid spacing uses the 2D axis interface rather than the number-axis one.
			QHas2DAxisProperties axis = owner.getContext().getInterface(QHas2DAxisProperties.class);
			
			try {
				return (axis != null)?axis.isGridSpacingDefault():null;
			} catch (MultipleValueException e) {
				return Boolean.FALSE;
			}
		}

		@Override
		protected void setBooleanValue(Boolean value) {
			QHas2DAxisProperties axis = owner.getContext().getInterface(QHas2DAxisProperties.class);
			if(axis != null)
				axis.setGridSpacingDefault(value);
			
		}
	}
	
	public static class AxisTickSpacingEditor extends AutoValuePropertyEditor
	{
		@Override
		protected Boolean getBooleanValue() {
			// Tick spacing also uses the 2D axis interface.
			QHas2DAxisProperties axis = owner.getContext().getInterface(QHas2DAxisProperties.class);
			
			try {
				return (axis != null)?axis.isTickSpacingDefault():null;
			} catch (MultipleValueException e) {
				return Boolean.FALSE;
			}
		}

		@Override
		protected void setBooleanValue(Boolean value) {
			QHas2DAxisProperties axis = owner.getContext().getInterface(QHas2DAxisProperties.class);
			if(axis != null)
				axis.setTickSpacingDefault(value);
			
		}
	}
	
	public static class AxisNumberSpacingEditor extends AutoValuePropertyEditor
	{
		@Override
		protected Boolean getBooleanValue() {
			// Number spacing, like the origin below, uses the value-axis interface.
			QHasValueAxisProperties axis = owner.getContext().getInterface(QHasValueAxisProperties.class);
			
			try {
				return (axis != null)?axis.isNumberSpacingDefault():null;
			} catch (MultipleValueException e) {
				return Boolean.FALSE;
			}
		}

		@Override
		protected void setBooleanValue(Boolean value) {
			QHasValueAxisProperties axis = owner.getContext().getInterface(QHasValueAxisProperties.class);
			if(axis != null)
				axis.setNumberSpacingDefault(value);
			
		}
	}

	public static class AxisOriginEditor extends AutoValuePropertyEditor
	{
		@Override
		protected Boolean getBooleanValue() {
			// Origin-default flag; a MultipleValueException again reads as manual.
			QHasValueAxisProperties axis = owner.getContext().getInterface(QHasValueAxisProperties.class);
			
			try {
				return (axis != null)?axis.isOriginDefault():null;
			} catch (MultipleValueException e) {
				return Boolean.FALSE;
			}
		}

		@Override
		protected void setBooleanValue(Boolean value) {
			QHasValueAxisProperties axis = owner.getContext().getInterface(QHasValueAxisProperties.class);
			if(axis != null)
				axis.setOriginDefault(value);
			
		}
	}

}
