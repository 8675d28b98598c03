package com.sytalin.chart2d.ui.internal;

import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.ui.RectangleEdge;

/**
 *	AxisFactory creates NumberAxis and CategoryAxis that are "hashable", i.e. have their
 *	equals() and hashCode() defined as identity.  This allows them to be used as keys
 *	into maps whose values are the plots.   If these were regular axis, a UserChart2D would
 *	potentially have two axis, AxisA and AxisB, that are equal because they have the same 
 *	set of parameters.   In particular, plots on AxisA may be transferred over to AxisB
 *	(e.g. assign them to Primary from Secondary) and that can lose the plots that had
 *	previously been associated with AxisB.
 * 
 *	In addition to the "hashability", the axis have been customized by overriding "paint"
 *	calls to set antialiased font rendering so the text is more legible.
 */
public class AxisFactory
{
	/**
	 * Data ranges narrower than this are widened to this size. At 1e-200 only near-zero spans are
	 * widened, so tiny values keep their own scale.
	 */
	private static final double cAutoRangeMinSize = 1.0e-200;
	
	public static NumberAxis createNumberAxis()
	{
		return new HashableNumberAxis();
	}
	
	public static CategoryAxis createCategoryAxis()
	{
		return new HashableCategoryAxis();		
	}
	
	public static LogarithmicAxis createLogAxis() {
	    return new SytalinLogarithmicAxis(null);
	}

	/**
	 * The axis format's settings that JFreeChart's axes have no place for, kept per axis (the
	 * axes made here hash by identity).
	 */
	private static final Map<Axis, Spacing> cSpacings = Collections.synchronizedMap(new WeakHashMap<Axis, Spacing>());

	/**
	 * @return the spacing settings of the axis, created on first use with everything automatic
	 */
	public static Spacing spacing(Axis axis)
	{
		synchronized (cSpacings)
		{
			Spacing spacing = cSpacings.get(axis);
			if (spacing == null)
				cSpacings.put(axis, spacing = new Spacing());
			return spacing;
		}
	}

	/**
	 * Grid and tick spacing (a value step on value axes, a number of categories on category
	 * axes) and the origin of a value axis, where the other axis crosses it. Each applies only
	 * while its automatic flag is off.
	 */
	public static class Spacing
	{
		private boolean autoGridSpacing = true;
		private double gridSpacing;
		private boolean autoTickSpacing = true;
		private double tickSpacing;
		private boolean autoOrigin = true;
		private double origin;

		public boolean isAutoGridSpacing() { return autoGridSpacing; }
		public void setAutoGridSpacing(boolean auto) { autoGridSpacing = auto; }
		public double getGridSpacing() { return gridSpacing; }
		public void setGridSpacing(double spacing) { gridSpacing = spacing; }
		public boolean isAutoTickSpacing() { return autoTickSpacing; }
		public void setAutoTickSpacing(boolean auto) { autoTickSpacing = auto; }
		public double getTickSpacing() { return tickSpacing; }
		public void setTickSpacing(double spacing) { tickSpacing = spacing; }
		public boolean isAutoOrigin() { return autoOrigin; }
		public void setAutoOrigin(boolean auto) { autoOrigin = auto; }
		public double getOrigin() { return origin; }
		public void setOrigin(double value) { origin = value; }
	}
	
	/**
	 * 	HashableNumberAxis is a NumberAxis with modifications to make it hashable, 
	 * 		i.e. two different instances are never equal [based on identity] and they
	 * 			have a robust corresponding hash.   The amount of code is minimal here,
	 * 			but several methods are overridden in order to setup legible fonts.
	 */
	static class HashableNumberAxis extends NumberAxis
	{
		public HashableNumberAxis()
		{
			this(null);
		}
	    
		public HashableNumberAxis(String label)
		{
			super(label);
			// Replaces the library tick units with the 1, 2.5, 5 series below, so automatic
			// selection picks from that series.
			this.setStandardTickUnits(new StandardTickUnits());
			this.setAutoRangeMinimumSize(cAutoRangeMinSize);
		}
		
