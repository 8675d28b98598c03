/*
 * Pluggable source of problems for one model document. It is wired to a document and asked to
 * refresh into a list of Problem objects. It tells listeners when its problems change, and it is
 * unwired when no longer used.
 */
package com.sytalin.core.api.problems;

import com.sytalin.core.api.QModelDocument;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

import java.util.List;

public interface IProblemViewContributor extends INotifier, SubxPublicCloneable, IPluginReferencable
{
	public interface Listener extends IListener
	{
		void problemsChanged(IProblemViewContributor sender);
	}
	
	void wire(QModelDocument localModelDocument);
	void unwire();
	
	List<Problem> refresh();

	IProblemViewContributor clone();
}
