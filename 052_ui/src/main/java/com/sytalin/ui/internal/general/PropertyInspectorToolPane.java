/*
 * Tool pane that wraps a property inspector widget bound to the frame's action context. setup must
 * run before getContentPane, which reads the widget. Saved state is a single int written as 0.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.IToolPane;
import com.sytalin.ui.iapi.QInternalApplication;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JComponent;

public class PropertyInspectorToolPane implements IToolPane {

	private XPropertyInspectorWidget propertyInspector;

	@Override
	public JComponent getContentPane() {
		return propertyInspector.getComponent();
	}

	@Override
	public void setup( QModelDocumentFrame frame ) {
		this.propertyInspector = XPropertyInspectorWidget.cFactory.create( frame.getActionContext() );
	}

	@Override
	public void readState( ObjectInputStream in ) throws IOException {
		// Reads and discards the int that writeState writes, so the stream stays aligned for what
		// follows.
		in.readInt();
	}

	@Override
	public void writeState( ObjectOutputStream out ) throws IOException {
		out.writeInt(0);
	}

	@Override
	public boolean canShow( QModelDocumentFrame frame ) {
		// The pane is offered only when the application is not a viewer.
		return ! ((QInternalApplication)frame.getApplication()).isViewerApplication();
	}

}
