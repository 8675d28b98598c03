/*
 * A modal dialog that lists locally cached models by display name and opens the one the user
 * picks. The constructor reads the cache ids once from the model manager and keeps them in
 * cachedModels, mapping each one to a display name for the list. Because both follow the same
 * order, a list index selects the matching cache id. OK or a double click schedules the open on
 * the dialog's parent. The open then runs as an async task that loads the model from the local
 * cache and brings its frame to the front, or else logs the failure and reports its root cause.
 */
package com.sytalin.publisher.ui.internal.workflow;

import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.ui.internal.Application;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.IAsyncTask;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.general.ui.api.swing.XSwingUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;

public class LocalModelCacheDialog extends DialogContentPane
{
	/**
	 * Records the root cause when a cached model fails to open.
	 */
	private static final Logger logger = StaticLoggerFactory.getLogger(LocalModelCacheDialog.class);

	private JList<String> list;
	/**
	 * Holds cache ids rather than display names. Entry i matches row i of the list.
	 */
	private List<String> cachedModels;

	public static void showLocalModelCacheDialog(Component parent)
	{
		SubxDialog dialog = SubxDialog.createDialog(parent, Messages.getString("LocalModelCacheDialog_CachedModelsTitle"), true); //$NON-NLS-1$
		dialog.setContentPane(new LocalModelCacheDialog());
		dialog.pack();
		dialog.centerToOwner();
		dialog.pack();
		dialog.setVisible(true);
	}

	private LocalModelCacheDialog()
	{
		setLayout(new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$
		add(UIUtilities.createNonInteractiveTextArea(Messages.getString("LocalModelCacheDialog_CachedModelsMessage")), //$NON-NLS-1$
				"pushy,growx,growy,w 200:200:,wrap"); //$NON-NLS-1$
		list = new JList<>();
		cachedModels = PublisherModelManager.getModelManager().getLocallyCachedModels();
		// Converts each cache id to its display name in the same order, which keeps list indices
		// and cachedModels indices aligned.
		String[] names = cachedModels.stream().map(PublisherModelManager::getModelNameForCacheId).toArray(String[]::new);
		list.setListData(names);
		// Single selection makes getSelectedIndex name exactly one model.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// A double click acts like pressing OK on the row under the pointer.
				if (e.getClickCount() > 1)
					performOKAction();
			}
		});
		add(new JScrollPane(list), "pushx,growx, pushy, growy,wrap"); //$NON-NLS-1$
		add(createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); //$NON-NLS-1$
	}

	@Override
	public void performOKAction()
	{
		// getSelectedIndex is -1 when nothing is selected; the dialog then finishes its OK
		// handling without opening anything.
		int value = list.getSelectedIndex();
		if (value >= 0)
		{
			String name = cachedModels.get(value);
			// The parent is captured now, and invokeLater defers the open until after
			// super.performOKAction has run for this dialog.
			Component comp = dialog.getParent();
			XSwingUtilities.invokeLater(comp, () -> openCachedModel(comp, name));
		}
		super.performOKAction();
	}

	protected void openCachedModel(Component parent, String name)
	{
		String unableToOpenMessage = Messages.getString("LocalModelCacheDialog_UnableToOpenMessage"); //$NON-NLS-1$
		// The first function loads the document by cache id. The second receives that document and
		// brings its frame to the front, but only if the application has a UI for it.
		AsyncUtilities.run(parent, MessageFormat.format(Messages.getString("LocalModelCacheDialog_OpeningMessage"), name), //$NON-NLS-1$ 
			IAsyncTask.create(() -> PublisherModelManager.getModelManager().getFromLocalCache(name), 
				doc -> Application.instance().getUIForDocument(doc).ifPresent(XDocumentFrame::toFront))
				.handle(error -> {
					// The log entry records the raw cache id, while the user sees its display name
					// together with the root cause's message.
					Throwable cause = ExceptionUtilities.getRootCause(error);
					logger.error("While getting local model " + name, cause); //$NON-NLS-1$
					SOptionPane.showMessageDialog(parent, MessageFormat.format(unableToOpenMessage, 
						PublisherModelManager.getModelNameForCacheId(name), cause.getMessage()));
			}));
	}
}
