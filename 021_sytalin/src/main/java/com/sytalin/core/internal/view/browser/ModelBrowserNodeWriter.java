/*
 * Serialises a selection of model-browser nodes as a "browser-selection" XML array. Matrices shown
 * by modeling-matrix views inside the selection count as included; every other matrix of the model
 * counts as outside the selection. Views that are not modeling-matrix views but reference an
 * outside matrix are gathered from the input nodes and returned to the caller. Matching views are
 * removed from the cloned nodes before writing. The three tree walks each recurse through every
 * node's children.
 */
package com.sytalin.core.internal.view.browser;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.iapi.IReferencesMatrices;
import com.sytalin.core.iapi.view.browser.BrowserNodeFactoryRegistry;
import com.sytalin.core.iapi.view.browser.TreeNode;
import com.sytalin.core.internal.view.spreadsheet.MatrixDocumentView;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModelBrowserNodeWriter
{
	public static XMLTag cBrowserClipboardTag = XMLObjectArrayTag.createRegisteredObjectArrayTag(
		"browser-selection", BrowserNodeFactoryRegistry.instance(), "node", false);


	/*
	 * Writes clones of the nodes to the writer, leaving out views that reference matrices
	 * not included in the selection, and returns those left-out views.
	 */
	public List<QDocumentView> writeNodes(List<? extends QModelDocumentNode> nodes, Writer writer)
	{
		// Stays empty when nodes is empty, so an empty selection is still written as an empty
		// array and an empty list is returned.
		List<QModelDocumentNode> clonedNodes = new ArrayList<QModelDocumentNode>(nodes.size());
		List<QDocumentView> prunedViews = new ArrayList<QDocumentView>(); 
		/*
		 *  Only do this if the list of  nodes has length > 0
		 */
		if (nodes.size() > 0)
		{
			Set<QInternalMatrix> modelingMatrices = new HashSet<QInternalMatrix>();
			gatherModelingMatrixTables(nodes, modelingMatrices);
			// take the difference between two sets
			Set<QInternalMatrix> modelMatrixSet = new HashSet<QInternalMatrix>(((QInternalModel)nodes.get(0).getModelDocument().getModel()).getMatrices());
			modelMatrixSet.removeAll(modelingMatrices);
			// collect the views that reference matrices outside the selection
			gatherViewWithNoModelingMatrix(nodes,modelMatrixSet,prunedViews);
			for (QModelDocumentNode node : nodes)
			{
				// The clones, not the input list, are what gets pruned and written out.
				QModelDocumentNode clonedNode = (QModelDocumentNode)((TreeNode) node).clone();
				clonedNodes.add(clonedNode);
			}
			// remove the view that references matrices not included in the clipboard document
			removeViewWithNoModelingMatrix(clonedNodes,modelMatrixSet);
		}
		XMLInternalContext context = new XMLInternalContext();
		// The output is stamped with tag version 5000, which is at or above 3000, so the old
		// "properties" tag lookup in ModelBrowserDocumentView does not apply to it.
		context.push(XMLContext.getTagVersionKey(), 5000);
		try
		{
			XMLFileWriter xmlWriter = new XMLFileWriter();
			xmlWriter.setXMLContext(context);
			xmlWriter.write(clonedNodes, writer, cBrowserClipboardTag);
		}
		catch (Throwable e)
		{
			// Any failure, checked or unchecked, is rethrown as a RuntimeException.
			throw new RuntimeException(e);
		}
		return prunedViews;
	}
	
	private boolean isModelingMatrix(QModelDocumentNode node)
	{
		// A node counts only if it is a ViewNode whose view model adapts to QModelingMatrixView.
		if(node instanceof ViewNode)
		{
			QModelingMatrixView modelingMatrixModel = AdaptableUtilities.getInterface(((ViewNode)node).getViewModel(), QModelingMatrixView.class);
			if(modelingMatrixModel != null )
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	/*
	 *  Collect the views that reference a matrix which is not included in the selection
	 */
	private void gatherViewWithNoModelingMatrix(List<? extends QModelDocumentNode> nodes, Set<QInternalMatrix> matrixSet,List<QDocumentView> includedViews)
	{
		List<QModelDocumentNode> sorted = new ArrayList<QModelDocumentNode>(nodes);
		for (QModelDocumentNode node : sorted)
		{
			if (node instanceof ViewNode)
			{
				QDocumentView view = ((ViewNode)node).getViewModel();
				if(!isModelingMatrix(node) && view instanceof IReferencesMatrices)
				{
					IReferencesMatrices rm = (IReferencesMatrices) view;
					for (QMatrix matrix : matrixSet)
					{
						if (rm.referencesMatrix(matrix))
						{
							// The break adds each view at most once, however many outside matrices
							// it references.
							includedViews.add(view);
							break;
						}
					}
				}
			}
			gatherViewWithNoModelingMatrix(node.getChildren(),matrixSet,includedViews);
			
		}
	}
	
	private void removeViewWithNoModelingMatrix(List<? extends QModelDocumentNode> nodes, Set<QInternalMatrix> matrixSet)
	{
		// Iterating over a copy lets the loop go on while a node is removed from its parent or
		// from the list itself.
		List<QModelDocumentNode> sorted = new ArrayList<QModelDocumentNode>(nodes);
		for (QModelDocumentNode node : sorted)
		{
			if (node instanceof ViewNode)
			{
				QDocumentView view = ((ViewNode)node).getViewModel();
				if(!isModelingMatrix(node) && view instanceof IReferencesMatrices)
				{
					IReferencesMatrices rm = (IReferencesMatrices) view;
					for (QMatrix matrix : matrixSet)
					{
						if (rm.referencesMatrix(matrix))
						{
							// A node with a parent is detached from it, and a top-level clone is
							// removed from the list that will be written.
							if(node.getParent() != null)
							{
								node.getParent().removeChild(node);
							}
							else
							{
								nodes.remove(node);
							}
						}
					}
				}
			}
			removeViewWithNoModelingMatrix(node.getChildren(),matrixSet);
		}
	}
	
	private void gatherModelingMatrixTables(List<? extends QModelDocumentNode> nodes, Set<QInternalMatrix> set)
	{
		
		for (QModelDocumentNode node : nodes)
		{
			if(isModelingMatrix(node))
			{
				// The cast relies on isModelingMatrix, so a view that adapts to
				// QModelingMatrixView but is not a MatrixDocumentView raises ClassCastException.
				QMatrix matrix = ((MatrixDocumentView) ((ViewNode) node).getViewModel())
						.getMatrix();
				set.add((QInternalMatrix) matrix);
			}
			gatherModelingMatrixTables(node.getChildren(), set);
		}
	}

}
