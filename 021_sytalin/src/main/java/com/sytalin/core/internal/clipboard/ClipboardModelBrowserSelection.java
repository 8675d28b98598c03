/*
 * Captures a model-browser selection for the clipboard and later rebuilds it as a new node tree.
 * The constructor drops nested selections and collects the matrices behind Modeling Matrix views.
 * It clones each other view that cannot go to a foreign model, then serializes the remaining nodes
 * to an XML string under a copy context. getClipboardNodes reads that string back, reusing the
 * stored context for same-document pastes or building a fresh one, and removes view nodes left
 * without a view model. The two flags set in the constructor decide canPasteToForeignModel and
 * canPasteLink.
 */
package com.sytalin.core.internal.clipboard;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.iapi.view.AbstractDocumentView;
import com.sytalin.core.iapi.view.browser.BrowserNodeFactoryRegistry;
import com.sytalin.core.iapi.view.spreadsheet.QInternalMatrixView;
import com.sytalin.core.internal.view.browser.TreeFolder;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.clipboard.CopyContext;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ClipboardModelBrowserSelection
{

	/**
	 * Serializes the list of selected nodes as repeated "node" elements, resolved through the
	 * browser node factory registry.
	 */
	private static final XMLTag sBrowserClipboardTag = 
        XMLObjectArrayTag.createRegisteredObjectArrayTag("browser-selection", BrowserNodeFactoryRegistry.instance(),"node", false);

	/**
	 * Held weakly, so getSourceModelDocument returns null once the source document has been
	 * garbage collected.
	 */
	WeakReference<QModelDocument> modelDocumentReference;

	/**
	 * Clones of the views that cannot be copied to a foreign model, in encounter order;
	 * getClipboardNodes registers each under its 1-based position.
	 */
	ArrayList<QDocumentView> clonedViews;
    boolean hasModelingMatrix;
    /**
     * True when every gathered non-matrix view could be copied to a foreign model and was removed
     * from the list.
     */
    boolean hasNoOrphanedViews;
    String xmlString;
    /**
     * Kept after the copy so a paste back into the same document can read with the same context.
     */
    XMLInternalContext copyContext;

    public ClipboardModelBrowserSelection(QModelDocument doc, List<QModelDocumentNode> selectedNodes)
    {
        modelDocumentReference = new WeakReference<QModelDocument>(doc);
        // Pruning comes first because both gather methods recurse into children, so a selected
        // descendant of a selected node would otherwise be gathered twice.
        selectedNodes = pruneSelectedNodes(selectedNodes);

        //  Gather the matrices of all selected Modeling Matrix views
        Set<QInternalMatrix> copiedMatrices = new HashSet<QInternalMatrix>();
        gatherModelingMatrixTables(selectedNodes, copiedMatrices);

        //  Now gather all the DocumentViews that are not associated with Modeling Matrices
        //  and purge those that can be copied to a foreign model.  Later on we check whether
        //  all of them were purged
        List<QDocumentView> views = new ArrayList<QDocumentView>();
        gatherNonModelingMatrixDocumentViews(selectedNodes, copiedMatrices, views);
        clonedViews = new ArrayList<QDocumentView>(views.size());

        // Matched by endCopy in the finally block below, after serialization.
        CopyContext.beginCopy();
        
        copyContext = new XMLInternalContext();
        copyContext.forceIdForGlobalObject(doc.getModel());
        copyContext.push(XMLContext.getTagVersionKey(), 5000);
		// Lets views test canCopyToForeignModel, and the writer see, which matrices travel with
		// the selection.
		copyContext.push("CopiedMatrices", copiedMatrices);

        Iterator<QDocumentView> iter = views.iterator();
        while (iter.hasNext())
        {
            QDocumentView view = iter.next();
            if (view instanceof AbstractDocumentView && ((AbstractDocumentView)view).canCopyToForeignModel(copyContext))
                iter.remove();
            else
            {
                // The clone is stored for prepareToPaste, and the original view is registered as a
                // global object for the writer.
                clonedViews.add(((AbstractDocumentView)view).clone());
                copyContext.forceIdForGlobalObject(view);
            }
        }

        // For example, three gathered views of which two are removed leaves a size of one, so this
        // is false.
        hasNoOrphanedViews = views.size() == 0;

        //  Serialize the selected nodes down to an XML save string
        try
        {
            StringWriter sw = new StringWriter();
            XMLFileWriter writer = new XMLFileWriter();
            writer.setXMLContext(copyContext);
            writer.write(selectedNodes, sw, sBrowserClipboardTag);
            xmlString = sw.toString();
        }
        catch(Throwable e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            CopyContext.endCopy();
        }
        hasModelingMatrix = (copiedMatrices.size() > 0);          
    }

    /**
	 * Removes selected nodes that are descendants of other selected nodes,
	 * keeping the order of the remaining selected nodes.
	 */
    private List<QModelDocumentNode> pruneSelectedNodes(List<QModelDocumentNode> selectedNodes)
    {
        // Quadratic pass over the kept nodes: for [A, B, C] with B under A, B is skipped; for [B,
        // A], A removes B from the kept list and is then added.
        ArrayList<QModelDocumentNode> prunedNodeList = new ArrayList<QModelDocumentNode>(selectedNodes.size());

        Iterator<QModelDocumentNode> iter = selectedNodes.iterator();
        while (iter.hasNext())
        {
            boolean addIt = true;
            QModelDocumentNode cand = iter.next();
            Iterator<QModelDocumentNode> pIter = prunedNodeList.iterator();
            while (pIter.hasNext()){
                QModelDocumentNode subNode = pIter.next();
                if (isDescendent(subNode, cand)){
                    addIt = false;
                    break;
                }
                else if (isDescendent(cand, subNode))
                    pIter.remove();
            }
            if (addIt)
                prunedNodeList.add(cand);
        }


        return prunedNodeList;
    }

    /**
     * Walks up from possibleChild by identity, so a node is never its own descendant and unrelated
     * nodes return false at the root.
     */
    private boolean isDescendent(QModelDocumentNode ancestor, QModelDocumentNode possibleChild)
    {
        QModelDocumentNode parent = possibleChild.getParent();
        while (parent != null)
        {
            if (parent == ancestor)
                return true;
            parent = parent.getParent();
        }
        return false;
    }

    /**
     * True only for view nodes whose view model adapts to QModelingMatrixView.
     */
    private boolean isModelingMatrix(QModelDocumentNode node)
    {
        if (node instanceof QViewNode)
        {
            Object viewModel = ((QViewNode)node).getViewModel();
            viewModel = AdaptableUtilities.getInterface(viewModel, QModelingMatrixView.class);
            if (viewModel == null)
                return false;
            else
                return true;
        }

        return false;
    }
    /**
     * Depth-first, this also visits the subtrees of Modeling Matrix views, collecting their
     * non-matrix view descendants.
     */
    private void gatherNonModelingMatrixDocumentViews(List<? extends QModelDocumentNode> nodes, Set<QInternalMatrix> copiedMatrices, List<QDocumentView> views)
    {
        Iterator<? extends QModelDocumentNode> iter = nodes.iterator();
        while (iter.hasNext())
        {
            QModelDocumentNode node = iter.next();
            //  If we are a view, but not a ModelingMatrix view
            if (node instanceof QViewNode)
            {
                if (!isModelingMatrix(node))
                    views.add(((QViewNode)node).getViewModel());
            }

            gatherNonModelingMatrixDocumentViews(node.getChildren(), copiedMatrices, views);
        }
    }

    /**
     * Depth-first collection into a set, so a matrix reached through several views is stored once.
     */
    private void gatherModelingMatrixTables(List<? extends QModelDocumentNode> nodes, Set<QInternalMatrix> copiedMatrices)
    {
        Iterator<? extends QModelDocumentNode> iter = nodes.iterator();
        while (iter.hasNext())
        {
            QModelDocumentNode node = iter.next();
            if (isModelingMatrix(node))
            {
                QInternalMatrixView view = (QInternalMatrixView)((QViewNode)node).getViewModel();
                copiedMatrices.add(view.getMatrix());
            }

            //  Now iterate over children to find other Modeling Matrices
            gatherModelingMatrixTables(node.getChildren(), copiedMatrices);
        }
    }

    /**
     * Pasting elsewhere is allowed when a modeling matrix was copied or when no view had to be
     * cloned.
     */
    public boolean canPasteToForeignModel()
    {
        if (hasModelingMatrix || hasNoOrphanedViews)
            return true;
        else
            return false;
    }

    /**
     * Linking requires a copied modeling matrix and the very same document object as the source.
     */
    public boolean canPasteLink(QModelDocument destModelDocument)
    {
        if (hasModelingMatrix && getSourceModelDocument() == destModelDocument) {
            return true;
        }
        return false;
    }

	public QModelDocument getSourceModelDocument()
	{
		return modelDocumentReference.get();
	}

    public QFolderNode getClipboardNodes(QModelDocument diskWriteTarget, boolean nativeModelLink)
    {
        try
        {
            boolean sameModelPaste = (diskWriteTarget == getSourceModelDocument());

            XMLInternalContext useContext;

            //  If we are cloning to the same model, just use the existing clip context if not we create
            //  a new context and populate
            if (sameModelPaste)
                useContext = copyContext;
            else
            {
                // A different destination gets a fresh context that registers only the destination
                // model.
                useContext = new XMLInternalContext();
                if (diskWriteTarget != null)
                    useContext.forceIdForGlobalObject(diskWriteTarget.getModel());
            }
            // Without a destination, no paste keys, model or tag version are pushed.
            if(diskWriteTarget != null) {
                useContext.push("com.sytalin.core.internal.clipboard.PasteDestination",  diskWriteTarget);
                useContext.push("com.sytalin.engine.internal.Model", diskWriteTarget.getModel());
                useContext.push(XMLContext.getTagVersionKey(), 5000);
                // For a same-document link, each of the destination model's matrices is pushed
                // under "table-copy" plus its name.
                if (nativeModelLink && sameModelPaste)
                {
                    for(QMatrix table : ((QInternalModel)diskWriteTarget.getModel()).getMatrices(true))
                    {
                        useContext.push("table-copy" + table.getName(), table);
                    }
                }
            }

            //  Tell the cloned views to add their information to the context
			int count = clonedViews.size();
			// Keys run from "1" to count; with two cloned views they are "1" and "2", matching the
			// order in which the constructor cloned them.
			for (int i=1; i<=count; i++)
			{
				AbstractDocumentView clonedView = (AbstractDocumentView)clonedViews.get(i-1);				
                useContext.putGlobalObject(String.valueOf(i), clonedView.prepareToPaste(useContext, sameModelPaste));
			}
            
			StringReader sr = new StringReader(xmlString);

            XMLFileReader reader = new XMLFileReader();
            reader.setXMLContext(useContext);
            List<QModelDocumentNode> result = (List<QModelDocumentNode>)reader.read(sBrowserClipboardTag.getDataReader(), sr);

            // The read nodes are grouped under a new folder that the caller receives as the
            // clipboard root.
            QFolderNode clipRoot = new TreeFolder("_ClipboardRoot");
            clipRoot.addChildren(result);

            //  Views whose model objects could not be copied have no view model,
            //  so prune them out here.
            pruneBogusTableReferences(clipRoot);

            return clipRoot;
        }
        catch(Throwable e)
        {
            throw new RuntimeException(e);
        }
    }

    private void pruneBogusTableReferences(QModelDocumentNode node)
    {
        // Iterates over a copy because removeChild changes the parent's children during the loop.
        List<QModelDocumentNode> children = new ArrayList<QModelDocumentNode>(node.getChildren());

        Iterator<QModelDocumentNode> iter = children.iterator();
        while(iter.hasNext())
        {
            QModelDocumentNode child = iter.next();

            // A removed view node is not descended into; every kept child is checked recursively.
            if ((child instanceof QViewNode) &&
                    (((QViewNode)child).getViewModel() == null))
                child.getParent().removeChild(child);
            else
                pruneBogusTableReferences(child);
        }
    }
}