		protected AxisState drawTickMarksAndLabels(Graphics2D g2, double cursor, Rectangle2D plotArea,
				Rectangle2D dataArea, RectangleEdge edge)
		{
	    	// Antialiasing must be set on g2 before the super call, because the superclass draws
	    	// the labels with this same g2.
	    	FontUtilities.setupAntialiasing(g2, getTickLabelFont());
			return super.drawTickMarksAndLabels(g2, cursor, plotArea, dataArea, edge);
		}
	    
		protected void selectAutoTickUnit(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge)
		{
			//Reset to the default tick unit before the automatic selection
			this.setTickUnit(NumberAxis.DEFAULT_TICK_UNIT, false, false);
			// The superclass estimates label width from the current tick unit. Without the reset
			// above, the chosen unit would depend on the unit chosen last time. The two false
			// flags mean no listener event is sent and automatic selection stays on.
			super.selectAutoTickUnit(g2, dataArea, edge);
		}
		
		/**
		 * Equality is by identity, to match the identity hash below. Two axes with the same
		 * settings stay separate map keys.
		 */
		public boolean equals(Object obj)
		{
			if (obj == this)
				return true;
			return false;
		}
		
		public int hashCode()
		{
			return System.identityHashCode(this);
		}
	}

	/**
	 * 	HashableCategoryAxis is a CategoryAxis with modifications similar to the
	 * 			HashableNumberAxis
	 */
	public static class HashableCategoryAxis extends CategoryAxis
	{
		/** Opened for the plots that draw the axis line at the value axis origin. */
		@Override
		public void drawAxisLine(Graphics2D g2, double cursor, Rectangle2D dataArea, RectangleEdge edge)
		{
			super.drawAxisLine(g2, cursor, dataArea, edge);
		}

		/** Opened for the renderers that spread areas over the gaps between categories. */
		@Override
		public double calculateCategoryGapSize(int categoryCount, Rectangle2D area, RectangleEdge edge)
		{
			return super.calculateCategoryGapSize(categoryCount, area, edge);
		}

		
		public boolean equals(Object obj)
		{
			if (obj == this)
				return true;
			return false;
		}
		
		protected AxisState drawCategoryLabels(Graphics2D g2,
                Rectangle2D plotArea,
                Rectangle2D dataArea,
                RectangleEdge edge,
                AxisState state,
               PlotRenderingInfo plotState)
		{
			// The negated test also rejects NaN sizes. The state is returned unchanged, so no
			// labels are drawn and no space is reserved.
			if (!(plotArea.getHeight() > 0.0 && plotArea.getWidth() > 0.0))
				return state;
        	FontUtilities.setupAntialiasing(g2, getTickLabelFont());
        	return super.drawCategoryLabels(g2, plotArea, dataArea, edge, state, plotState);
		}

		public int hashCode()
		{
			return System.identityHashCode(this);
		}
	}
	
	static class SytalinLogarithmicAxis extends org.jfree.chart.axis.LogarithmicAxis
	{
	    public SytalinLogarithmicAxis(String label) {
	        super(label);
	    }
	    
		protected AxisState drawTickMarksAndLabels(Graphics2D g2, double cursor, Rectangle2D plotArea,
				Rectangle2D dataArea, RectangleEdge edge)
		{
	    	FontUtilities.setupAntialiasing(g2, getTickLabelFont());
			return super.drawTickMarksAndLabels(g2, cursor, plotArea, dataArea, edge);
		}
		
        @Override
        protected void setupNumberFmtObj()
        {
            // Only a DecimalFormat can take a pattern; any other formatter is left as it is. With
            // "0E0", 1000 shows as 1E3; with "0" it shows as 1000.
            if (this.numberFormatterObj instanceof DecimalFormat) {
                
                ((DecimalFormat)this.numberFormatterObj).applyPattern ((expTickLabelsFlag || log10TickLabelsFlag) ? "0E0" : "0");
            }
        }
		
