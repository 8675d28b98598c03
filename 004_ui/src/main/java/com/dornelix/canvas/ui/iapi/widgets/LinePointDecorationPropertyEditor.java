/*
 * Builds a property editor whose widget is a LineEndComboBox. Its options are all registered
 * decoration factories, with the no-decoration entry first. configure reads the isBegin flag from
 * its map to choose which end of the line the previews show.
 */
package com.dornelix.canvas.ui.iapi.widgets;

import com.dornelix.canvas.core.api.line.ILinePointDecoration;
import com.dornelix.canvas.core.api.line.LinePointDecorationFactory;
import com.dornelix.canvas.core.api.line.LinePointDecorationRegistry;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.property.AbstractFactoryBasedPropertyEditor;

import java.util.List;
import java.util.Map;

/**
 * The line point decoration property editor, is used to edit an ILinePointDecoration in
 * Canvas.
 * 
 */
public class LinePointDecorationPropertyEditor extends AbstractFactoryBasedPropertyEditor<ILinePointDecoration,LinePointDecorationFactory> {
	
	@SuppressWarnings("unchecked")
	public void configure( Map<String, Object> map ) {
		boolean begin = ObjectUtilities.getBooleanValue(map.get("isBegin"));
		setWidget(new LineEndComboBox(createAction(),begin));
	}
	
	@Override
	protected AbstractInspectorAction<LinePointDecorationFactory> createAction() {
		final AbstractInspectorAction<LinePointDecorationFactory> action = super.createAction();
		// The options are a list built once when the action is created, so factories registered
		// after this call are not offered.
		action.setCurrentOptions(getSortedDecorationFactories());
		return action;
	}
	
	static public List<LinePointDecorationFactory> getSortedDecorationFactories() {
		final List<LinePointDecorationFactory> ret = CollectionUtilities.createArrayList();
		// Each registry entry is cast to LinePointDecorationFactory. The none entry is moved to
		// the front and the others keep the registry's iteration order. Example: entries A, none,
		// B give none, A, B.
		for ( IFactory<ILinePointDecoration> factory : LinePointDecorationRegistry.instance().getAllEntries() ) {
// no decoration should always be first
			if ( factory == LinePointDecorationRegistry.cNoDecorationFactory ) {
				ret.add(0, (LinePointDecorationFactory) factory);
			}
			else {
				ret.add((LinePointDecorationFactory) factory);
			}
		}
		return ret;
	}
}
