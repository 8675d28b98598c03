package com.dornelix.general.ui.iapi.config;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Internal representation of a configuration for some general object.  This representation is
 * used for default configurations before they are parsed by the Configuration Manager, as well
 * as in formats where the configuration rules are more easily expressed functionally than 
 * declaratively.  
 */
public class Configuration
{
	/**
	 * The name of the configuration.  The way that the name is used is up to the configuration type 
	 */
	protected String name;

	/**
	 * Sub-elements to this configuration. This array will be null if there are no sub-elements
	 */
	protected ArrayList<Configuration> elements;

	/**
	 * The configuration this one was last inserted into, or null.
	 */
	protected Configuration parent;

	/**
	 * Create a configuration with a given name
	 * 
	 * @param name name of the configuration
	 */
	public Configuration (String name)
	{
		this.name = name;
		// The list is created lazily by insertElement, so every reader must treat a null list as
		// empty.
		this.elements = null;
	}

	/**
	 * 
	 * @return the name of this configuration element
	 */
	public String getName ()
	{
		return name;
	}

	/**
	 * Change the name of this configuration
	 * 
	 * @param name the new name
	 */
	public void setName (String name)
	{
		this.name = name;
	}

	/**
	 * Add a configuration to the list of sub-elements
	 * 
	 * @param config configuration to add
	 */
	public void addElement (Configuration config)
	{
		// Passing the current count as the index appends to the end.
		insertElement (elementCount (), config);
	}

	/**
	 * Remove a sub-element with a given name
	 * @param name
	 */
	public void removeElement (String name)
	{
		// When no child has the name, null is passed on to the list removal.
		removeElement(getElement(name));
	}

	/**
	 * Remove an element from the list
	 * @param config
	 */
	public void removeElement (Configuration config)
	{
		if (elements != null)
			elements.remove (config);
	}

	/**
	 * Get a sub-element of this element
	 * 
	 * @param index position of the sub-element
	 * @return a sub-element of this element
	 */
	public Configuration getElement (int index)
	{
		// An empty configuration has no list, so any index is reported as out of range here.
		if (elements == null)
			throw new IndexOutOfBoundsException ("Invalid index: " + index);
		return elements.get (index);
	}

	/**
	 * Get a sub-element with a given name
	 * 
	 * @param name name of element to get
	 * @return a configuration with the given name, or null if none is found.
	 */
	public Configuration getElement (String name)
	{
		int index = getElementIndex (name);
		if (index < 0)
			return null;
		return elements.get (index);
	}

	/**
	 * Get the index of a given element
	 * 
	 * @param name
	 * @return an index, or -1 if no element is found with the given name
	 */
	public int getElementIndex (String name)
	{
		// Names match ignoring case, and the first match wins when several children share a name.
		// Children with a null name never match.
		int ct = -1;

		if (name == null || elements == null)
			return -1;

		for (int end = elements.size (), i = 0; i < end; i++)
		{
			Configuration config = getElement (i);
			if (name.equalsIgnoreCase (config.getName ()))
			{
				ct = i;
				break;
			}
		}
		return ct;
	}

	/**
	 * Navigate the configuration tree.
	 * 
	 * @param names
	 * @return
	 */
	public Configuration navigate (Iterator<String> names)
	{
		// Each name consumed descends one level. For example, names "a", "b" return child "b" of
		// child "a". An empty iterator returns this, and any missing step returns null.
		if (!names.hasNext ())
			return this;

		Configuration child = getElement (names.next ());
		if (child == null)
			return null;
		return child.navigate (names);
	}

	/**
	 * 
	 * @return the number of sub-elements for this element
	 */
	public int elementCount ()
	{
		if (elements == null)
			return 0;
		return elements.size ();
	}

	/**
	 * Remove a configration from the list of sub-elements
	 * 
	 * @param index the position of the sub-element to remove
	 * @return 
	 */
	public Configuration removeElement (int index)
	{
		if (elements == null)
			throw new IndexOutOfBoundsException ("Attempt to remove element at " + index);
		return elements.remove (index);
	}

	/**
	 * Insert an element at a given index.  If index is -1, add the element at the end of the
	 * list.
	 * 
	 * @param index
	 * @param config
	 */
	public void insertElement (int index, Configuration config)
	{
		if (elements == null)
			elements = new ArrayList<Configuration> ();

		// A negative index, including the -1 that lookups return for "not found", means append.
		if (index < 0)
			index = elements.size ();

		elements.add (index, config);
		config.parent = this;
	}

	/**
	 * Group 1 is "before" or "after" followed by whitespace, group 4 is the base name (kept with
	 * its spaces until trimmed), and group 5 is an optional signed offset.
	 */
	public static Pattern sLocationPattern = Pattern.compile ("^((before)|(after)\\s+)?([^+-]+)\\s*([+-]\\s*\\d+)?$");  //$NON-NLS-1$

