/*
 * Describes one JDBC URL format: a named template whose parameters can render a URL from
 * properties and parse a URL back into them. Util and cFactory pass lookups of all formats, of
 * formats for a driver, or of a format by class name on to URLSpecification.
 */
package com.dornelix.jdbc.ui.iapi;

import com.dornelix.jdbc.ui.internal.URLSpecification;

import java.awt.Component;
import java.sql.Driver;
import java.util.List;
import java.util.Properties;

public interface XURLSpecification 
{
	public class Util
	{			
		public static List<? extends XURLSpecification> getSpecificationsForDriver(Driver driver) 
		{ 
			return URLSpecification.getSpecificationsForDriver(driver); 
		}
		
		public static List<? extends XURLSpecification> getAllSpecifications() 
		{ 
			return URLSpecification.getAllSpecifications(); 
		}
	}
	
	public interface Factory
	{
		public List<? extends XURLSpecification> getAllURLSpecifications();
		public XURLSpecification getURLSpecification(String className);
		public List<? extends XURLSpecification> getURLSpecificationsForDriver(Driver driver);
	}
	
	public interface Parameter
	{
		public String getDefaultValue();
		/**
		 * When non-null, URLConfigurationPane instantiates this class as the parameter's editor
		 * instead of a text field.
		 */
		public Class<? extends Component> getEditorClass();
		public String getId();
		public String getLabel();
		public boolean isOptional();
	}
	
	public static final Factory cFactory = URLSpecification.cFactory;

	public String getName();
	
	public Parameter[] getParameters();
	public String getTemplate();
		
	public boolean matches(String url);
	public String render(Properties properties);
	/**
	 * URLConfigurationPane treats true as a match and then uses the properties this call filled.
	 */
	public boolean parse(String url, Properties properties);
}
