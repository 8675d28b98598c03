/*
 * Wizard page where the user types a WSDL URL. The typed text is parsed into a URL and stored on
 * the source object, and canAdvance checks that stored URL. Moving forward reads the WSDL at that
 * URL into the inherited definition field. If the read fails, the move is vetoed, so the
 * method-selection pane is reached only with a parsed definition.
 */
package com.sytalin.soap.ui.internal;

import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.net.MalformedURLException;
import java.net.URL;

import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;

public class SW1_URL extends SoapWizletPane{

	@SuppressWarnings("unchecked")
	SW1_URL() {
		setNextPane (new SW2_MethodSelection());
		SubxLayout layout = new SubxLayout();
		setLayout(layout);
		add(getHelpArea(Messages.getString("SW1_URL0")),sHelpArea);//:guioff
		SimpleWidgetAction<String> urlAction = new SimpleWidgetAction<String>("SetWsdlUrl", this);
		addAction(urlAction);
		
		add(new Label(Messages.getString("SW1_URL2")),"url-label" );//$NON-NLS-1$ //$NON-NLS-2$
		TextField urlField = new TextField(urlAction, true);
		add(urlField, "url-field");
		layoutHelpArea(layout);
		layout.addConstraint("url-label", cLeft, sHelpArea, cLeft);
		layout.addConstraint("url-label", cTop,  sHelpArea, cBottom, 5);
		layout.addConstraint("url-field", cLeft,   "url-label", cLeft);
		layout.addConstraint("url-field", cRight,  sHelpArea,   cRight);
		layout.addConstraint("url-field", cTop,    "url-label", cBottom);
		update();
	}
	
	/**
	 * Does nothing while there is no source. A stored URL is copied into the widget only when the
	 * widget holds no value.
	 */
	public void actionUpdateSetWsdlUrl(SimpleWidgetAction<String> action) {
		if (getSource()!=null) {
			if (getSource().getWsdlUrl()!= null && action.getCurrentValue() == null) {
				// The stored URL fills an empty field; text being typed stays as typed.
				action.setCurrentValue(getSource().getWsdlUrl().toString());
			}
		} 
	}
	
	
	/**
	 * Malformed text stores a null URL, which keeps canAdvance false. Any previously read
	 * definition is discarded.
	 */
	public void actionDoSetWsdlUrl(IWidget<String> widget) {
		URL url = null ;
		try {
			url = new URL(widget.getValue());
		} catch (MalformedURLException e) {
			url=null;
		}
		getSource().setWsdlUrl(url);
		definition = null;
	}
	
	public boolean canAdvance() {
		if (getSource().getWsdlUrl()!= null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Every transition, forward or back, starts by clearing definition. Going back leaves it null
	 * and only forward moves read the WSDL.
	 */
	public void transition(boolean advancing, XWizard.Transition trans) {
		definition = null;
		if (advancing){
			if (getSource().getWsdlUrl()!=null) {
				try {
					// A fresh WSDL reader reads the stored URL with a null context URI. A
					// WSDLException is printed and leaves definition null, which leads to the veto
					// below.
					definition = WSDLFactory.newInstance().newWSDLReader().readWSDL(null, getSource().getWsdlUrl().toString());
				} catch (WSDLException e) {
					e.printStackTrace();
				}
			}
			// Stay on this page if the WSDL could not be read
			if (definition == null){
				trans.veto();
				return;
			}
		}
		super.transition(advancing, trans);
	}

}
