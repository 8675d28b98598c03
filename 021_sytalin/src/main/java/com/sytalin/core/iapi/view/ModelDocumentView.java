/*
 * Builds a document view on a full projection held in the view field. Assigning a model document
 * activates the view: it listens to the matrix for name changes, activates the projection and
 * gives its format source a permission context. Clearing the document deactivates it. setView
 * moves the projection listener, the owner and an environment chain (matrix, then this view, then
 * the projection) from the old projection to the new one. When isModelingMatrix is true, names
 * come from the matrix. Otherwise each name is checked against peer views of the same matrix.
 * Cloning, copying from another view and XML all attach projections through setView.
 */
package com.sytalin.core.iapi.view;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QHasCategorySlicer;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.general.IHasCollapsedNotification;
import com.sytalin.core.iapi.print.QSpreadsheetPageFormat;
import com.sytalin.core.iapi.view.filter.IFilterable;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategorySlicer;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalMatrixView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.internal.view.spreadsheet.Projection;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.find.IFindable;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.clipboard.CopyDelegate;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

// A document view backed by a full projection of a matrix.
public abstract class ModelDocumentView extends AbstractModelDocumentView implements QInternalProjectedView, IHasCollapsedNotification, IFilterable.Single {

	/**
	 * Null until setView runs. getMode, isHideCollapsed, getCategorySlicer and expandAllNodes read
	 * it without a check, so they expect a projection to be set.
	 */
	protected QInternalFullProjection view;
	protected QSpreadsheetPageFormat spreadsheetPageFormat;
	protected CopyDelegate copyDelegate;

	/**
	 * Inner listener objects tied to the instance that created them. clone replaces them, so a
	 * copy does not notify the original.
	 */
	private IPropertyObject.Mutable.Listener propertyListener;
	private QProjection.Listener projectionListener;
	
	public ModelDocumentView() {
		// Created here so that activate and setView find non-null listeners.
		createListeners();
	}

	// Setup and Cleanup
	protected void _setModelDocument(QModelDocument newDocument) {
		super._setModelDocument(newDocument);
		// document holds the value that super._setModelDocument has just stored.
		if (document != null) {
			activate();
		} else {
			deactivate();
		}
	}

	public boolean isActive() {
		if (document != null)
			return true;
		else return false;
	}

	// Do not override
	public void activate() {
		// getMatrix reads through the projection, so activate expects a view to be set already.
		getMatrix().addListener(propertyListener);

		if (view != null) {
			view.activate();
			// The view's own IFormatable interface, if it has one, becomes the format source's
			// permission context.
			IFormatable context = this.getInterface(IFormatable.class);
			if (context != null) {
				view.getFormatSource().setPermissionContext(context);
			}
		}
	}

	// Do not override
	public void deactivate() {
		// Removes the same listener instance that activate added.
		getMatrix().removeListener(propertyListener);

		if (view != null)
			view.deactivate();
	}
	
