/*
 * Panel for building a JDBC URL: the user picks a driver, then one of the URL specifications for
 * that driver, then fills one field per specification parameter, and the panel's value is the URL
 * rendered from those properties. The actionDo, actionUpdate and actionGetOptions methods carry
 * the suffixes SetDriver, SetSpecification and SetProperty, matching the names given to the
 * SimpleWidgetActions created here. setDriver picks the driver's first specification;
 * setSpecification carries the values over, rebuilds the parameter fields and fires the panel's
 * action. setValue works the other way, deriving the driver, specification and properties from an
 * existing URL. The settingProperty flag makes setValue ignore calls that arrive while a property
 * edit is being fired.
 */
package com.dornelix.jdbc.ui.iapi;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.jdbc.core.api.XDriverInfo;
import com.dornelix.jdbc.core.iapi.DriverRegistry;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class URLConfigurationPane extends PanelWidget<String> implements SubxLayoutConstants
{
	/**
	 * Null until a driver is chosen or found from a URL; cleared again whenever the specification
	 * is cleared.
	 */
	XDriverInfo driver;
	protected XURLSpecification specification;
	/**
	 * Specifications offered for the current driver; starts empty, which disables the
	 * specification combo.
	 */
	protected List<? extends XURLSpecification> specifications = CollectionUtilities.createArrayList();
	/**
	 * Actions of the current parameter fields, refreshed by update() and discarded whenever the
	 * fields are rebuilt.
	 */
	HashSet<AbstractInspectorAction<String>> propertyActions = new HashSet<AbstractInspectorAction<String>>();
	/**
	 * Parameter values keyed by parameter id, plus a "url" entry that getValue writes.
	 */
	protected Properties properties = new Properties();
	JPanel propertiesPanel;
	
	public URLConfigurationPane()
	{
		this(null);
	}
	
	public URLConfigurationPane(AbstractInspectorAction<String> myAction)
	{
		SubxLayout layout = new SubxLayout();
		setLayout(layout);
				
		setAction(myAction);
		add(new Label(Messages.getString("URLConfigurationPane0")), "driver-label"); //$NON-NLS-1$
		SimpleWidgetAction<XDriverInfo> driverAction = new SimpleWidgetAction<XDriverInfo>("SetDriver", this); //$NON-NLS-1$
		ComboBox<XDriverInfo> driverCombo = new ComboBox<XDriverInfo>(driverAction) {
			public String getValueString(XDriverInfo value) 
			{ 
				if (value == null)
					return ""; //$NON-NLS-1$
				
				return value.getDriverName();
			}
		};
		add(driverCombo, "driver-field"); //$NON-NLS-1$
		addAction(driverAction);
		
		add(new JLabel(Messages.getString("URLConfigurationPane1")), "specification-label"); //$NON-NLS-1$ //$NON-NLS-2$
		SimpleWidgetAction<XURLSpecification> specAction = new SimpleWidgetAction<XURLSpecification>("SetSpecification", this); //$NON-NLS-1$
		addAction(specAction);
		ComboBox<XURLSpecification> specCombo = new ComboBox<XURLSpecification>(specAction) {
			public String getValueString(XURLSpecification value) 
			{ 
				if (value == null)
					return ""; //$NON-NLS-1$
				
				return value.getName(); 
			} 
		};
		specCombo.setEnsureOptionPresent(false);
		add(specCombo, "specification-combo"); //$NON-NLS-1$
		
		add(new LabelLine(Messages.getString("URLConfigurationPane2")), "properties-label"); //$NON-NLS-1$ //$NON-NLS-2$
		propertiesPanel = new JPanel();
		add(propertiesPanel, "properties-panel"); //$NON-NLS-1$
		
		layout.addConstraint("driver-label", cTop, "_container", cTop); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("driver-label", cLeft, "_container", cLeft, 10); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		layout.addConstraint("driver-field", cTop, "_container", cTop); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The left edge is tied to the right edges of both labels named in the list, so the two
		// combos line up.
		layout.addConstraint("driver-field", cLeft, "driver-label, specification-label", cRight, 5); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		layout.addConstraint("driver-field", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		layout.addConstraint("specification-label", cVerticalCenter, "specification-combo", cVerticalCenter); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("specification-label", cLeft, "_container", cLeft, 10); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		layout.addConstraint("specification-combo", cTop, "driver-field", cBottom, 5); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("specification-combo", cLeft, "driver-label, specification-label", cRight, 5); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		layout.addConstraint("specification-combo", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		layout.addConstraint("properties-label", cTop, "specification-combo", cBottom, 10); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("properties-label", cLeft, "_container", cLeft); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("properties-label", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		layout.addConstraint("properties-panel", cTop, "properties-label", cBottom, 5); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("properties-panel", cLeft, "_container", cLeft, 10); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("properties-panel", cRight, "_container", cRight); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		update();
	}
	
	/**
	 * Applies the combo's choice. If the root cause of the failure is an InstantiationException,
	 * ClassNotFoundException or NoClassDefFoundError, it shows an error and puts the previous
	 * driver back in both the field and the combo. Any other runtime failure propagates.
	 */
	public void actionDoSetDriver(IWidget<XDriverInfo> widget) 
	{
		XDriverInfo newDriver = widget.getValue();
		XDriverInfo oldDriver = this.driver;
		try
		{
			setDriver(newDriver);
		}
		catch (RuntimeException e)
		{
			Throwable t = ExceptionUtilities.getRootCause(e);
			if (t instanceof InstantiationException || t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError)
			{
				JOptionPane.showMessageDialog(this, 
					Printf.format(Messages.getString("URLConfigurationPane3"), newDriver.getDriverName(), t), //$NON-NLS-1$
					Messages.getString("URLConfigurationPane5"), 
					JOptionPane.ERROR_MESSAGE);				//$NON-NLS-1$
				this.driver = oldDriver;
				widget.setValue(oldDriver);
			}
			else
			{
				throw e;
			}
		}
	}
	
	public void setDriver(XDriverInfo newDriver)
	{
		// A null driver or the current one is ignored, so reselecting the same driver keeps the
		// entered properties.
		if (newDriver != null && newDriver != this.driver)
		{
			this.driver = newDriver;			
			this.specifications = XURLSpecification.Util.getSpecificationsForDriver(newDriver.getDriver());
			
			// With no specifications, passing null clears the properties and the field panel.
			// Otherwise the first specification is chosen, and setSpecification carries the old
			// values over by rendering them with the old specification and parsing the result with
			// the new one.
			if (specifications.isEmpty())
			{
				setSpecification(null, null);
				// Clearing the specification also clears the driver, so the new driver is kept here.
				this.driver = newDriver;
			}
			else
				setSpecification(specifications.get(0), null);
			
			update();
		}
	}
	
	public void actionUpdateSetDriver(SimpleWidgetAction<XDriverInfo> action)
	{
		action.setCurrentValue(driver);
	}
	
	public Collection<XDriverInfo> actionGetOptionsSetDriver()
	{
		// Copied into a new list before sorting, so the registry's own collection is not
		// reordered.
		List<XDriverInfo> drivers = new ArrayList<XDriverInfo>(DriverRegistry.instance().getDrivers()); 
		QuickSort.sort(drivers);
		
		return drivers;
	}
	
	/**
	 * Ignored: the panel builds its options through the combo actions, not from a value list.
	 */
	public void setOptions(Collection<? extends String> values) {}
	
	/**
	 * Returns null until a specification is chosen and every required parameter has a non-empty
	 * value. Each successful call also stores the rendered URL under "url", so calling it changes
	 * properties.
	 */
	public String getValue()
	{
		if (specification != null && getHasAllRequiredProperties())
		{
			String value = specification.render(properties);
			properties.setProperty("url", value); //$NON-NLS-1$
			return value;
		}
		
		return null;
	}
	
	/**
	 * Optional parameters are skipped, and a required one that is missing or empty fails the
	 * check. For example, with host required, port optional and only port set, the result is
	 * false.
	 */
	protected boolean getHasAllRequiredProperties()
	{
		if (specification == null)
			return false;
		
		for (XURLSpecification.Parameter element : specification.getParameters())
		{
			if (!element.isOptional())
			{
				String value = properties.getProperty(element.getId());
				if (value == null || value.length() == 0)
					return false;				
			}
		}
		
		return true;
	}
	
	/**
	 * Finds the driver that accepts the URL, which also selects that driver's first specification.
	 * That specification is kept if it parses the URL; otherwise the others are tried in order and
	 * the first that parses is taken. If none parses, the specification picked by setDriver stays.
	 * A null or empty URL only refreshes the widgets.
	 */
	public void setValue(String url)
	{
		// Skipped while actionDoSetProperty is firing, so a property edit is not overwritten by
		// re-parsing the URL it produced.
		if (!settingProperty)
		{
			if (url != null && url.length() > 0)
			{			
				setDriver(DriverRegistry.instance().getDriver(url));
				
				if (specifications != null)
				{
					if (specification == null || !specification.parse(url, properties))
					{
						for (XURLSpecification element : specifications)
						{
							if (element.parse(url, properties))
							{
								// Passing the URL makes setSpecification re-parse it into fresh
								// properties for the chosen specification.
								setSpecification(element, url);
								break;
							}
						}
					}
				}
			}
			
			update();
		}
	}
	
	public void actionDoSetSpecification(IWidget<XURLSpecification> widget) 
	{ 
		setSpecification(widget.getValue(), null);
	}
	
	public void actionUpdateSetSpecification(SimpleWidgetAction<XURLSpecification> action) 
	{ 
		action.setCurrentValue(this.specification);
		// Disabled when the driver offers no specifications.
		action.setEnabled(!specifications.isEmpty());
	}
	
	public Collection<XURLSpecification> actionGetOptionsSetSpecification()
	{
		return new ArrayList<XURLSpecification>(specifications);
	}
	
	/**
	 * Everything below runs only when the specification actually changes, including update() and
	 * fireAction(); passing the current specification does nothing.
	 */
	public void setSpecification(XURLSpecification specification, String url)
	{ 
		if (specification != this.specification)
		{			
			// Clearing the specification also wipes the properties and the driver, but only once
			// the properties panel exists.
			if (specification == null && propertiesPanel != null)
			{
				properties.clear();
				this.specification = null;
				this.driver = null;
			}

			// If an existing URL has previously been parsed apply it back in the new properties.
			if (this.specification != null && url == null)
				url = this.specification.render(properties);
				
			// Assigned only after the old specification has rendered the carried-over URL above.
			this.specification = specification;
			
			if (url != null)
			{
				// Cleared first so values for parameters of the old specification that the new one
				// lacks do not linger.
				properties.clear();
				this.specification.parse(url, properties);
			}
			
			if (propertiesPanel != null)
			{
				// Fields and their actions are rebuilt from scratch on each change of
				// specification.
				propertiesPanel.removeAll();
				this.propertyActions.clear();
				
				SubxLayout layout = new SubxLayout();
				propertiesPanel.setLayout(layout);
				
				if (specification != null)
				{
					// Comma-separated names of all labels, so each field's left edge is tied to
					// the right edges of every label.
					StringBuffer allLabelsBuffer = new StringBuffer();
					XURLSpecification.Parameter[] parameters = specification.getParameters();
					for (XURLSpecification.Parameter element : parameters)
					{
						String labelName = element.getId() + "-label"; //$NON-NLS-1$
						String fieldName = element.getId() + "-field";	 //$NON-NLS-1$
						
						propertiesPanel.add(new JLabel(element.getLabel() + ":"), labelName); //$NON-NLS-1$
						if (allLabelsBuffer.length() > 0)
							allLabelsBuffer.append(","); //$NON-NLS-1$
						allLabelsBuffer.append(labelName);
						
						SimpleWidgetAction<String> action = new SimpleWidgetAction<String>("SetProperty", this); //$NON-NLS-1$
						propertyActions.add(action);
						action.putValue("property", element.getId()); //$NON-NLS-1$
						
						// A default fills in only when no value was parsed or entered, so parsed
						// values take precedence.
						if (element.getDefaultValue() != null && properties.getProperty(element.getId()) == null)
							properties.setProperty(element.getId(), element.getDefaultValue());
						
						Component field = null;
						// A parameter may supply its own editor component, created through its
						// no-argument constructor and bound to the same SetProperty action; any
						// failure is rethrown unchecked. Without an editor class, a TextField is
						// used.
						if (element.getEditorClass() != null)
						{
							try 
							{ 
								field = element.getEditorClass().newInstance(); 								
								IWidget<String> widget = IWidget.Utilities.getAsWidget(field);								
								widget.setInspectorAction(action);
							} 
							catch (Exception e) { throw new RuntimeException(e); } 
						}
						
						if (field == null)
							field = new TextField(action, true);
						
						propertiesPanel.add(field, fieldName);						
					}
					
					String allLabels = allLabelsBuffer.toString();
					String previousFieldName = null;
					for (XURLSpecification.Parameter element : parameters)
					{
						String labelName = element.getId() + "-label"; //$NON-NLS-1$
						String fieldName = element.getId() + "-field";	 //$NON-NLS-1$
						
						layout.addConstraint(labelName, cLeft, "_container", cLeft); //$NON-NLS-1$
						layout.addConstraint(labelName, cTop, fieldName, cTop, 2); //$NON-NLS-1$
						layout.addConstraint(fieldName, cLeft, allLabels, cRight, 2);
						layout.addConstraint(fieldName, cRight, "_container", cRight); //$NON-NLS-1$
						// Fields stack top to bottom in parameter order with a gap of 5, and each
						// label sits 2 below its field's top.
						if (previousFieldName == null)
							layout.addConstraint(fieldName, cTop, "_container", cTop); //$NON-NLS-1$
						else
							layout.addConstraint(fieldName, cTop, previousFieldName, cBottom, 5);
						previousFieldName = fieldName;
					}				
				}
				
				propertiesPanel.revalidate();
				propertiesPanel.repaint();
			}
			
			update();
			fireAction();
		}
	}

	/**
	 * Set only for the duration of actionDoSetProperty.
	 */
	protected transient boolean settingProperty = false;
	
	public void actionDoSetProperty(IWidget<String> widget) 
	{ 
		settingProperty = true;
		try
		{
			// The id was stored on the action under "property" when the field was built.
			String id = (String)widget.getInspectorAction().getValue("property"); //$NON-NLS-1$
			String value = widget.getValue();
			
			// A null value removes the entry, so getHasAllRequiredProperties treats it as missing.
			if (value == null)
				properties.remove(id);
			else
				properties.setProperty(id, value);
			
			fireAction();
		}
		finally
		{
			settingProperty = false;
		}
	}
	
	public void actionUpdateSetProperty(SimpleWidgetAction<String> action)
	{
		action.setCurrentValue(properties.getProperty((String)action.getValue("property"))); //$NON-NLS-1$
	}
	
	/**
	 * After the base refresh, updates each parameter field's action so the fields show the current
	 * property values.
	 */
	public void update()
	{
		super.update();
		for (Iterator<AbstractInspectorAction<String>> iterator = propertyActions.iterator(); iterator.hasNext(); )
		{
			AbstractInspectorAction<String> action = iterator.next();
			action.update();
		}
	}
}