		public boolean equals(Object obj)
		{
			if (obj == this)
				return true;
			return false;
		}
		
		public int hashCode()
		{
			return System.identityHashCode(this);
		}
	}

	/**
	 * 	StandardTickUnits implements a collection optimized for creating ticks
	 * 		in axes.  It contains densities by factors of 10 (1, 10, 100, etc.)
	 * 		and additional subdivisions at 2.5 and 5 times within each factor
	 * 		range, to help provide more room between ticks for 
	 * 		larger tick labels (e.g. large number +$ formats)
	 */
	public static class StandardTickUnits extends TickUnits
	{
		/**
		 * Used for units built on the fly outside the list, for example 1e-8 shows as 1E-8.
		 */
		private DecimalFormat dfe = new DecimalFormat("0E0");

		private static final double cLog10Value = Math.log(10.0);

		public StandardTickUnits()
		{
			// This default-locale formatter is shared by every listed unit.
			NumberFormat format = NumberFormat.getInstance();

			//Set up the standard tick units using an algorithm that repeats in
			//	density an 2.5 and 5 times each power of 10.
			//The more standard approach would be to have 5 and 10 times in each
			//	range, but that results in tick increases each factor of 2 
			//	(i.e. ...10, 20, 50, 100...) which looks "ok", but makes tick
			//	labels strings stack on top of each other.  Therefore, we have
			//	modified the routine to better present labels. 

			//Compute labels where lowest value is 10^-7
			add(new NumberTickUnit(1e-07, format));
			// add keeps the list sorted by size, so get(0) is 1e-07 and the last entry is 5E11
			// whatever the order of the calls. Sizes outside that span are handled in
			// getCeilingTickUnit.
			add(new NumberTickUnit(1e-06, format));
			add(new NumberTickUnit(1e-05, format));
			add(new NumberTickUnit(0.0001, format));
			add(new NumberTickUnit(0.001, format));
			add(new NumberTickUnit(0.01, format));
			add(new NumberTickUnit(0.1, format));
			add(new NumberTickUnit(1.0, format));
			add(new NumberTickUnit(10.0, format));
			add(new NumberTickUnit(100.0, format));
			add(new NumberTickUnit(1000.0, format));
			add(new NumberTickUnit(10000.0, format));
			add(new NumberTickUnit(100000.0, format));
			add(new NumberTickUnit(1E06, format));
			add(new NumberTickUnit(1E07, format));
			add(new NumberTickUnit(1E08, format));
			add(new NumberTickUnit(1E09, format));
			add(new NumberTickUnit(1E10, format));
			add(new NumberTickUnit(1E11, format));
			
			//Midway between factors of 10 are 2.5X.  The 2.5 provides more
			//	flexability in spacing
			add(new NumberTickUnit(2.5e-07, format));
			add(new NumberTickUnit(2.5e-06, format));
			add(new NumberTickUnit(2.5e-05, format));
			add(new NumberTickUnit(0.00025, format));
			add(new NumberTickUnit(0.0025, format));
			add(new NumberTickUnit(0.025, format));
			add(new NumberTickUnit(0.25, format));
			add(new NumberTickUnit(2.5, format));
			add(new NumberTickUnit(25.0, format));
			add(new NumberTickUnit(250.0, format));
			add(new NumberTickUnit(2500.0, format));
			add(new NumberTickUnit(25000.0, format));
			add(new NumberTickUnit(250000.0, format));
			add(new NumberTickUnit(2.5E06, format));
			add(new NumberTickUnit(2.5E07, format));
			add(new NumberTickUnit(2.5E08, format));
			add(new NumberTickUnit(2.5E09, format));
			add(new NumberTickUnit(2.5E10, format));
			add(new NumberTickUnit(2.5E11, format));

			//Additional units at 5X each power of 10
			add(new NumberTickUnit(5e-07, format));
			add(new NumberTickUnit(5e-06, format));
			add(new NumberTickUnit(5e-05, format));
			add(new NumberTickUnit(0.0005, format));
			add(new NumberTickUnit(0.005, format));
			add(new NumberTickUnit(0.05, format));
			add(new NumberTickUnit(0.5, format));
			add(new NumberTickUnit(5.0, format));
			add(new NumberTickUnit(50.0, format));
			add(new NumberTickUnit(500.0, format));
			add(new NumberTickUnit(5000.0, format));
			add(new NumberTickUnit(50000.0, format));
			add(new NumberTickUnit(500000.0, format));
			add(new NumberTickUnit(5E06, format));
			add(new NumberTickUnit(5E07, format));
			add(new NumberTickUnit(5E08, format));
			add(new NumberTickUnit(5E09, format));
			add(new NumberTickUnit(5E10, format));
			add(new NumberTickUnit(5E11, format));

		}
		
