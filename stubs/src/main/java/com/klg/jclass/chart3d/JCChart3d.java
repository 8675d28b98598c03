// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import com.klg.jclass.chart3d.event.JCChart3dListener;
import com.klg.jclass.util.legend.JCLegend;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A 3-D chart: header and footer labels above and below the chart area, which paints a plain
 * placeholder (no 3-D drawing). Holds one data view, the legend (not shown) and the listeners.
 */
public class JCChart3d extends JComponent
{
	private final JLabel header = new JLabel( "", SwingConstants.CENTER );
	private final JLabel footer = new JLabel( "", SwingConstants.CENTER );
	private final JCChart3dArea area = new JCChart3dArea();
	private final List<Chart3dDataView> dataViews = List.of( new Chart3dDataView( "" ) );
	private final JCLegend legend = new JCLegend();
	private final JCActionTable actionTable = new JCActionTable();
	private final List<JCChart3dListener> listeners = new ArrayList<>();
	private boolean batched;
	private boolean warningDialog = true;
	private boolean allowUserChanges = true;

	public JCChart3d()
	{
		setLayout( new BorderLayout() );
		add( header, BorderLayout.NORTH );
		add( area, BorderLayout.CENTER );
		add( footer, BorderLayout.SOUTH );
	}

	public JCChart3dArea getChart3dArea()
	{
		return area;
	}

	/** A JLabel. */
	public JComponent getHeader()
	{
		return header;
	}

	/** A JLabel. */
	public JComponent getFooter()
	{
		return footer;
	}

	public JCLegend getLegend()
	{
		return legend;
	}

	public Chart3dDataView getDataView( final int index )
	{
		return dataViews.get( index );
	}

	public List<Chart3dDataView> getDataView()
	{
		return dataViews;
	}

	public JCActionTable getActionTable()
	{
		return actionTable;
	}

	public boolean isBatched()
	{
		return batched;
	}

	/** While batched, changes are gathered into one update. */
	public void setBatched( final boolean batched )
	{
		this.batched = batched;
	}

	public void setWarningDialog( final boolean warningDialog )
	{
		this.warningDialog = warningDialog;
	}

	public void setAllowUserChanges( final boolean allowUserChanges )
	{
		this.allowUserChanges = allowUserChanges;
	}

	public void addChart3dListener( final JCChart3dListener listener )
	{
		listeners.add( listener );
	}

	public void removeChart3dListener( final JCChart3dListener listener )
	{
		listeners.remove( listener );
	}
}
