/*
 * Splits a leading number and underscore off a label, so "3_Tools" gives priority 3 and label
 * "Tools". Sorting goes by priority, with unprefixed labels first, and then by label text.
 */
package com.dornelix.general.ui.iapi.tristate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderedLabel implements Comparable<OrderedLabel> 
{
	protected String label;
	protected Integer priority;
	
	private static Pattern cPriorityPattern = Pattern.compile("^(\\d+)_");

	public OrderedLabel(String labelAndPriority) 
	{
		Matcher matcher = cPriorityPattern.matcher(labelAndPriority);
		if(matcher.find())
		{
			label = labelAndPriority.substring(matcher.end());
			// A run of digits too large for an int makes parseInt throw NumberFormatException.
			priority = Integer.parseInt(matcher.group(1));
		}
		else
			label = labelAndPriority;
	}
	
	public String getLabelAndPriority()
	{
		if(priority == null)
			return label;
		
		// Rebuilds the text from the parsed number, so "007_x" comes back as "7_x".
		return priority + "_" + label;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public static <T extends Comparable<T>> int compare(T a, T b)
	{
		if(a == null)
			if(b == null)
				return 0;
			else
				return -1;
		if(b == null)
			return 1;
		
		return a.compareTo(b);
	}

	@Override public int compareTo(OrderedLabel o) 
	{
		int value = compare(priority, o.priority);
		if(value == 0)
			value = label.compareTo(o.label);
		return value;
	}

}