		public TickUnit getCeilingTickUnit(TickUnit unit)
		{
			// The superclass returns the smallest listed unit at least as large as the request. If
			// every unit is smaller, it returns the largest one.
			TickUnit newUnit = super.getCeilingTickUnit(unit);
			//If the new unit is the smallest one in the list, then it
			//		isn't necessarily true that the ceiling unit is larger.
			//		It could possibly be smaller.  If that is the case, then
			//		we are less than the smallest possible and it is better to
			//		support a larger value.
			if (	(newUnit == get(0)) && (newUnit.getSize() >= unit.getSize())
					|| 	(newUnit.getSize() < unit.getSize())
				)
			{
				double val = unit.getSize();
				// The request must be a positive size. Example: 3e-8 gives floor(-7.52) = -8, so
				// the value starts at 1e-8.
				double log = Math.floor(Math.log(val) / cLog10Value);
				double unitVal = Math.pow(10.0, log);   //Get largest range below val
				//Try to increase by 2.5X
				if (unitVal < unit.getSize())
				{
					// Continuing the example, 1e-8 becomes 2.5e-8, which is still below 3e-8.
					unitVal *= 2.5;
				}
				//Try by 2X
				if (unitVal < unit.getSize())
				{
					// 2.5 x 2 = 5 times the power, so 2.5e-8 becomes 5e-8, which covers 3e-8.
					unitVal *= 2.0;
				}
				//If still not high enough, get the next power of 10 up
				if (unitVal < unit.getSize())
				{
					// 5 x 2 reaches the next power of ten. The request is below ten times the
					// floor power, so this step always covers it. Example: 7e12 goes 1e12, 2.5e12,
					// 5e12, 1e13.
					unitVal *= 2.0;
				}
				// Units built here use the "0E0" formatter, not the locale one.
				newUnit = new NumberTickUnit(unitVal, dfe);				
			}
			return newUnit;
		}

		/**
		 * Returns the tick unit one greater size than the input value that
		 * 	is in a standard range.  
		 * 
		 * @param unit 
		 * 
		 * @return The corresponding tick unit.
		 */
		public TickUnit getLargerTickUnit(TickUnit unit)
		{
			//This has been added to TickUnits, but it is not elsewhere visible.
			TickUnit newUnit = getCeilingTickUnit(unit);
			// TickUnit compares by size. The loop ends only when the result is strictly larger
			// than the request.
			while (newUnit.compareTo(unit) <= 0)
			{
				int index = -1;
				for (int i = 0; i < size() && index < 0; i++)
					index = get(i).equals(newUnit) ? i : -1;
				// Units built on the fly are usually not in the list, and past the last entry
				// doubling is the only way up. Example: 5E11 gives 1E12.
				if ((index < 0) || (index == (this.size() - 1)))
				{
					//Not in list, just double until it is high enough
					newUnit = new NumberTickUnit(newUnit.getSize() * 2.0, dfe);
				}
				else
				{	
					//In list, increment to the next larger unit
					newUnit = this.get(index+1);
				}
			}
			//If larger than largest possible (index = size()-1), then return
			//	what is found
			return newUnit;			
		}
	}

}
