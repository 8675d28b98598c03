/*
 * Exports the library in the action context, either to a chosen file or to a configuration node,
 * depending on the inherited toOrFromFile flag. If the chosen name differs, a clone is renamed to
 * match and exported, so the registered library keeps its name. Success shows a status bar
 * message, and an IOException shows an error dialog.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.api.preferences.IConfigurationNode;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

public class ExportScriptLibraryAction extends AbstractImportExportScriptsAction
{
	@Override
	public void performAction(IActionContext actioncontext, XActionEvent event)
	{
		QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(actioncontext);
		QScriptManager manager = getScriptManager(actioncontext);
		QScriptLibrary library = actioncontext.getInterface(QScriptLibrary.class);
		if (toOrFromFile)
		{
			// The library name is offered as the default. A null file means the user cancelled,
			// and nothing happens.
			File file = getFile(actioncontext, library.getName());
			if (file != null)
				try
				{
					if (!file.getName().equals(library + ".qsl")) //$NON-NLS-1$
					{
						library = library.clone();
						// The regex strips only the last extension. For example, "tools.v2.qsl"
						// gives the name "tools.v2".
						library.setName(file.getName().replaceFirst("\\.[^.]*$", "")); //$NON-NLS-1$ //$NON-NLS-2$
					}
					manager.exportLibraryToFile(library, file);
					frame.setStatusBarText(Messages.getString("ExportScriptLibraryAction_SuccessfulExportStatusBarMessage"), Printf.format(Messages.getString("ExportScriptLibraryAction_SuccessfulExportTooltip"), new Object[] { library }), 4); //$NON-NLS-1$ //$NON-NLS-2$
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
					JOptionPane.showMessageDialog(frame.getFrame(), Messages.getString("ExportScriptLibraryAction_UnsuccessfulExportMessage"), //$NON-NLS-1$
							Messages.getString("ExportScriptLibraryAction_UnsuccessfulExportTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				}
		}
		else
		{
			// A null node means no target was chosen.
			IConfigurationNode node = getConfiguration(frame, library.getName());
			if (node != null)
				try
				{
					if (!node.getName().equals(library + ".qsl")) //$NON-NLS-1$
					{
						library = library.clone();
						// The name is cut at the last dot. For example, "tools.qsl" gives "tools".
						library.setName(node.getName().substring(0, node.getName().lastIndexOf('.')));
					}
					// The library is written to the node's output stream rather than to a file.
					manager.exportLibrary(library, node.getOutputStream());
					frame.setStatusBarText(Messages.getString("ExportScriptLibraryAction_SuccessfulExportStatusBarMessage"), //$NON-NLS-1$
							Printf.format(Messages.getString("ExportScriptLibraryAction_SuccessfulExportTooltip"), new Object[]{library}), 2); //$NON-NLS-1$
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
					JOptionPane.showMessageDialog(frame.getFrame(), Messages.getString("ExportScriptLibraryAction_UnsuccessfulExportMessage"), //$NON-NLS-1$
							Messages.getString("ExportScriptLibraryAction_UnsuccessfulExportTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				}
		}
	}

	@Override
	protected boolean isEnabled(IActionContext actioncontext)
	{
		if (!super.isEnabled(actioncontext))
			return false;
		// Export needs a library in the context, because performAction reads its name without a
		// null check.
		if (actioncontext.getInterface(QScriptLibrary.class) == null)
			return false;
		return true;
	}

	@Override
	public boolean runInTransaction()
	{
		// Export reads a library and writes outside the document, and it is run without a
		// transaction.
		return false;
	}
}
