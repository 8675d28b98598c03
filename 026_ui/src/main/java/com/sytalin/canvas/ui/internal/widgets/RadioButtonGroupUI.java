/*
 * Renders a radio button group model as a Swing component with one radio button per option plus an
 * optional title label, and keeps it in step with the model both ways. wireComponent registers the
 * listener and builds the buttons; a value change reselects a button after the change completes,
 * while option, title, title position, background and text format changes rebuild the panel on the
 * Swing thread. Clicking a button runs an undoable operation that sets the model value, which then
 * returns through the listener as a value change. unwireComponent removes the listener before the
 * base class unwires.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QHasOptions;
import com.sytalin.canvas.core.iapi.QRadioButtonGroup;
import com.sytalin.engine.api.QValue;
import com.dornelix.canvas.ui.iapi.ComponentWrapperUI;
import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class RadioButtonGroupUI extends ComponentWrapperUI 
{
	private QHasOptions.Listener listener = new QHasOptions.Listener() 
	{	
		public <T extends IPropertyObject.Mutable,V> void propertyDidChange(T object,XProperty<? super T, V> property,V oldValue,V newValue) 
		{
			if(property == QRadioButtonGroup.value)
			{
				updateValue();
			}
			else if(property == QRadioButtonGroup.cLabelPositionProperty || property == QRadioButtonGroup.cLabelProperty || property == IHasBackground.backgroundColor)
			{
				configure();
			}
			else if(property.getTargetClass().isAssignableFrom(IHasTextFormat.class))
			{
				configure();
			}
		}
		public void optionsChanged(QHasOptions sender) 
		{
			configure();
		}
		private void updateValue()
		{
			new InsignificantAfterChange()
			{
				public void after() 
				{
					// The posted work re-reads the model when it runs and does nothing if it is
					// null.
					if (getModel() != null)
					{
						getRadioButtonPanel().select(getModel().getValue());
					}
				}
			}.post();
		}
		private void configure()
		{
			UIUtilities.postSwingChange(new Runnable()
			{
				public void run() {
					if (getModel() != null)
					{
						getRadioButtonPanel().configure(getModel());
					}
				}
			});
		}
	};

	protected JComponent createComponent() 
	{
		return new RadioButtonPanel();
	}
	protected void unwireComponent() 
	{
		getModel().removeListener(listener);
		super.unwireComponent();
	}
	protected void wireComponent() 
	{
		super.wireComponent();
		getModel().addListener(listener);
		getRadioButtonPanel().configure(getModel());
	}
	
	public QRadioButtonGroup getModel() 
	{
		return (QRadioButtonGroup)super.getModel();
	}
	private RadioButtonPanel getRadioButtonPanel() 
	{
		return (RadioButtonPanel)getTargetComponent();
	}

	private class RadioButtonPanel extends JComponent
	{
		ButtonGroup group;

		public RadioButtonPanel() 
		{
			setLayout(new BorderLayout());
			setOpaque(false);
		}
		
		protected void configure(QRadioButtonGroup model)
		{
			// Everything is rebuilt on each call, including a new ButtonGroup, so the selection is
			// restored from the model's current value.
			removeAll();
			List<QValue> values = model.getOptions();
			List<String> labels = model.getLabels();
			String title = model.getLabel();
			Position titlePosition = model.getLabelPosition();
			QValue currentValue = model.getValue();
			
			group = new ButtonGroup();
			if(values.size() > 0)
			{
				if(title != null && title.length() > 0)
				{
					String constraint = BorderLayout.NORTH;
					int pos = SwingConstants.CENTER;
					// TOP and any other position keep the centred title above the buttons; LEFT
					// and RIGHT put it beside them aligned to the leading edge, and BOTTOM puts it
					// below, centred.
					switch(titlePosition)
					{
						case LEFT:
							constraint = BorderLayout.WEST;
							pos = SwingConstants.LEADING;
							break;
						case RIGHT:
							constraint = BorderLayout.EAST;
							pos = SwingConstants.LEADING;
							break;
						case BOTTOM:
							constraint = BorderLayout.SOUTH;
					}
					JLabel label = new JLabel(title,pos);
					label.setBackground(ColorUtilities.cTransparent);
					label.setForeground(model.getForegroundColor());
					label.setFont(FontUtilities.getFont(model));
					add(label,constraint);
				}
				JComponent radioPanel = new JPanel();
				radioPanel.setDoubleBuffered(false);
				radioPanel.setLayout(new MigLayout("","fill"));
				radioPanel.setBackground(ColorUtilities.cTransparent);
				for(int ct = 0;ct < values.size();ct++)
				{
					// Labels are read by option index, so the model's label list must have at
					// least as many entries as its options.
					radioPanel.add(createRadioButton(values.get(ct),labels.get(ct),group,model),"wrap");
				}
				add(radioPanel,BorderLayout.CENTER);
				
				if(currentValue != null)
				{
					select(currentValue);
				}
			}
			else
			{
				// With no options only a warning label is shown and the group has no buttons, so
				// select finds nothing.
				add(new JLabel(Messages.getString("RadioButtonGroupUI_WarningMsg")),BorderLayout.CENTER);
			}
			// The model's object size only grows to fit: preferred 120x80 against a model size of
			// 100x100 sets it to 120x100, while a model already large enough is left unchanged.
			Dimension size = getPreferredSize();
			SubxDimension modelSize = getModel().getObjectSize();
			if(size.width > modelSize.width || size.height > modelSize.height)
			{
				getModel().setObjectSize(new SubxDimension(Math.max(size.width, modelSize.width),Math.max(size.height,modelSize.height)));
			}
		}
		protected JRadioButton createRadioButton(QValue value,String label,ButtonGroup group,QRadioButtonGroup model) 
		{
			JRadioButton button = new JRadioButton(label);
			ValueAction action = new ValueAction(label,value);
			// setAction sets the button text from the action's NAME, which is the same label.
			button.setAction(action);
			button.setBackground(ColorUtilities.cTransparent);
			button.setForeground(model.getForegroundColor());
			button.setFont(FontUtilities.getFont(model));
			group.add(button);
			return button;
		}

		public void select(QValue value) 
		{
			Enumeration<AbstractButton> enumer = group.getElements();
			while(enumer.hasMoreElements())
			{
				AbstractButton button = enumer.nextElement();
				ValueAction action = (ValueAction)button.getAction();
				// The first button whose value compares equal is selected; if none matches, the
				// previous selection stays. The cast relies on every button here carrying a
				// ValueAction.
				if(action.getActionValue().compare(value) == 0)
				{
					button.setSelected(true);
					break;
				}
			}
		}
	}
	private class ValueAction extends AbstractAction 
	{
		private QValue actionValue;
		public ValueAction(String label, QValue value)
		{
			putValue(NAME,label);
			actionValue = value;
		}

		public void actionPerformed(ActionEvent e) 
		{
			// The change goes through the canvas UI under a localized undo name, so the user can
			// undo it.
			getCanvasUI().perform(Messages.getString("RadioButtonGroupUI_UndoName"),new VoidOperation() 
			{
				public void execute() { getModel().setValue(actionValue); }
			});
		}

		public QValue getActionValue() 
		{
			return actionValue;
		}
		
	}
}
