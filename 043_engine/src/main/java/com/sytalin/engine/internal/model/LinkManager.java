/*
 * Tracks a model's LinkTerms grouped by the path of the model they link to, and refreshes them
 * from models loaded through the model manager. The first added link registers a model listener
 * and removing the last unregisters it, so while links exist every linked path is reloaded, with
 * recalc off, before a full recalculation. Each refresh loads the model for a path, then either
 * updates every LinkTerm on that path with it or, if no model came back, marks them with a file
 * error. Static helpers reach the manager through the Model and treat an empty map as no active
 * links.
 */
package com.sytalin.engine.internal.model;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.IModelManager;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.internal.formula.LinkTerm;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.progress.NullProgressManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LinkManager {

	QInternalModel model;

	/**
	 * Maps each linked path to the ArrayList<LinkTerm> referring to it; an entry is removed when
	 * its list empties.
	 */
	HashMap<String, Object> links;

	public static Model getModelAndUpdateLinks(LinkTerm link)
			throws IOException {
		LinkManager lm = getLinkManager(link.getContext().getModel());
		String path = link.getPath();
		// Loads the linked model and pushes it into every link on this path with recalc on,
		// reporting no progress.
		return lm.updateLinks(path, true, NullProgressManager.instance());

	}

	private static Model getModel(QInternalModel model, String path)
			throws IOException {
		IModelManager mm = model.getModelManager();
		if (mm != null) {
			return (Model) mm.getModel(model, path);
		}
		return null;
	}

	public static boolean hasActiveLinks(Model model) {
		LinkManager lm = model.getLinkManager();
		if (lm != null) {
			return lm.hasActiveLinks();
		}
		return false;
	}

	public static void updateLinks(Model model, List<String> files) {
		if (hasActiveLinks(model)) {
			getLinkManager(model).updateLinks(files, true);
		}
	}

	public static List<String> getLinkPaths(Model model) {
		if (hasActiveLinks(model)) {
			return getLinkManager(model).getFiles();
		}
		return Collections.emptyList();
	}

	public static LinkManager getLinkManager(Model model) {
		return model.getLinkManager();
	}

	protected LinkManager(QInternalModel model) {
		super();
		this.model = model;
		this.links = new HashMap<String, Object>();
	}

	protected List<String> getFiles() {
		return new ArrayList<String>(links.keySet());
	}

	protected boolean hasActiveLinks() {
		if (links.size() > 0) {
			return true;
		}
		return false;
	}

	public void addLink(LinkTerm link) {
		// Register the listener only on the change from no links to one, so it is added once.
		if (links.size() == 0) {
			model.addListener(listener);
		}
		String path = link.getPath();
		@SuppressWarnings("unchecked")
		ArrayList<LinkTerm> existing = (ArrayList<LinkTerm>) links.get(path);
		if (existing == null) {
			existing = new ArrayList<LinkTerm>(1);
			links.put(path, existing);
		}
		existing.add(link);
	}

	public void removeLink(LinkTerm link) {
		String path = link.getPath();
		@SuppressWarnings("unchecked")
		ArrayList<LinkTerm> existing = (ArrayList<LinkTerm>) links.get(path);
		if (existing != null) {
			existing.remove(link);
			if (existing.size() == 0) {
				links.remove(path);
			}
			// Checked only when the link's path was found; the last removal unregisters the
			// listener.
			if (links.size() == 0) {
				model.removeListener(listener);
			}
		}

	}
	
	protected void updateLinks(List<String> linkPaths, boolean recalc) {
		IProgressManager pm = ThreadProgressManager.getCurrent();
		if (linkPaths == null) {
			// A null list means refresh every linked path.
			linkPaths = getFiles();
		}
		double progressSize = linkPaths.size();
		double current = 0;
		Iterator<String> it = linkPaths.iterator();
		pm.update(0);
		while (it.hasNext()) {
			String path = it.next();
			String message = Printf.format(
					Messages.getString("LinkManager0"),
					new Object[] { path });
			pm.update(message);
			updateLinks(path, recalc, pm);
			current++;
			// Fraction done after each path, e.g. with 4 paths: 0.25, 0.5, 0.75, 1.0.
			pm.update(current / progressSize);
		}
	}

	protected Model updateLinks(String path, boolean recalc,
			IProgressManager pm) {
		Model linked = null;
			try {
				linked = getModel(model, path);
			} catch (IOException e) {
				linked = null;
			}

		@SuppressWarnings("unchecked")
		ArrayList<LinkTerm> existing = (ArrayList<LinkTerm>) links.get(path);
		if (existing != null) {
			// Iterate a copy so the loop is unaffected if this path's list changes during the
			// updates.
			ArrayList<LinkTerm> copy = new ArrayList<LinkTerm>(existing);
			Iterator<LinkTerm> it = copy.iterator();
			if (linked != null) {
				while (it.hasNext()) {
					LinkTerm lt = it.next();
					lt.update(linked, recalc);
				}
			} else {
				while (it.hasNext()) {
					LinkTerm lt = it.next();
					lt.setFileError();
				}
			}
		}
		return linked;
	}
	
	protected QModel.Listener listener = new QModel.ListenerAdapter() {
		@Override
		public void calculationWillRecalcAll(QModel model) {
			LinkManager.this.updateLinks(LinkManager.this.getFiles(), false);
		}
	};
}
