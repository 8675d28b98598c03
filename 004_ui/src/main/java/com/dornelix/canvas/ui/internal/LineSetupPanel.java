/*
 * Builds the setup panel for a line: a two-column layout with a label and an editor for each
 * property. It covers line type, thickness, colour and pattern, plus the decoration and decoration
 * size at each end. Properties whose values are line-point decorations are diverted from the
 * inherited addProperty to addDecorationProperty. That method shows a LineEndComboBox of
 * decoration factories and writes a new decoration to the line whenever a factory is chosen.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.XHasCanvasLine;
import com.dornelix.canvas.core.api.line.ILinePointDecoration;
import com.dornelix.canvas.core.api.line.LinePointDecorationFactory;
import com.dornelix.canvas.core.api.line.LinePointDecorationRegistry;
import com.dornelix.canvas.core.iapi.line.XHasLineDecorations;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.ui.iapi.AbstractSetupPanel;
import com.dornelix.canvas.ui.iapi.widgets.LineEndComboBox;
import com.dornelix.canvas.ui.iapi.widgets.LinePointDecorationPropertyEditor;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class LineSetupPanel extends AbstractSetupPanel<XInternalLine>{

	@Override
	protected String getTitle(){
		return Messages.getString("LineSetupPanel_title");
	}

	@Override
	protected void setupPane(){
		// wrap 2 starts a new row after every label and editor pair, and the column constraints
		// put a 10-pixel gap between the two columns.
		setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap 2"), "[]10[]"));

		addProperty(XHasCanvasLine.lineType);
		addProperty(IHasLine.lineThickness);
		addProperty(IHasLine.lineColor);
		addProperty(IHasLine.linePattern);
		// The "begin" params are what make addDecorationProperty build this box as the first-point
		// one.
		addProperty(XHasLineDecorations.firstPointDecoration, "begin", false);
		addProperty(XHasLineDecorations.firstPointDecorationSize);
		addProperty(XHasLineDecorations.lastPointDecoration);
		addProperty(XHasLineDecorations.lastPointDecorationSize);

		update();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <V> IWidget<V> addProperty(XProperty<? super XInternalLine, V> property, String params, boolean replace){
		// The choice goes by the property's value class, not by which property it is, so any
		// decoration-valued property gets the combo box.
		if (ILinePointDecoration.class.isAssignableFrom(property.getValueClass())){
			@SuppressWarnings("rawtypes")
			XProperty<? super XInternalLine, ILinePointDecoration> prop = (XProperty)ObjectUtilities.cast(property);
			return (IWidget<V>)ObjectUtilities.cast(addDecorationProperty(prop, params, replace));
		}
		return super.addProperty(property, params, replace);
	}

	private LineEndComboBox addDecorationProperty(final XProperty<? super XInternalLine, ILinePointDecoration> property, String params, boolean replace){
		ILinePointDecoration		initialDecoration = getInitialValue(property, null);
		AbstractWidgetAction<LinePointDecorationFactory>			action = new AbstractWidgetAction<LinePointDecorationFactory>(){

			@Override
			protected void performAction(IWidget<LinePointDecorationFactory> widget){
				if (property != null && getCanvasObject() != null){
					// Each choice creates a fresh decoration from the selected factory, and
					// nothing is written while no canvas object is set.
					property.set(getCanvasObject(), widget.getValue().create());
				}
			}
		};
		action.setCurrentOptions(LinePointDecorationPropertyEditor.getSortedDecorationFactories());
		// The box starts on the factory that LinePointDecorationRegistry maps the current
		// decoration to, and its options come in the order getSortedDecorationFactories gives.
		action.setCurrentValue(LinePointDecorationRegistry.instance().getFactory(initialDecoration));

		LineEndComboBox				box = new LineEndComboBox(action, ObjectUtilities.equals(params, "begin"));

		add(new JLabel(XPropertyLabelRegistry.cInstance.getLabelFor(property) + ": "), "shrink");
		// The params serve only to set the begin flag above; the box's layout constraints come
		// from getParams with null.
		add(box, getParams(null, "grow, pushx", false));
		return box;
	}

	/**
	 * Applies no defaults from the action context.
	 */
	@Override
	protected void setupDefaults(IActionContext context){
	}

}
