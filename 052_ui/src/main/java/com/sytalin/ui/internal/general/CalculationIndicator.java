/*
 * Busy icon that follows a model's calculation. It spins while a run is in progress, throbs when
 * another calculation is needed, and turns off when a run ends with nothing left to calculate. The
 * tooltip tracks each state and shows the elapsed seconds after a run. setModel moves the listener
 * from one model to another, and releasing the mouse over the icon starts a recalculation.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.iapi.widgets.BusyIcon;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.iapi.Printf;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;

import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class CalculationIndicator extends BusyIcon implements MouseListener
	{
		/**
		 * Set when a run starts; when the run ends, the elapsed time is measured from it.
		 */
		long start;
		QInternalModel model;
		/**
		 * Formats seconds with grouping and up to two decimals; for example, a 1500 ms run gives
		 * 1.5 and shows "1.5".
		 */
		private static DecimalFormat cSecondsFormat = new DecimalFormat("#,###.##");
		
		private class Listener extends QInternalModel.ListenerAdapter implements QModel.CalculationThreadListener
		{
	
			public void calculationNeeded(QModel sender)
			{
				new NotifyChange() {
					protected void change() {
						setToolTipText(Messages.getString("CalculationIndicator0"));
						throb();						
					}
				}.post();
			}
			public void calculationIterationDidComplete(QModel sender) {}
			public void calculationIterationWillBegin(QModel sender) {}
			public void calculationRunEnded(QModel sender)
			{
				// With no model, or no calculation still pending, the run counts as complete;
				// otherwise the icon throbs to show more work is waiting.
				if (model == null || !model.getNeedsCalculation())
				{
					setToolTipText(Printf.format(
							Messages.getString("CalculationIndicator_calculationCompleteWithTimeToolTip"),  
							new Object[]{cSecondsFormat.format((System.currentTimeMillis()-start)/1000.00)}));
					off();
				} else
				{
					setToolTipText(Messages.getString("CalculationIndicator0"));
					throb();
				}
			}

			public void calculationRunStarting(QModel sender)
			{
				start = System.currentTimeMillis();
				setToolTipText(Messages.getString("CalculationIndicator1"));
				spin();
			}

			public void calculationRunInterrupted(QModel sender) {}
			public void calculationThreadException(QModel sender, Throwable exception) {}
		}
		
		protected Listener listener = new Listener();

		public CalculationIndicator()
		{
			this(null);
		}
	
		public CalculationIndicator(QInternalModel model)
		{
			setModel(model);
			addMouseListener(this);
		}
		public void setBorder(Border border)
		{
			super.setBorder(border);
		}
		public void setModel(QInternalModel newModel)
		{
			// The listener is detached from the old model first, so only the current model drives
			// the icon.
			if (model != null)
				model.removeListener(listener);
			model = newModel;
			if (model != null)
				model.addListener(listener);
			// Deferred to the Swing event thread. Its check on isCalculating sets the icon's first
			// state from the new model.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					if (model != null && model.isCalculating())
						spin();
					else 
						off();
				}
			});
		}
		public void mouseClicked(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mousePressed(MouseEvent e) {}
		/**
		 * Acts on mouse release; with no model attached, a click does nothing.
		 */
		public void mouseReleased(MouseEvent e)
		{
			// Control-click recalculates everything
			if (model != null)
				if (e.isControlDown())
					model.recalcAll();
				else
	 				model.recalc();
		}
	}