	protected void createListeners() {
		propertyListener = new IPropertyObject.Mutable.ListenerAdapter( ) {
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty< ? super T, V> property, V oldValue, V newValue) {
				// Only changes to the name property are forwarded; the old and new values are cast
				// to String.
				if (property == IHasName.name)
					ModelDocumentView.this.notifyNameChanged((String)oldValue, (String)newValue);
			}
		};
		projectionListener = new QProjection.ListenerAdapter() {
			
			@Override
			public void filterResultsChanged(QProjection sender) {
				notifyCollapsedChanged();
			}
			
			@Override
			public void filterSetChanged(QProjection sender) {
				notifyCollapsedChanged();
			}
			
			@Override
			public void rangesDidCollapse(QProjection sender, QCategoryAxis axis) {
				notifyCollapsedChanged();
			}
			
			@Override
			public void rangesDidExpand(QProjection sender, QCategoryAxis axis) {
				notifyCollapsedChanged();
			}
			
			// Each of the four projection events tells every registered collapsed-state listener,
			// passing this view as the sender.
			private void notifyCollapsedChanged() {
				for (IHasCollapsedNotification.Listener listener : ModelDocumentView.this.getListenerArray(IHasCollapsedNotification.Listener.class)) {
					listener.collapsedStateChanged(ModelDocumentView.this);
				}
			}
		};
	}

	public void setCopyDelegate(CopyDelegate delegate) {
		this.copyDelegate = delegate;
	}

	protected QModel getModel() {
		if (document == null) {
			return null;
		} else {
			return document.getModel();
		}
	}
	
	/**
	 *  Models
	 **/

	// This is a convenience to get different matrix implementations without casting
	public QInternalMatrix getMatrix() {
		// Returns null when no projection is set.
		if (getProjection() != null)
			return getProjection().getMatrix();
		else return null;
	}

	public QInternalFullProjection getProjection() {
		return view;
	}

	/**
	 * The view's own projection is the one its filters apply to.
	 */
	public QFullProjection getFilterableProjection() {
		return getProjection();
	}
	
	protected void setView(QFullProjection newView) {

		// The old projection is fully detached first: environment parents are cleared on both
		// sides, ownership is cleared and the listener is removed.
		if (view != null) {
			view.getEnvironment().setParent(null);
			view.setOwner(null);
			environment.setParent(null);
			view.removeListener(projectionListener);
		}

		view = (QInternalFullProjection) newView;

		// Wires projection environment → this view's environment → matrix environment, so lookups
		// from the projection fall back through the view to the matrix.
		if (view != null) {
			view.addListener(projectionListener);
			view.setOwner(this);
			environment.setParent(view.getMatrix().getEnvironment());
			view.getEnvironment().setParent(environment);
		}
	}

	// Use this as marker call when initializing a new QModelDocumentView from a view
	public void initFromView(QFullProjection view) {
		setView(view);
	}

	// Copies the projection and page formats of another view
	public void initFromDocumentView(QInternalProjectedView other) {
		// Projection
		setView(((Projection) other.getProjection()).clone());

		// Each page format of the other view is cloned, so the two views keep separate format
		// objects. The setters post ValueChanges.
		if (other.getSharedPageFormat() != null)
			setSharedPageFormat(other.getSharedPageFormat().clone());

		if (other.getNotesPageFormat() != null)
			setNotesPageFormat(other.getNotesPageFormat().clone());

		// SpreadsheetPageFormat
		if ((other instanceof QInternalMatrixView) && ((QInternalMatrixView)other).getSpreadsheetPageFormat() != null)
			setSpreadsheetPageFormat(((QInternalMatrixView) other).getSpreadsheetPageFormat().clone());
	}
	
	/**
	 * Name Stuff
	 */

	public String getShortName() {
		// A modeling-matrix view shows the matrix name; other views use their own viewName.
		if (isModelingMatrix())
			return getMatrix().getName();
		else return viewName;
	}

	/**
	 * The default is fine for a read-only name. Subclasses can override as needed.
	 */
	protected String getFullName(String name) {
		// Example: for matrix "Sales" and view name "Q1", this returns "Sales - Q1".
		if (isModelingMatrix())
			return name;
		else return getMatrix().getName() + " - " + name; //$NON-NLS-1$
	}

	/**
	 * The default is fine for read-only name. Subclasses can override if names
	 * should be more restrictive.
	 */
	public boolean isLegalName(String proposedName) {
		if (!super.isLegalName(proposedName)) {
			return false;
		}

		// Peer names are compared with the trimmed name.
		proposedName = proposedName.trim();
		
		if (isModelingMatrix())
			return getMatrix().isLegalName(proposedName);
		else {
			// Rejects a name, by exact case-sensitive match, that another view of the same
			// modeling matrix already uses as its short name. With no document or projection, any
			// name passing the superclass check is accepted.
			if( document != null && view != null ) {
				List<QProjectedView> peers = document.getViewsForModelingMatrix( document.getModelingMatrixFor( view.getMatrix( ), false, true ), true );
				for( QProjectedView peer : peers ) {
					if( peer != this && peer.getShortName( ).equals( proposedName ) ) {
						return false;
					}
				}
			}

			return true;
		}
	}

	public boolean canSetName(String proposedName) {
		if (isModelingMatrix()) {
			// Both the matrix and the superclass must allow the name.
			if (getMatrix().canSetName(proposedName) && super.canSetName(proposedName))
				return true;
			else
				return false;
		} else
			return super.canSetName(proposedName);
	}

	public void setName(String value) {
		// The matrix receives the trimmed value; the superclass receives it as given.
		if (isModelingMatrix())
			getMatrix().setName(value.trim());
		else
			super.setName(value);
	}

	public boolean isModelingMatrix() {
		// Views that return true take their name from the matrix and are not removed in
		// matrixRemoved.
		return false;
	}

	/**
	 * Class Magic - Equals, Clone, etc.
	 */

	public ModelDocumentView clone() {
		XCloneContext.cInstance.begin();
		try {
			// super.clone also clones the shared and notes page formats within the same clone
			// context.
			ModelDocumentView clone = (ModelDocumentView) super.clone();

			// super.clone copied the original's projection reference. Clearing it keeps the
			// setView call below from detaching the original's projection, listener and
			// environments.
			clone.view = null;
			if (spreadsheetPageFormat != null) {
				clone.spreadsheetPageFormat = (QSpreadsheetPageFormat) XCloneContext.cInstance.clone(spreadsheetPageFormat);
				clone.spreadsheetPageFormat.setup(clone);
			}

			// Listener fields copied by super.clone() are inner objects bound to the original
			// view. These new ones are bound to the clone, before setView attaches one.
			clone.createListeners();

			// The cloned projection is attached through setView so that owner, listener and
			// environments point at the clone.
			clone.setView((QFullProjection) XCloneContext.cInstance.clone(view));
			return clone;
		} finally {
			XCloneContext.cInstance.end();
		}
	}

	public QSpreadsheetPageFormat getSpreadsheetPageFormat() {
		return spreadsheetPageFormat;
	}

	public void setSpreadsheetPageFormat(QSpreadsheetPageFormat pf) {
		// pf must be non-null, because setup is called on it before the change is posted.
		pf.setup(this);
		new ValueChange<QSpreadsheetPageFormat>(spreadsheetPageFormat, pf) {
			protected void set(QSpreadsheetPageFormat value) { ModelDocumentView.this.spreadsheetPageFormat = value; }
		}.post();
	}

	public void setHideCollapsed(boolean hide) {
		// Fails before any change when formatting is not permitted. canSetHideCollapsed checks the
		// same permission without throwing.
		QInternalFullProjection.cCanFormatProjection.assertPermission(getProjection(), null);
		getProjection().setHideCollapsed(hide);
	}

	public boolean canSetHideCollapsed() {
		return QInternalFullProjection.cCanFormatProjection.checkPermission(getProjection(), null);
	}

	public boolean isHideCollapsed() {
		return getProjection().isHideCollapsed();
	}

	public QRowAxis.Mode getMode() {
		return getProjection().getRowAxis().getMode();
	}

	public boolean canSetMode(QRowAxis.Mode mode) {
		return QProjection.cCanSetMode.checkPermission(getProjection(), mode);
	}

	public void doSetMode(QRowAxis.Mode mode) {
		// The permission is checked against the requested mode before the row axis changes.
		QProjection.cCanSetMode.assertPermission(getProjection(), mode);
		getProjection().getRowAxis().setMode(mode);
	}
	
	public boolean canCopyView( ) {
		// Gives false without a copy delegate, even when the permission would pass.
		if( this.copyDelegate != null && cCanCopyView.checkPermission( this, null )) {
			return true;
		}

		return false;
	}
	
	public void copyView( ) {
		// With no delegate the call does nothing, and no permission is checked.
		if( this.copyDelegate != null ) {
			cCanCopyView.assertPermission( this, null );
			this.copyDelegate.delegateCopyView( );
		}

	}

	// XML stuff

	protected static final XMLTag sViewTag = XMLObjectTag.createGlobalObjectTag("view", QInternalFullProjection.cFactory);
	protected static final XMLTag sSpreadsheetPageFormatTag = XMLObjectTag.createObjectTag("page-format-spreadsheet", QSpreadsheetPageFormat.cFactory);

	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> list = super.getXMLTags();
		list.add(sViewTag);
		list.add(sSpreadsheetPageFormatTag);
		return list;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) {
		if (tag == sViewTag) {
			// Writing the view tag also reports progress with the view's full name.
			ThreadProgressManager.getCurrent().update(Printf.format(Messages.getString("ModelDocumentView1"), new Object[] { getFullName() }));
			return view;
		} else if (tag == sSpreadsheetPageFormatTag)
			return spreadsheetPageFormat;
		else
			return super.getXMLTagValue(tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == sViewTag) {
			// The projection read from XML goes through setView, so listener, owner and
			// environments are wired as for any other view.
			setView((Projection) value);
		} else if (tag == sSpreadsheetPageFormatTag) {
			spreadsheetPageFormat = (QSpreadsheetPageFormat) value;
			// Binds the format read from XML to this view; a null value is stored without setup.
			if (spreadsheetPageFormat != null)
				spreadsheetPageFormat.setup(this);
		} else
			super.setXMLTagValue(tag, value);
	}

	/**
	 * Find & Replace methods - Overriden by all the modeldocumentview subclasses that are finders
	 */

	public abstract IFindable getNextFinder(IFindable finder, QInternalFullProjectionCellRange range);

	public boolean canExpandAllNodes() {
		// The expand permission is checked on a node range created from a null axis node.
		return QInternalProjectionNodeRange.cCanExpand.checkPermission(getProjection().createNodeRange((QAxisNode) null), null);
	}

	public void expandAllNodes() {
		view.expandAllNodes();
	}

	public void matrixRemoved(QMatrix matrix) {
		// Acts only when the removed matrix is this view's matrix. Modeling-matrix views stay in
		// the document.
		if (view != null && view.getMatrix() == matrix) {
			if( !isModelingMatrix( ) ) {
				getModelDocument( ).removeDocumentView( this );
			}
		}
	}
	
	public boolean referencesMatrix(QMatrix matrix) {
		if (view != null) {
			if (matrix == view.getMatrix())
				return true;
			else return false;
		} else return false;
	}

	// QInternalDocumentView stuff for paste

	public QDocumentView prepareToPaste(XMLContext context, boolean local) {
		
		// A local paste returns a clone when the matrix belongs to a model. Every other case
		// returns null.
		if (local) {
			// local direct pass on copy of view
			if (getMatrix().getModel() != null)
				return clone();
			else
				return null;
		}
		
		return null;
	}

	public boolean canCopyToForeignModel(XMLContext copyContext) {
		//For views: this check is not necessary, just to be consistent with the matrix
		Set<QInternalMatrix> tables = (Set<QInternalMatrix>) copyContext.peek("CopiedMatrices");
		// The context must hold a "CopiedMatrices" set; the result is true only if that set
		// contains this view's matrix.
		return tables.contains(getMatrix());
	}

    public List<QHasCategorySlicer> getChildren() {
        // This view has no child slicers.
        return Collections.emptyList();
    }
	
	public QInternalCategorySlicer getCategorySlicer() {
		return getProjection().getPageAxis().getCategorySlicer();
	}
	
	public <T extends ILifecycleObject & IXMLable & IHasName.Single> boolean implies(T other) {
		// True when other is non-null, a projection is set, and either other equals this view or
		// the projection implies other.
		return other != null && getProjection() != null 
			? ( equals( other ) ? true : getProjection().implies( other )) 
			: false;
	}

	public void didReadXML() {
		super.didReadXML();
		ThreadProgressManager.getCurrent().update(Printf.format(Messages.getString("ModelDocumentView1"), new Object[] { getFullName() }));
	}
	
	public boolean isValid() {
		// Not valid without a projection matrix, or when that matrix has no model.
		if (getMatrix() == null || getMatrix().getModel() == null) {
			return false;
		} else {
			return true;
		}
	}
	
	public ModelDocumentView createCopy( ) {
		return ( ModelDocumentView)super.createCopy( );
	}

	public boolean hasHiddenItems() {
		QInternalModelDocument document = getModelDocument( );
		// The document check comes first, so a detached view reports false. The document can also
		// suppress the report.
		return( document != null && getProjection( ).hasCollapsedItems( ) && !document.isSuppressCollapsedNotification( ) );
	}
	
	public boolean isViewForProjection( QProjection projection ) {
		// Compares by the projection's equals method.
		return getProjection( ).equals( projection );
	}
	
}
