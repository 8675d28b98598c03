/*
 * Runs when a document is opened. It first asks the user to approve any linked URLs that are not
 * yet in the scripting preferences' allowed list, then refreshes every URL-linked library from its
 * link. Approval adds those URLs to the preferences and commits them. Refusal, or a run under
 * automated tests with unapproved URLs, returns before any refresh. Update failures are gathered
 * into one error dialog, or printed under tests. Libraries that changed are listed in the status
 * bar.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.URLLinkException;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.document.ui.api.XDocumentApplicationUI;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.general.core.iapi.testutil.Flags;
import com.dornelix.general.ui.api.swing.SOptionPane;
import com.dornelix.scripting.core.api.XScriptingPreferences;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class LinkedLibraryLoadListener extends XDocumentApplicationUI.ListenerAdapter
{
	public void uiApplicationDocumentOpened(XDocumentApplicationUI sender, XDocumentFrame document)
	{
		QInternalModelDocument doc = (QInternalModelDocument) document.getDocument();
		QScriptManager manager = QScriptManager.cFactory.get(doc);
		
		XScriptingPreferences scriptingPrefs =  XScriptingPreferences.getPreferences();
		
		// Several libraries can share a URL, so distinct keeps each unapproved URL once, both in
		// the warning and in the allowed list.
		List<String> disallowedURLs = manager.getAllLibraries()
										.stream()
										.filter(QScriptLibrary::isLinkedToURL)
										.filter(lib -> !scriptingPrefs.getAllowedURLS().contains(lib.getLinkedURL()))
										.map(QScriptLibrary::getLinkedURL)
										.distinct()
										.collect(Collectors.toList());
		
		//First, make sure the user is ok with loading from a given library.
		if (!disallowedURLs.isEmpty())
		{
			String preformatted;
			// The message is chosen by how many URLs there are. Either form gets all the URLs,
			// joined by newlines, as its first argument.
			if (disallowedURLs.size() == 1)
			{
				preformatted = Messages.getString("LinkedLibraryLoadListener_SecurityWarningSingular");
			}
			else {
				preformatted = Messages.getString("LinkedLibraryLoadListener_SecurityWarningPlural");
			}
			
			String message = MessageFormat.format(preformatted, disallowedURLs.stream().collect(Collectors.joining("\n")));
			// Under automated tests, or on any answer other than Yes, returns before anything is
			// updated. No URL is added to the allowed list and no library is refreshed.
			if (Flags.cRunAutomatedTests || SOptionPane.showConfirmDialog(document.getFrame(), message, Messages.getString("LinkedLibraryLoadListener_SecurityWarningTitle"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			{
				return; //bail at once.
			}
			
			// Each approved URL is added before the single commit, so the whole set is persisted
			// together.
			disallowedURLs.stream().forEach(scriptingPrefs::addAllowedURL);
			if (!disallowedURLs.isEmpty()) {
				scriptingPrefs.commit();
			}
		}
	
		List<QScriptLibrary> updatedLibraries = new ArrayList<>();
		List<String> errorsUpdating = new ArrayList<>();
		
		// Every URL-linked library is tried, including ones whose URLs were approved before this
		// open. Each exception is caught inside the lambda, so one failure does not stop the rest.
		QScriptManager.cFactory.get(doc).getAllLibraries()
						.stream()
						.filter(QScriptLibrary::isLinkedToURL)
						.forEachOrdered(library -> {
			try
			{
				// Only a true result counts the library as updated for the status message.
				if (manager.updateLibraryFromLinkedURL(library)) {
					updatedLibraries.add(library);
				}
		
			}
			catch (URLLinkException ule)
			{
				// Each failure becomes one line naming the library and URL carried by the
				// exception.
				errorsUpdating.add(MessageFormat.format(Messages.getString("LinkedLibraryLoadListener_UpdateError"), ule.getLibrary(), ule.getURL()));
			}
		});
		
		if (!errorsUpdating.isEmpty())
		{			
			String preformatted;
			if (errorsUpdating.size() == 1)
			{
				preformatted = Messages.getString("LinkedLibraryLoadListener_UpdateErrorSingular");
			}
			else {
				preformatted = Messages.getString("LinkedLibraryLoadListener_UpdateErrorPlural");
			}
			
			String message = MessageFormat.format(preformatted, errorsUpdating.stream().collect(Collectors.joining("\n")));
			if (!Flags.cRunAutomatedTests)
			{
				SOptionPane.showMessageDialog(document.getFrame(), message, Messages.getString("LinkedLibraryLoadListener_UpdateErrorTitle"), JOptionPane.ERROR_MESSAGE);
			}
			else {
				// Under automated tests the message goes to standard output instead of a dialog,
				// so nothing waits on a click.
				System.out.println(message);
			}
		}
		
		if (!updatedLibraries.isEmpty())
		{
			// The status text is set later on the Swing event thread. This requires the opened
			// frame to be a QModelDocumentFrame, and the list's toString becomes the second
			// argument.
			SwingUtilities.invokeLater(() -> {
				((QModelDocumentFrame) document).setStatusBarText(Messages.getString("LinkedLibraryLoadListener_UpdateSuccessStatus"), updatedLibraries.toString(), 4);
			});

		}
	}
}