	/**
	 * Place the configuration at the given location.  The location is specified as a string
	 * with several forms
	 * 
	 * <ul>
	 * <li>"last" - puts the configuration at the end of the list</li>
	 * <li>"first" - puts the configuration at the beginning of the list</li>
	 * <li>"before <em>name</em>&nbsp;&nbsp;&nbsp;" - puts the configuration before the element
	 * with the given name</li>
	 * <li>before <em>name</em>+1" - puts the configuration immediately after the element with 
	 * the givn name</li>
	 * <li>"before <em>name</em>-1" - puts the configuration immediately before the element with 
	 * the given name</li>
	 * <li>"after <em>name</em>&nbsp;&nbsp;&nbsp;" - puts the configuration after the element
	 * with the given name</li>
	 * <li>after <em>name</em>+1" - puts the configuration immediately after the element with 
	 * the givn name</li>
	 * <li>"after <em>name</em>-1" - puts the configuration immediately before the element with 
	 * the given name</li>
	 * <li><em>name</em>   - puts the configuration before the element with the given name</li>
	 * <li><em>name</em> +1 - puts the configuration immediately after the element with the given name</li>
	 * <li><em>name</em> -1 - puts the configuration immediately before the element with the given name</li>
	 * <li><em>index</em>   - puts the configuration at the given index</li>
	 * <li><em>index</em> +1  - puts the item at a position after the item located at <em>index</em> </li>
	 * <li><em>index</em> -1  - puts the item at a position before the item located at <em>index</em> </li>
	 * </ul>
	 * 
	 * <p>
	 * NOTE: Trailing whitespace is ignored in all cases</p>
	 * 
	 * @param config the configuration to place at the location
	 * @param position a string describing a location in the list of elements
	 * @param insertAtEnd if true, allow the insertion to happen at the end of the list
	 * @return true if the configuration was inserted into the list
	 */
	public boolean putConfiguration (Configuration config, String position, boolean insertAtEnd)
	{
		// A negative index means the base name was not found. With insertAtEnd set, insertElement
		// turns it into an append.
		int index = getInsertionIndex (position);
		if (index < 0 && !insertAtEnd)
			return false;

		insertElement (index, config);
		return true;
	}

	/**
	 * Get an insertion index
	 * 
	 * @param position
	 * @return the index at which an item at a given position should be added.  May be the size
	 *         of the list if the item is to be added at the end.
	 */
	protected int getInsertionIndex (String position)
	{
		String offsetString = null;

		// groups may be null when the optional parts of the pattern are absent
		
		int index, offset = 0;
		String baseName = null;
		String keyword = null;
		boolean isRelative = false;

		// Position must be non-null. Lowercasing is harmless because names are compared ignoring
		// case. Text the pattern rejects is treated as "last".
		Matcher m = sLocationPattern.matcher (position.toLowerCase ());
		if (m.matches ())
		{
			keyword = m.group(1);
			offsetString = m.group(5);
			baseName = m.group(4);

			if(keyword != null)
			{
				keyword = keyword.trim();
			}
			
			if(baseName != null)
			{
				baseName = baseName.trim();
			}

		}
		else
			baseName = "last";

		// Figure out where the location is
		if ("first".equals (baseName))
			index = 0;
		else if ("last".equals (baseName))
			index = elementCount ();
		else
		{
			try
			{
				// A numeric base name is used as an index, limited to the element count.
				index = Math.min (Integer.parseInt (baseName), elementCount ());
			}
			catch (NumberFormatException e)
			{
				// Not an integer
				index = getElementIndex (baseName);
				// An unknown name returns -1 before any keyword or offset is applied.
				if (index < 0)
					return index;
			}
		}

		// Adjust for the keyword
		if ("after".equals (keyword))
			index = Math.min (index + 1, elementCount ());

		// Adjust for a '+' or '-'
		if (offsetString != null)
		{
			// Whitespace between the sign and the digits is removed before parsing. A negative
			// offset is raised by one, so "-1" cancels out. With "b" at index 2: "b" gives 2,
			// "b+1" gives 3, "b-1" gives 2, and "b-2" gives 1. The result is limited to the
			// element count.
			try
			{
				offset = Integer.parseInt (offsetString.replaceAll ("\\s", ""));  //$NON-NLS-1$ //$NON-NLS-2$
				if (offset < 0)
					offset++; // This is needed to counteract subtraction
				index = Math.min (index + offset, elementCount ());
			}
			catch (NumberFormatException e)
			{
				// Ignore. Not an integer
			}
			
		}
		return index;
	}

	/**
	 * Debug utility to print a configuration to the console.
	 * @param out
	 * @param level 
	 */
	String spaces = "                              ";  //$NON-NLS-1$
	/**
	 * Indents three spaces per level, capped at the 30-character spaces string, so nesting deeper
	 * than ten levels prints at the same indent.
	 */
	protected void printConfiguration (PrintStream out, int level)
	{
		if (level > 0)
			out.print (spaces.substring (0, Math.min (spaces.length (), level * 3)));
		out.print (getDescription ());
		out.println ();

		printChildren (out, level + 1);

		// Only the top-level call ends the tree with a blank line.
		if (level == 0)
			out.println ();
	}

	/**
	 * Get a description of the configuration.   This is called by <tt>printConfiguration()</tt>
	 * 
	 * @return a description of the configuration
	 */
	protected String getDescription ()
	{
		return name;
	}

	/**
	 * Print children of this element.  This is called by <tt>printConfiguration()</tt>.  This
	 * method is broken out for supclasses that have children that are not stored in the elements
	 * array.
	 * 
	 * @param out
	 * @param level
	 */
	protected void printChildren (PrintStream out, int level)
	{
		// The level passed in is already one deeper than the parent's.
		for (int ct = 0; ct < elementCount (); ct++)
			getElement (ct).printConfiguration (out, level);
	}

}
