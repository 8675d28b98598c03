package com.sytalin.chart2d.ui.internal;

import com.sytalin.chart.core.api.QChartSymbol;

import org.jfree.util.AbstractObjectList;

/**
 * An index-addressed list of QChartSymbol entries. getSymbol casts whatever is stored, so only
 * QChartSymbol values should be set.
 */
public class SymbolList extends AbstractObjectList
{
	/**
	 * Creates an empty symbol list.
	 */
	public SymbolList()
	{
		super();
	}

	/**
	 * Creates a new <code>SymbolList</code> instance.
	 *
	 * @param initialCapacity  the initial capacity.
	 * @param increment  the increment.
	 */
	public SymbolList(int initialCapacity, int increment)
	{
		super(initialCapacity, increment);
	}

	/**
	 * Creates a new <code>SymbolList</code> instance.
	 *
	 * @param initialCapacity   the initial capacity.
	 */
	public SymbolList(int initialCapacity)
	{
		super(initialCapacity);
	}

	public QChartSymbol getSymbol(int index)
	{
		return (QChartSymbol)super.get(index);
	}

	public void setSymbol(int index, QChartSymbol object)
	{
		super.set(index, object);
	}
}
