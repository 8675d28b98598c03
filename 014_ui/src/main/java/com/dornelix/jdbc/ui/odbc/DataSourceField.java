/*
 * Lets the user choose an ODBC data source name from a single combo box that is pinned to the top
 * of the panel and stretched across its full width. The "SetDSN" action feeds that combo:
 * actionGetOptionsSetDSN lists the names, actionUpdateSetDSN pushes the stored value, and
 * actionDoSetDSN records a pick. Whichever action sets the value also fires this panel's action.
 */
package com.dornelix.jdbc.ui.odbc;

import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

import java.util.Arrays;
import java.util.Collection;

public class DataSourceField extends PanelWidget<String> implements SubxLayoutConstants, IPluginReferencable{
	
	String value; // name of the selected data source
	public DataSourceField() {
		SubxLayout layout = new SubxLayout();
		setLayout(layout);
		SimpleWidgetAction<String> cda = new SimpleWidgetAction<String>("SetDSN",this);
		addAction(cda);
		add(new ComboBox(cda),"dsn-combo");
		SimpleWidgetAction<Void> cma = new SimpleWidgetAction<Void>("CreateDSN",this);
		addAction(cma);

		// The left and right constraints together make the combo as wide as the container.
		layout.addConstraint("dsn-combo", cLeft, "_container", cLeft);
		layout.addConstraint("dsn-combo", cRight, "_container", cRight);
		layout.addConstraint("dsn-combo", cTop, "_container", cTop);


	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
		update();
	}
	
	///////////////////////
	/// ACTIONS /////
	/////////////////////////
	
	public void actionDoCreateDSN(){
		// This can be null when ODBC lists no data sources.
		value = ODBC.createNewDSN();
		fireAction();
	}
	
	public void actionDoSetDSN(IWidget<String> widget){
		value = widget.getValue();
		fireAction();
	}
	
	public void actionUpdateSetDSN(SimpleWidgetAction<String> action){
		action.setCurrentValue(value);
	}
	
	public Collection<String> actionGetOptionsSetDSN(){
		// This is an empty list on platforms other than Windows.
		return Arrays.asList(ODBC.getAllDSNs());
	}


}
