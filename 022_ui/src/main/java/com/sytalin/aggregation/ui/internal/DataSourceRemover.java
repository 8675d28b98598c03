/*
 * Removes a data source from a model after finding which aggregation matrices refer to it. With no
 * references the removal goes ahead at once; otherwise an OK/Cancel dialog lists the names of the
 * referring matrices, and only OK lets the removal proceed. The removal itself is passed to
 * AsyncUtilities.runOperation with the frame, the remove label and the model frame.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.XAggregatedDataSourceManager;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.async.AsyncUtilities;

import java.util.List;

import javax.swing.JOptionPane;

public class DataSourceRemover
{
	public static void removeDataSource(final QModelDocumentFrame modelFrame, final IAggregatedDataSource dataSource)
	{
		// A null frame or a null source makes the call do nothing.
		if (modelFrame != null && dataSource != null)
		{
			final XAggregatedDataSourceManager manager = XAggregatedDataSourceManager.cFactory.getManager(modelFrame.getModel());
			final List<QAggregationMatrix> references = manager.getReferences(dataSource);

			// Because of short-circuit evaluation, the dialog appears only when at least one
			// matrix refers to the source.
			if (references.size() == 0 || confirmUnlinkReferences(modelFrame, references, dataSource))
			{
				AsyncUtilities.runOperation(modelFrame.getFrame(), Messages.getString("DataSourceRemover_RemoveLabel"), modelFrame, new VoidOperation()
				{
					@Override
					public void execute()
					{
						manager.removeDataSource(dataSource);
					}
				});
			}
		}
	}

	private static boolean confirmUnlinkReferences(final QModelDocumentFrame modelFrame, final List<QAggregationMatrix> references, final IAggregatedDataSource dataSource)
    {
	    // The message starts with "<html>" so that JOptionPane renders it as HTML, with the matrix
	    // names shown as a bulleted list.
	    final StringBuilder message = new StringBuilder();
	    
	    message.append("<html>"); //$NON-NLS-1$
	    // The source label is escaped so characters such as < in a name are shown as text instead
	    // of being read as markup.
	    message.append(Printf.format(Messages.getString("DataSourceRemover_WarningMessage"), new Object[] { escapeHtml(dataSource.getLabel()) })); //$NON-NLS-1$
	    message.append("<ul>"); //$NON-NLS-1$
	    for (QAggregationMatrix agg: references)
	    	message.append("<li>" + escapeHtml(agg.getMatrix().getName()) + "</li>"); //$NON-NLS-1$ //$NON-NLS-2$
	    message.append("</ul></html>"); //$NON-NLS-1$
	    
	    // Closing the dialog returns CLOSED_OPTION, which is treated the same as Cancel.
	    if (JOptionPane.showConfirmDialog(modelFrame.getFrame(), message.toString(), Messages.getString("DataSourceRemover_WarningTitle"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) //$NON-NLS-1$
	    	return true;
	    
	    return false;
    }

	private static String escapeHtml(final Object text)
	{
		// The & is replaced first so the & inside &lt; and &gt; is not escaped a second time; for
		// example, "a<b" becomes "a&lt;b". String.valueOf turns null into "null".
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
