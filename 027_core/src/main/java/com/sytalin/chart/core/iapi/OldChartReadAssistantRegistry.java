package com.sytalin.chart.core.iapi;

import com.sytalin.chart.core.api.charttypes.QChartState;
import com.sytalin.chart.core.internal.ChartPropertyReadAssistent;
import com.dornelix.general.core.api.xml.XMLTag;

import java.util.ArrayList;
import java.util.List;

public class OldChartReadAssistantRegistry
	{	
	public static final OldChartReadAssistantRegistry cInstance = new OldChartReadAssistantRegistry();
	
	//old file format handling: resolving property names from offsets in the type dict;
	//delegates keep no state, the state object is passed in as a method parameter
	public static interface IChartReaderDelegate
		{
		public XMLTag findDeprecatedTag(String stringName, QChartState state);	
		public String resolveNameForTag(XMLTag tag, Object index, QChartState state);	
		}
	
	List<IChartReaderDelegate> delegates = new ArrayList<IChartReaderDelegate>();
		
	public void registerDelegate(IChartReaderDelegate delegate)
		{
		// Duplicates by equals are ignored, so registering the same delegate twice keeps one
		// entry.
		if ( !delegates.contains(delegate))
			{
			delegates.add(delegate);
			}
		}
	
	public List<IChartReaderDelegate> getDelegates()
		{
		// Returns the live list, so changes made through it change the registry.
		return delegates;
		}
	
	public OldChartReadAssistantRegistry()
		{
		// Every instance, cInstance included, starts with this delegate registered.
		registerDelegate(new ChartPropertyReadAssistent());
		
		}
	}
