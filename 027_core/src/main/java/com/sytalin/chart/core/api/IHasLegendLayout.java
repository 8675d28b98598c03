package com.sytalin.chart.core.api;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

/**
 * An IHasLegendLayout will have a certain layout for its legend, if applicable.
 */
public interface IHasLegendLayout extends IPropertyObject.SingleMutable
{
	/**
	 * A property for the layout.
	 */
	public static final XProperty<IHasLegendLayout, LegendLayout> legendLayout =
		XProperty.cFactory.create(IHasLegendLayout.class, "legendLayout", LegendLayout.class); //$NON-NLS-1$
	
	/**
	 * An enumeration of legend layouts.
	 */
	public static enum LegendLayout
	{
		/**
		 * The first argument is the fixed XML name and the second is the localized display label.
		 */
		cLegendHidden("hidden", Messages.getString("QChart10")), //$NON-NLS-1$ //$NON-NLS-2$
		cLegendVerticalLayout("vertical", Messages.getString("QChart12")), //$NON-NLS-1$ //$NON-NLS-2$
		cLegendHorizontalLayout("horizontal", Messages.getString("QChart11")); //$NON-NLS-1$ //$NON-NLS-2$
		
		private String xmlName;
		private String nlsName;
		
		private LegendLayout(String xmlName, String nlsName)
		{
			this.xmlName = xmlName;
			this.nlsName = nlsName;
		}
		
		/**
		 * Returns the name of this enum, suitable for XML serialisation usage.
		 * @return the name of this enum, suitable for XML serialisation usage.
		 */
		public String getName()
		{
			// Use this, not toString, when writing XML, since only this name is matched by
			// getFromXMLString.
			return xmlName;
		}
		
		@Override
		public String toString()
		{
			// Returns the localized label for display, so its text depends on the locale.
			return nlsName;
		}

		/**
		 * Finds the layout with the given XML name, ignoring case.
		 * @param xmlString The XML name to look up.
		 * @return the matching layout, or cLegendHidden if none matches.
		 */
		public static LegendLayout getFromXMLString(String xmlString)
		{
			// The match ignores case, so "Vertical" also finds the vertical layout. A null string
			// matches nothing, because equalsIgnoreCase(null) is false.
			for (LegendLayout layout : LegendLayout.values())
			{
				if (layout.getName().equalsIgnoreCase(xmlString))
					return layout;
			}
			
			// Unknown or null names fall back to the hidden layout, with no error raised.
			return cLegendHidden;
		}
	}

	
	/**
	 * Can the legend be assigned to a layout?
	 * @return true if the legend can be assigned to a layout, false otherwise.
	 */
	public boolean canSetLegendLayout();
	
	/**
	 * Sets the layout for the legend of this chart type.
	 * @param layout The layout for the legend.
	 */
	public void setLegendLayout(LegendLayout layout);
	
	/**
	 * Returns the layout for this chart type's legend
	 * @return the layout for this chart type's legend.
	 */
	public LegendLayout getLegendLayout();
}
