/*
 * Supplies find contexts for a document's scripts. For every library of the document's script
 * manager, each script is mapped to the manager's view for that script. All of those views are
 * gathered into a single list.
 */
package com.sytalin.scripting.ui.iapi;

import com.sytalin.scripting.core.internal.ScriptLibrary;
import com.sytalin.scripting.core.internal.ScriptManager;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.iapi.find.IHasFindContexts;
import com.dornelix.general.core.iapi.find.IFindContext;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class ScriptFindRoot implements IHasFindContexts 
{
	public List<IFindContext> getAllFindContexts(QInternalModelDocumentFrame frame) 
	{
		ScriptManager manager = ScriptManager.get(frame.getDocument());
		return manager.getAllLibraries().stream()
			.map(ScriptLibrary::getScripts)
			.flatMap(Collection::stream)
			.map(manager::getViewForScript)
			.collect(Collectors.toList());			
	}
}
