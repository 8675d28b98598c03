package com.sytalin.core.internal;

import com.sytalin.core.internal.usage.UsageSession;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.core.api.appfeature.IFeatureHandler;
import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QLabelFormat;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.grid.QHasCategorySlicer;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.problems.QProblemManager;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.IReferencesMatrices;
import com.sytalin.core.iapi.ModelStatistics;
import com.sytalin.core.iapi.QHeaderFooterManager;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.core.iapi.appfeature.AppFeature;
import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.core.iapi.file.ExportPropertiesFactoryRegistry;
import com.sytalin.core.iapi.permissions.DefaultGrantRegistry;
import com.sytalin.core.iapi.view.AbstractDocumentView;
import com.sytalin.core.iapi.view.QInternalDocumentView;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.core.iapi.view.QSelfManagedView;
import com.sytalin.core.iapi.view.SytalinDelegateAdapter;
import com.sytalin.core.iapi.view.browser.TreeNode;
import com.sytalin.core.iapi.view.browser.TreeNodeTransferData;
import com.sytalin.core.internal.clipboard.ClipboardModelBrowserSelection;
import com.sytalin.core.internal.problems.ProblemManager;
import com.sytalin.core.internal.view.browser.LabelFormat;
import com.sytalin.core.internal.view.browser.ModelBrowserClipboardWriter;
import com.sytalin.core.internal.view.browser.ModelBrowserDocumentView;
import com.sytalin.core.internal.view.browser.ModelBrowserNodeWriter;
import com.sytalin.core.internal.view.browser.TreeFolder;
import com.sytalin.core.internal.view.browser.ViewNode;
import com.sytalin.core.internal.view.spreadsheet.AbstractProjection;
import com.sytalin.core.internal.view.spreadsheet.ModelingMatrixDocumentView;
import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.IModelManager;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.document.core.api.XDocumentApplication;
import com.dornelix.document.core.iapi.DocumentModel;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.document.core.iapi.UserDelegateAdapter;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.XGlobalLifecycleNotifier;
import com.dornelix.general.core.api.numberformat.SubxLocale;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.role.IGrantFactory;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboardOwner;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.SubxList;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.numberformat.LocaleManager;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.print.SubxHeaderFooter;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.property.DeprecatedPropertyStoreTag;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.role.LockSettingXMLContext;
import com.dornelix.general.core.iapi.role.XInternalRole;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLInternalContext;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The DocumentModel subclass that holds a Sytalin model together with its views.
 */
public class ModelDocument extends DocumentModel implements QInternalModelDocument, QHeaderFooterManager, IHasDeprecatedTags {
    private static final String cRootName = "__ROOT";

    private transient UsageSession usageSession;

    /**
     * The session starts with the first logged use and is written out after each one.
     */
    public void logUsage(final String key, final String category) {
        if (!SytalinCorePreferences.getPreferences().isReportUsage())
            return;
        if (usageSession == null)
            usageSession = new UsageSession(this);
        usageSession.log(key, category);
        usageSession.writeToFile();
    }

    /**
     * Result of looking up a model's app feature in the application.
     */
    private enum Status {
        NotFound,
        NotLicensed,
        Found
    }

    /**
     * The iterator stays valid only while the document's views list is the same object it was
     * given. Any structural change sets that list to null, so next() then throws
     * ConcurrentModificationException.
     */
    public class ViewIterator implements Iterator<QDocumentView> {
        public ViewIterator(List<QDocumentView> views) {
            this.cachedViews = views;
            index = 0;
        }

        public void remove() {
            throw new RuntimeException("Remove not supported by " + getClass().getName());
        }

        public boolean hasNext() {
            if (cachedViews == null || index >= cachedViews.size()) {
                return false;
            }
            return true;
        }

        public QDocumentView next() {
            if (views != cachedViews) {
                throw new ConcurrentModificationException("view structure changed");
            }
            return cachedViews.get(index++);
        }

        private int index = 0;

        private List<QDocumentView> cachedViews;
    }

    public ModelDocument() {
        this(null, null);
    }

    /**
     * Initialize the ModelDocument with the given Model. If the Model is null, a new one will be
     * constructed and initialized.
     *
     * @param model The Model initialize with.
     */
    public ModelDocument(ModelDocumentApplication application, QInternalModel model) {
        // The no-argument constructor passes a null application and a null model. A null model is
        // replaced by a new one, and that new model has its calculation started.
        super(application);

        // The Model Browser root is always created, even if the Model Browser is not used by the document.
        setRoot(new TreeFolder("__ROOT"));

        headers = ChangeList.create();
        initializeHeaders();
        footers = ChangeList.create();
        initializeFooters();

        if (model == null) {
            // then we start from scratch
            model = QInternalModel.cFactory.create();
            model.startCalculation();
        }

        setModel(model);
    }

    /**
     * @return advisor object used by document.
     * @see QModelDocument#getAdvisor()
     */
    public QModelDocument.Advisor getAdvisor() {
        return advisor;
    }

    /**
     * set the advisor used by the document.
     *
     * @see QModelDocument#setAdvisor(QModelDocument.Advisor)
     */
    public void setAdvisor(QModelDocument.Advisor advisor) {
        // A null advisor is replaced by a default adapter, so advisor is never null.
        if (advisor != null)
            this.advisor = advisor;
        else
            this.advisor = new QModelDocument.AdvisorAdapter();
    }

    /**
     * Set the root node for the ModelBrowser. A new root is created and all contents of the folder are copied to it.
     *
     * The root listener is shifted from the old root to the new root and all views are rewired to this document.
     *
     * @param folder The folder to set.
     */
    private void setRoot(final QModelDocumentNode folder)
    {

        // remove listeners from the current root, if any, so we can properly port them to the new root
        if(root != null)
        {
            // The listener is taken off the old root and only put on the new root after the copy.
            // Copied children therefore keep their names and do not pass through ensureUniqueName.
            root.removeListener(rootListener);
        }

        // Each call makes a fresh root whose getModelDocument returns this document. The passed
        // folder is only used as the source of children.
        root = new TreeFolder("__ROOT")
            {
                @Override
                public QModelDocument getModelDocument()
                {
                    return ModelDocument.this;
                }
            };


        CurrentSession.performInsecurelyOutsideTransaction(new VoidOperation()
            {
                @Override
                public void execute()
                {
                    // Construct Root entry and add passed contents - all SytalinCore calls here MUST BE INSECURE
                    // because this is *NOT* a user operation, its a change to the internal structure of the pseudorooted tree.

                    Iterator<? extends QModelDocumentNode> itr = folder.getChildren().iterator();
                    while(itr.hasNext())
                    {
                        root.addChild(itr.next(), root.getChildCount());
                    }
                }
            });


        // The cached view list belonged to the old tree. Clearing it makes getAllViews gather from
        // the new root before every view is rewired to this document.
        views = null; // regen lazily

        for (QDocumentView view : getAllViews())
        {
            ((QInternalDocumentView) view).setModelDocument(this);
        }

        if(root != null) root.addListener(rootListener);
    }

    /**
     * Return the root node of the ModelDocument/ModelBrowser tree.
     *
     * @return The root node.
     */
    public QFolderNode getRoot() {
        return root;
    }

	protected UserDelegateAdapter createDelegateAdapter() {
		return new SytalinDelegateAdapter();
	}

	/**
	 * @return the delegate set by setDelegate, or null
	 */
	public IUserDelegate getDelegate() {
		return delegateAdapter.getDelegate();
	}

    /**
     * @see com.sytalin.core.api.QModelDocument#getHeaders()
     */
    public Iterator<SubxHeaderFooter> getHeaders() {
        return headers.iterator();
    }

    /**
     * @see com.dornelix.document.core.iapi.DocumentModel#getHeaderFooterManager()
     */
    public QHeaderFooterManager getHeaderFooterManager() {
        return this;
    }

    /**
     * @see com.sytalin.core.api.QModelDocument#initializeHeaders()
     */
    public void initializeHeaders() {
        Reader reader = null;
        InputStream inputStream = null;
        inputStream = getClass().getResourceAsStream("/com/sytalin/core/internal/headers.xml");
        reader = new InputStreamReader(inputStream);
        try {
            headers = ChangeList.create((SubxList<SubxHeaderFooter>) XMLFileReader.readFile(sHeadersTag, reader));
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // nothing more to release
            }
        }
    }

    /**
     * Create an empty header.
     *
     * @see com.sytalin.core.api.QModelDocument#createHeader()
     */
    public SubxHeaderFooter createHeader() {
        // The label number is one more than the current count. With 2 headers, "3" is passed to
        // the message.
        SubxHeaderFooter hf = new SubxHeaderFooter(Printf.format(Messages.getString("ModelDocument0"),
            new Object[] { String.valueOf(headers.size() + 1) })); //$NON-NLS-1$
        headers.add(hf);
        return hf;
    }

    /**
     * @see com.sytalin.core.api.QModelDocument#removeHeader(com.dornelix.general.core.iapi.print.SubxHeaderFooter)
     */
    public void removeHeader(SubxHeaderFooter header) {
        headers.remove(header);
    }


    /**
     * @see com.sytalin.core.api.QModelDocument#getFooters()
     */
    public Iterator<SubxHeaderFooter> getFooters() {
        return footers.iterator();
    }

    /**
     * @see com.sytalin.core.api.QModelDocument#initializeFooters()
     */
    public void initializeFooters() {
        Reader reader = null;
        InputStream inputStream = null;
        inputStream = getClass().getResourceAsStream("/com/sytalin/core/internal/footers.xml");
        reader = new InputStreamReader(inputStream);
        try {
            footers = ChangeList.create((SubxList<SubxHeaderFooter>) XMLFileReader.readFile(sFootersTag, reader));
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // nothing more to release
            }
        }
    }

    /**
     * @see com.sytalin.core.api.QModelDocument#createFooter()
     */
    public SubxHeaderFooter createFooter() {
        SubxHeaderFooter hf = new SubxHeaderFooter(Printf.format(Messages.getString("ModelDocument1"),
            new Object[] { String.valueOf(footers.size() + 1) })); //$NON-NLS-1$
        footers.add(hf);
        return hf;
    }

    /**
     * @see com.sytalin.core.api.QModelDocument#removeFooter(com.dornelix.general.core.iapi.print.SubxHeaderFooter)
     */
    public void removeFooter(SubxHeaderFooter header) {
        footers.remove(header);
    }

     /**
     * Set the Model that will be initialized by the Model Document. This also hooks up
     * the UndoManager to the AuditTrail as listener.
     *
     * @param model The Model to set.
     */
    private void setModel(QInternalModel model) {
        // The old model is fully detached first: listeners, audit trail wiring, activation and its
        // back-reference. A model is therefore never linked to two documents through this class.
        if ( this.model != null) {
            this.model.removeListener(modelListener);
            this.model.removeListener(calcListener);
            this.model.getAuditTrail().unwire(getUndoManager());
            this.model.deactivate();
            this.model.set(cModelDocumentProperty, null);
        }

        this.model = model;
        // Each model change resets the roles to the defaults.
        initializeRoles();

        if (this.model != null) {
            this.model.getAuditTrail().wire(getUndoManager());
            this.model.addListener(modelListener);
            this.model.addListener(calcListener);
            // This back-reference is what getModelDocument(QModel) reads.
            this.model.set(cModelDocumentProperty, this);
        }
    }

    /**
     * @see com.dornelix.document.core.iapi.DocumentModel#initAsNew(com.dornelix.document.core.api.XDocumentApplication)
     */
    public void initAsNew(XDocumentApplication<?> application) {
        // Lifecycle order: will-activate, then super and model initialization, then activation
        // with the application as model manager, then modeling matrix views for the tables, then
        // did-activate.
        XGlobalLifecycleNotifier.cInstance.notifyWillActivate(this);
        super.initAsNew(application);
        model.initAsNew();

        model.activate((IModelManager) application);

        syncToModel();
        isNew = true;
        sNewModelDocumentCount++;

        for (ILifecycleObject.Listener listener: getListenerArray(ILifecycleObject.Listener.class)) {
            listener.objectDidActivate(this);
        }
        XGlobalLifecycleNotifier.cInstance.notifyDidActivate(this);
    }

    /**
     * Is the model alive?
     *
     * @return true if the model is alive, false otherwise.
     */
    public boolean isAlive() {
        if (model != null && model.isAlive())
            return true;
        else
            return false;
    }

    /**
     * @see com.sytalin.core.api.QModelDocument#canInsertTable()
     */
    public boolean canInsertTable() {
        if ((model != null && !model.canAddMatrix())) {
            return false;
        }

        return true;
    }

    /**
     * Creates a new matrix with its modeling matrix view and inserts the view into the given folder at the given
     * index, or at the end of the folder if the index is out of range. With no folder the view is placed by
     * addDocumentView(null, view).
     *
     * @return the new view, or null if no table may be inserted.
     */
    public ModelingMatrixDocumentView doInsertTable(final QModelDocumentNode parent, final int index) {
        if (canInsertTable()) {
            return CurrentSession.performInsecurely(new IOperation<ModelingMatrixDocumentView>() {
                @Override
                public ModelingMatrixDocumentView perform() {
                    // addingTable stops modelListener.matrixDidAdd from adding a second modeling
                    // matrix view for the matrix created here. The finally block clears the flag
                    // even when creation or insertion throws.
                    addingTable = true;
                    try {
                        QInternalMatrix matrix = model.createMatrix();
                        ModelingMatrixDocumentView view = new ModelingMatrixDocumentView(matrix);
                        if (parent != null) {
                            // An index outside 0..childCount appends at the end of the folder. For
                            // example, index 7 in a folder of 3 children inserts at 3.
                            if (index >= 0 && index <= parent.getChildCount()) {
                                addDocumentView(view, parent, index, null);
                            } else {
                                addDocumentView(view, parent, parent.getChildCount(), null);
                            }
                        } else {
                            addDocumentView(null, view);
                        }
                        return view;
                    } finally {
                        addingTable = false;
                    }
                }
            });
        }
        return null;
    }

    /**
     * @return Returns true if a user is permitted to insert a View.
     */
    public boolean canAddDocumentView() {
        return cCanInsertView.checkPermission(this, null);
    }

    /**
     * Inserts a generic view.
     * 
     * @param newView The view to add to the ModelDocument.
     */
    public void addDocumentView( QDocumentView newView)
    {
        addDocumentView(null, newView);
    }

    /**
     * Convenience method for adding ModelDocumentViews. Can handle tree nodes with possible siblings. If precedingView is non-null and
     * appears in the Model Browser's Tree, the view is added to the parent of that view at the next index. If precedingView
     * is null or otherwise cannot found in the tree, the view is added to the folder that the view is associated with (if
     * projected view). If the folder cannot be resolved, the view is added to the Model Browser's root node.
     *
     * @param precedingView View which this new view should immediately follow - for table copy, this corresponds to the
     *                      ViewNode corresponding to the original table.
     * @param view The new view to insert.
     */
    public void addDocumentView(QDocumentView precedingView, QDocumentView view)
    {
        // If the document does not already contain view
        if (getAllViews().contains(view) == false )
        {
            QModelDocumentNode parent = null;
            int index = 0;
            QLabelFormat format = null;

            // Placement is tried in this order. First comes the slot after precedingView. A
            // paste-context entry overrides that slot. Then comes the slot after the modeling
            // matrix of a projected view. The last resort is the end of the root.
            if (precedingView != null)
            {
                QModelDocumentNode sibling = findDocumentViewNode(precedingView);
                Object[] nodes = findPathToRoot(sibling);

                if (nodes != null)
                {
                    // The path runs from the root down to the node, so the second-to-last entry is
                    // the parent. For [root, folderA, node] that is folderA, and the view goes in
                    // at the node's index + 1.
                    parent = (QModelDocumentNode) (nodes.length > 1 ? nodes[nodes.length - 2] : null);
                    if (parent != null)
                        index = parent.getIndexOfChild(sibling) + 1;
                }
            }
            // During a paste, the recorded parent, index and label format win over any position
            // found from precedingView.
            if(pasteContext != null)
            {
                // If we have a paste context, use that when adding the view
                MapEntry entry = (MapEntry) pasteContext.get(view);
                if(entry != null)
                {
                    parent = entry.parent;
                    index = entry.index;
                    format = entry.node.getFormat();
                }
            }
            // If our parent is still null, and current view is projected, then check the modeling matrix and see if it is in the tree
            if (parent == null)
            {
                if(view instanceof QProjectedView)
                {
                    QProjectedView parentView = getModelingMatrixViewFor(getTable(view));

                    if((parentView != null) && (parentView != view) )
                    {
                        Object[] nodes = findPathToRoot(findDocumentViewNode(parentView));
                        if (nodes != null)
                        {
                            // Here the last path entry is the modeling matrix's own node, so the
                            // view lands right after it.
                            parent = (QModelDocumentNode) (nodes.length > 1 ? nodes[nodes.length - 2] : null);
                            if (parent != null)
                                index = parent.getIndexOfChild((QModelDocumentNode) nodes[nodes.length - 1]) + 1;
                        }
                    }
                }

                // If we were unable to resolve the parent, as last effort, we add the view at the end of the
                // root of the Model Browser tree.
                if ( parent == null )
                {
                    parent = getRoot();
                    index = parent.getChildCount();
                }
            }

            addDocumentView(view, parent, index, format);
        }
    }

	private transient boolean addingTable = false;

    /**
     * Adds a view to the document under the given parent node at the given index, using the given label format.
     */
    public void addDocumentView(QDocumentView view, QModelDocumentNode parent, int index, QLabelFormat format) {
        // A view already in the document is left alone, so adding it twice does nothing.
        if (getAllViews().contains(view) == false ) {
            ((QInternalDocumentView) view).setModelDocument(this);

            // The matrix of a projected view is added to the model only if the model lacks it.
            // addingTable keeps the model listener from creating a second modeling matrix view for
            // it.
            if (view instanceof QInternalProjectedView && !model.getMatrices(true).contains(((QInternalProjectedView)view).getMatrix()) ) {
                addingTable = true;
                try {
                    model.addMatrix(((QInternalProjectedView)view).getMatrix());
                } finally {
                    addingTable = false;
                }
            }

            // Self-managed views get no tree node. Because the view list is gathered from the
            // tree, they are not in getAllViews.
            if (view instanceof QSelfManagedView == false)
            {
                QViewNode newNode = createNode(view);

                if(format == null)
                {
                    // take the format of the node preceding the insertion index, if any
                    if (index > 0 && index <= parent.getChildCount())
                    {
                        // The label format is cloned, so later format changes on either node do
                        // not affect the other.
                        QModelDocumentNode prev = parent.getChildAt(index - 1);
                        format = prev.getFormat().clone();
                    }
                }

                if (format != null)
                    newNode.setFormat(format);

                parent.addChild(newNode, index);
            }


            // the view list is regenerated lazily
            new NotifyChange() {
               @Override
           	   protected void change() {
                  // The cached list is cleared through a posted change rather than directly, so
                  // the reset is part of the change.
                  views = null;
          	   }
            }.post();

            // Listeners hear documentViewDidAdd before the IFormatable childAdded callbacks, and
            // both come before the view's grants are ensured.
            for (QModelDocument.Listener listener: getListenerArray(QModelDocument.Listener.class)) {
                listener.documentViewDidAdd(this, view);
            }

            Object ls[] = getListenerArray(IFormatable.Listener.class);

            for (int i = 0; i < ls.length; i++) {
                IFormatable.Listener listener = (IFormatable.Listener) ls[i];
                listener.childAdded(this, view);
            }

            // ensure that grants are properly added for the view once it is wired
            ((QInternalDocumentView) view).ensureGrants();
        }
    }

    /**
     * @see com.sytalin.core.api.QModelDocument#canRemoveDocumentView(com.sytalin.core.api.view.QDocumentView)
     */
    public boolean canRemoveDocumentView(QDocumentView view) {
        if (isModelingMatrix(view)) {
            return model.canRemoveMatrix(getTable(view));
        } else
            return cCanDeleteView.checkPermission(this, view);
    }

    /**
     * called by views to request removal of themselves.
     * A modeling matrix is removed by removing its matrix from the model; other views
     * are checked for permission and then removed from the document.
     * @param view The view to remove
     */
    public boolean removeDocumentView(QDocumentView view) {
        // A modeling matrix is removed by removing its matrix from the model. The model listener's
        // matrixWillRemove then removes the view, so no delete-view permission is checked on this
        // path.
        if (isModelingMatrix(view)) {
            QInternalMatrix table = getTable(view);

            table.getModel().removeMatrix(table);
        } else {
            cCanDeleteView.assertPermission(this, view);
            _removeDocumentView(view);
        }

        // Always true. A refused removal throws instead of returning false.
        return true;
    }


    /**
     * Removes the view from the document and notifies listeners, without permission checks.
     *
     * @param view The view to remove
     */
    private void _removeDocumentView(QDocumentView view) {
        // A null view is ignored, so callers may pass the result of a lookup that found nothing.
        if (view == null) {
            return;
        }

        // listeners are told before the view node is removed
        for (QModelDocument.Listener listener: getListenerArray(QModelDocument.Listener.class)) {
            listener.documentViewWillRemove(this, view);
        }

        // The WillRemove listeners run while the node is still in the tree. The view is detached
        // from the document only after its node is gone, and DidRemove comes last.
        if (view instanceof QSelfManagedView == false)
        {
            QViewNode node = findDocumentViewNode(view);
            
            removeDocumentNode(node);

            new NotifyChange() {
               @Override
           	   protected void change() {
                  views = null;
          	   }
            }.post();

        }    // else view was self-managed

        ((QInternalDocumentView) view).setModelDocument(null);

        for (QModelDocument.Listener listener : getListenerArray(QModelDocument.Listener.class)) {
            listener.documentViewDidRemove(this, view);
        }

        Object ls[] = getListenerArray(IFormatable.Listener.class);

        for (int i = 0; i < ls.length; i++) {
            IFormatable.Listener listener = (IFormatable.Listener) ls[i];
            listener.childRemoved(this, view);
        }
    }

    @SuppressWarnings("unchecked")
    public QDocumentView getViewNamed(String item) {
        return getViewNamed(item, false);
    }
    
    @SuppressWarnings("unchecked")
    public QDocumentView getViewNamed(String item, boolean showAll) {
        for (QDocumentView view: getViews(showAll)) {

            // Names are compared case-insensitively on the full name. The first match in view
            // order wins.
            if (view.getFullName().equalsIgnoreCase(item)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Returns the View with the matching UUID, null if none exists
     */
    @SuppressWarnings("unchecked")
    public QDocumentView getViewWithUUID( String item ) {
        for ( Iterator iter = getAllViews().iterator(); iter.hasNext(); )
        {
            QDocumentView view = (QDocumentView)iter.next();
            if ( view.getUUID().equals(item))
                return view;
        }
        return null;
    }

	/**
	 * @return the showHiddenNodes
	 */
	public boolean isShowHiddenNodes() {
		return showHiddenNodes;
	}


	/**
	 * @param newShowHiddenNodes the showHiddenNodes to set
	 */
	public void setShowHiddenNodes(boolean newShowHiddenNodes) {
		if(showHiddenNodes != newShowHiddenNodes)
		{
			// The flag change is posted as a value change. The tree is then told its structure
			// changed so that hidden nodes appear or vanish.
			new ValueChange<Boolean>(showHiddenNodes, newShowHiddenNodes) {
				@Override
				protected void set(Boolean value) {
					showHiddenNodes = value;
				}

			}.post();

			((TreeNode)getRoot()).notifyTreeStructureChanged();
		}
	}

	public synchronized QProblemManager getProblemManager() {
		if (problemManager == null)
			problemManager = new ProblemManager(this);
		return problemManager;
	}

	public boolean isIgnoreAllFilters() {
		return ignoreAllFilters;
	}

	public boolean canSetIgnoreAllFilters() {
		boolean any = false;
		for (QDocumentView view : getViews(true)) {
			if (view instanceof QProjectedView) {
				if (!((QProjectedView) view).getProjection().canFilter())
					return false;
				any = true;
			}
		}
		return any;
	}

	/**
	 * Posted as a value change, then each projected view lays out its cells again.
	 */
	public void setIgnoreAllFilters(boolean ignore) {
		if (ignoreAllFilters != ignore) {
			new ValueChange<Boolean>(ignoreAllFilters, ignore) {
				@Override
				protected void set(Boolean value) {
					ignoreAllFilters = value;
				}
			}.post();
			for (QDocumentView view : getViews(true)) {
				if (view instanceof QProjectedView && ((QProjectedView) view).getProjection() instanceof AbstractProjection)
					((AbstractProjection) ((QProjectedView) view).getProjection()).filterSetChanged();
			}
		}
	}

	/**
     * Returns the underlying view list. You may add or remove views via addView and removeView.
     * Never returns null. Generates the list on demand.
     * This version returns all views regardless of the showHiddenNodes setting
     */
    public List<QDocumentView> getAllViews() {
    	if (views == null) {
    		views = gatherViews();
    	}
        // The returned list cannot be modified. It is rebuilt on first use after each reset to
        // null.
        return Collections.unmodifiableList(views);
    }

    /**
     * returns a filtered list of views depending on the status of the showHiddenNodes flag
     */
    public List<QDocumentView> getViews() {
    	return getViews(false);
    }

    /**
     * Called when tree structure changes caused by role change
     */
    public void updateForRoleChange() {
        views = null;
        // A role change invalidates the view list and clears all undo history.
        getUndoManager().clear();
    }
    
    /**
     * standard forwards recursive descent to gather a flat list of views.
     * @return list of views contained in tree
     */
    public List<QDocumentView> gatherViews() {
    	List<QDocumentView> list = new ArrayList<QDocumentView>();
    	gatherViews(list, getRoot());
    	return list;
    }
    
    /**
     * used for view list regeneration via gatherViews
     * @param list
     * @param folder
     */
    private void gatherViews(List<QDocumentView> list, QModelDocumentNode folder) {
        for (QModelDocumentNode node: folder.getChildren()) {
        	// Children are gathered before the node itself, which yields the tree's depth-first
        	// order.
        	if (node.getChildCount() > 0) {
        		gatherViews(list, node);
        	}
            
            if (node instanceof QViewNode) {
                list.add(((QViewNode) node).getViewModel());
            }
        }
    }

    /**
     * the filtering version.  filter by the arg or global setting, whichever is true
     * @param unfiltered
     * @return
     */
    public List<QDocumentView> getViews(boolean unfiltered) {
    	
		if (unfiltered || isShowHiddenNodes()) {
			return getAllViews();
		} else {
			List<QDocumentView> list;
			// The filtered result is a new list, so changes to it do not reach the document.
			list = new ArrayList<QDocumentView>(getAllViews());
			for (Iterator<QDocumentView> iter = list.iterator(); iter.hasNext();) {
				QDocumentView view = iter.next();
				if (view.isHidden())
					iter.remove();
			}
			return list;
		}
    }
    
    /**
     * get all the MM Views for a given view's underlying matrix
     * @param view
     * @param includeHidden
     * @return
     */
    public List<QProjectedView> getViewsForModelingMatrix(QDocumentView view, boolean includeHidden) {
    	if (!isModelingMatrix(view)) {
    		return null;
    	} else {
    		List<QProjectedView> list = new ArrayList<QProjectedView>();
    		for (QDocumentView v :  getViews(includeHidden))
    		{
    			if (v instanceof QInternalProjectedView && ((QInternalProjectedView)v).getMatrix() == getTable(view)) {
    				list.add((QProjectedView) v);
    			}
    		}

    		// This returns null both for a view that is not a modeling matrix and when no
    		// projected view uses its matrix.
    		return (list.size() > 0 ? list : null);
    	}
    }
    
    /**
     * get the view for a given projection info
     * @param projection
     * @return
     */
    public QProjectedView getViewForProjection(QProjection projection) {
    	return getViewForProjection(projection, false);
    }
    
    /**
     * get the view for a given projection info
     * @param projection
     * @return
     */
    public QProjectedView getViewForProjection(QProjection projection, boolean includeHidden) {
		for (QDocumentView view : getViews(includeHidden)) {
			if (view instanceof QProjectedView) {
				if (((QInternalProjectedView) view).isViewForProjection(projection)) {
					return (QProjectedView) view;
				}
				
			}
		}
    	return  null;
    }

    public boolean canImportData() {
    	// Importing is not available in the academic edition.
    	if ( ((QModelDocumentApplication)application).getEdition() == QModelDocumentApplication.Edition.Academic)
    		return false;

    	// Then check security.
    	if (!QInternalModel.cCanManageLinks.checkPermission(getModel(), null))
    		return false;

    	return true;
    }

    public void assertCanImportData() {
    	if (((QModelDocumentApplication)application).getEdition() == QModelDocumentApplication.Edition.Academic)
    		throw new OperationInvalidException(Messages.getString("ModelDocument4"));

    	QInternalModel.cCanManageLinks.assertPermission(getModel(), null);
	}


    /**
     * @see com.sytalin.core.api.QModelDocument#getModel()
     */
    public QInternalModel getModel() {
        return model;
    }

    /**
     * Override the saveToFile method to protect against IOException, and cause the save to not complete.
     */
    @Override
    public void saveToFile(File file) {
        try {
        if (model.getAuditTrail().isAuditing()) {
            model.getAuditTrail().postEvent(Printf.format(Messages.getString("ModelDocument5"), new Object[] { file.getName() })); //$NON-NLS-1$
        }
        // setIsNew(false) runs only after a successful save.
        super.saveToFile(file);
        setIsNew(false);
        }
        // on an IOException during the save the document is not marked as saved
        catch (RuntimeException e) {
            Throwable cause = e.getCause();
            if ( model.getAuditTrail().isAuditing() ) {
                model.getAuditTrail().postEvent(Messages.getString("ModelDocument6")); //$NON-NLS-1$
            }

            // Only a RuntimeException caused by an IOException is reported and swallowed. Any
            // other failure is rethrown.
            if (cause instanceof IOException) {
                delegateAdapter.alert(
                    cause.getMessage(),
                    Messages.getString("ModelDocument7"), //$NON-NLS-1$
                    IUserDelegate.sErrorMessage);
            } else
                throw e;
        }
    }

    protected XMLDataReader createXMLReader() {
        return new ModelDocumentReader(this);
    }

    private static final XMLTag sModelTag = XMLObjectTag.createGlobalObjectTag("model", QInternalModel.cFactory);
    private static final XMLTag sDefaultLocaleTag = new XMLStringTag("locale");
    private static final XMLTag sHeadersTag = XMLObjectArrayTag.createObjectArrayTag("headers", SubxHeaderFooter.class, null, true);
    private static final XMLTag sFootersTag = XMLObjectArrayTag.createObjectArrayTag("footers", SubxHeaderFooter.class, null, true);
    private static final XMLTag sPasswordTag = new XMLStringTag("pwd").deprecate();
    private static final XMLTag sExportPropertiesTag = XMLObjectTag.createObjectTag("export-props",
        ExportPropertiesFactoryRegistry.instance());
    private static final XMLTag sRolesTag = XMLObjectArrayTag.createObjectArrayTag("roles", (IFactory) XRole.cFactory, "role", true);
    private static final XMLTag sModelerRoleTag = XMLObjectTag.createGlobalObjectTag("modelerRole", (IFactory) XInternalRole.cUberRoleFactory);
    private static final XMLTag sUserRoleTag = XMLObjectTag.createGlobalObjectTag("userRole", (IFactory) XRole.cFactory);
    private static final XMLTag sViewerRoleTag = XMLObjectTag.createGlobalObjectTag("viewerRole", (IFactory) XRole.cFactory);
    private static final XMLTag sAppFeaturesTag = XMLTagFactory.createListTag("appFeatures", XMLTagFactory.createObjectTag(
        "appFeature", AppFeature.class, false), ArrayList.class);
    private static final XMLTag sNeedsCalcTag = XMLTagFactory.createBooleanTag("needs-calc", true);

    /**
     * SytalinCore has it's own Browser
     */
    static private final XMLTag sModelBrowserTag = XMLObjectTag.createGlobalObjectTag("model-browser", ModelBrowserDocumentView.class);

    long time;
    long memory;

    /**
     * Return a list of XML tags for the Model document.
     */
    @SuppressWarnings("unchecked")
    public List<XMLTag> getXMLTags()
    {
        List<XMLTag> l = super.getXMLTags();

        l.add(sDefaultLocaleTag);
        l.add(sModelTag);
        l.add(sHeadersTag);
        l.add(sFootersTag);
        l.add(sPasswordTag);
        l.add(sModelBrowserTag);
        l.add(sExportPropertiesTag);

        // move the property store tag after the model browser tag
        l.remove(sPropertyStoreTag);
        l.add(sPropertyStoreTag);

        // The role tags come after the model tag because reading the model calls setModel, which
        // replaces the roles with the defaults.
        l.add(sModelerRoleTag);
        l.add(sRolesTag);
        l.add(sUserRoleTag);
        l.add(sViewerRoleTag);
        l.add(sNeedsCalcTag);
        l.add(sAppFeaturesTag);
        return l;
    }

    /**
     * @see com.dornelix.general.core.api.xml.IXMLable#getXMLTagValue(com.dornelix.general.core.api.xml.XMLTag)
     */
    @Override
    public Object getXMLTagValue(XMLTag tag)
    {
        if (tag == sModelTag) {
            return model;
        } else if (tag == sDefaultLocaleTag) {
            // This writes the reverse of the read: language and country are joined with no
            // separator, so Locale en_US is written as "enUS".
            return getDefaultLocale().getLanguage() + getDefaultLocale().getCountry();
        } else if (tag == sHeadersTag) {
            return headers;
        } else if (tag == sFootersTag) {
            return footers;
        } else if (tag == sModelBrowserTag) {
            return new ModelBrowserDocumentView(this);
        } else if (tag == sExportPropertiesTag) {
            // This is one step of the two-step write task begun in willWriteXML.
            TaskProgress.increment();
            return exportProperties;
        } else if(tag == sModelerRoleTag) {
            // Roles are written only while writePermissions is set, which is only during an
            // encrypted writeToStream. Otherwise these tags get null.
            return writePermissions ? modelerRole : null;
        } else if(tag == sUserRoleTag) {
            return writePermissions ? userRole : null;
        } else if(tag == sViewerRoleTag) {
            return writePermissions ? viewerRole : null;
        } else if(tag == sRolesTag) {
            return writePermissions ? roles : null;
        } else if(tag == sNeedsCalcTag) {
            // if the model is not auto-calculating and still needs calculation, record that
            // so the recalc prompt comes back on load.
            if(!model.isAutoCalculationOn() && model.getNeedsCalculation())
                return true;
            else
                return false;
        } else if(tag == sAppFeaturesTag) {
            return ((ModelDocumentApplication)application).getAppFeatures(true);
        } else {
            return super.getXMLTagValue(tag);
        }
    }

    /**
     * @see com.dornelix.general.core.api.xml.IXMLable#setXMLTagValue(com.dornelix.general.core.api.xml.XMLTag, java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sModelTag) {
            // setModel resets the roles to the defaults, so any role tags must be read after this
            // tag.
            setModel((QInternalModel) value);
            TaskProgress.increment();
        } else if (tag == sDefaultLocaleTag) {
            String localeString = (String) value;
            tag.getDataReader().reset();
            // The stored string is the two-letter language followed by the country, so "enUS"
            // reads as language "en", country "US". A string shorter than two characters throws
            // StringIndexOutOfBoundsException.
            defaultLocale = new Locale(localeString.substring(0, 2), localeString.substring(2));
            // The locale is pushed into the XML context so that tags read after this one can use
            // it.
            XMLContext.getCurrentContext().push(LocaleManager.localeContextKey(), defaultLocale);
        } else if (tag == sHeadersTag) {

            headers.clear();
            // The list object is kept and only its contents are replaced.
            headers.addAll((List<SubxHeaderFooter>) value);
        } else if (tag == sFootersTag) {
            footers.clear();
            footers.addAll((List<SubxHeaderFooter>) value);
        } else if (tag == sPasswordTag) {
            this.password = (String) value;
        } else if (tag == sExportPropertiesTag) {
            this.exportProperties = (ExportProperties)value;
        } else if (tag == sModelBrowserTag) {
            syncToModelBrowser((ModelBrowserDocumentView)value, null);
            TaskProgress.increment();
        } else if (tag == sModelerRoleTag) {
            if(value != null) {
                modelerRole = (XRole) value;
            }
        } else if (tag == sUserRoleTag) {
            if(value != null) {
                userRole = (XRole) value;
            }
        } else if (tag == sViewerRoleTag) {
            if(value != null) {
                viewerRole = (XRole) value;
            }
        } else if (tag == sRolesTag) {
            // An empty role list keeps the default roles instead of clearing them.
            if (((List<XRole>) value).isEmpty() == false) {
                roles.clear();
                roles.addAll((List<XRole>) value);
            }
        } else if (tag == sNeedsCalcTag) {
            XMLContext.getCurrentContext().push("needs-recalc", value);
        } else if (tag == sAppFeaturesTag) {
            // Push the feature list to the context
            XMLContext.getCurrentContext().push("appFeatureList", value);
        } else {
            super.setXMLTagValue(tag, value);
        }
    }

    /**
     * @see com.dornelix.document.core.iapi.DocumentModel#didReadXML()
     */
    @SuppressWarnings("unchecked")
    public void didReadXML()
    {
        // The order matters. Roles are migrated for older files before the grant contexts are set
        // up and deprecated grants are replaced. The model is then activated with calculation
        // stopped, and the feature check runs last because it may cancel the whole load.
        int tagVersion = XMLContext.getCurrentContext().getTagVersion();

        // Files before 3000 get the default roles. The old lock password becomes the password
        // digest of the modeler and user roles, and any recorded lock grants are applied to the
        // viewer role.
        if (tagVersion < 3000) {
            initializeRoles();

            Boolean locked = (Boolean) XMLContext.getCurrentContext().pop("pre 3.0 model locked");
            if(locked != null && locked) {
                ((XInternalRole) modelerRole).setPasswordDigest(password);
                if(userRole != null ) ((XInternalRole) userRole).setPasswordDigest(password);
            }

            if (LockSettingXMLContext.hasGrants()) {
                QModel model = getModel();

                // grant the viewer role the model browser and the folder grants, then apply the old lock settings
                viewerRole.grant(SytalinCoreGrants.cModelBrowser.create(model));

                for (QModelDocumentNode folder : getRoot().getChildren()) {
                    propagateFolderGrants(folder, viewerRole);
                }
                LockSettingXMLContext.applyGrants(viewerRole);
                viewerRole.setPassword(null);
            }
        } else if ( tagVersion < 3100 ) {
            userRole = null;
            viewerRole = null;
            for ( XRole r : roles )
            {
                if ( r.getName().equals(cUser ) )
                    userRole = r;
                else if ( r.getName().equals(cViewer) )
                    viewerRole = r;
            }
        }

        initializeGrantContexts();
        
        // If the first read role carries the modeler name but is not the current modeler role, it
        // is adopted, so modelerRole is the same object as roles.get(0).
        if(modelerRole != roles.get(0) && roles.get(0).getName().equals(cModeler)) {
        	// the canonical modeler role has been deserialized
        	modelerRole = roles.get(0);
        }
        
        replaceDeprecatedGrants(".presentation.layout", SytalinCoreGrants.cFormat, IFormatable.class);
        replaceDeprecatedGrants(".presentation.tiles.move-tiles", SytalinCoreGrants.cMoveTiles, QHasCategorySlicer.class);

        XGlobalLifecycleNotifier.cInstance.notifyWillActivate(this);
        // Calculation stays stopped while the model activates. The finally block restarts it even
        // if activation throws.
        model.stopCalculation();
        try
        {
            ThreadProgressManager.getCurrent().update(Messages.getString("ModelDocument10")); //$NON-NLS-1$

            model.activate(getModelApplication());

            // Dirty lists are kept only in manual mode when the file did not explicitly record
            // false for needs-recalc. This keeps the recalc prompt for those files.
            Boolean needsRecalc = (Boolean) XMLContext.getCurrentContext().peek("needs-recalc");
            if(model.isAutoCalculationOn() || Boolean.FALSE.equals(needsRecalc))
            {
                model.clearDirtyLists();
            }
        }
        finally
        {
            model.startCalculation();
        }

        // views from older files must all have unique UUIDs
        if ( tagVersion < 3100 )
        {
        	Set<String> uniqueIds = CollectionUtilities.createHashSet();
            for (QDocumentView view : getViews(true) )
            {
                if (view instanceof AbstractDocumentView)
                {
                    ((AbstractDocumentView)view).ensureUniqueUUID(uniqueIds);
                }
            }

        }
        super.didReadXML();
        syncToModel();
        // Calculation may have been suspended again during the steps above, so it is restarted
        // here.
        if (model.isCalculationSuspended())
        	model.startCalculation();
        if (XDocumentApplication.isBenchmarking)
        {
            time = System.currentTimeMillis() -time;
            Runtime rt = Runtime.getRuntime();
            rt.gc();
            memory -= rt.totalMemory() - rt.freeMemory();
            sLogger.log(Level.cDebug, "Load Time: {0}", Long.toString(time));
            sLogger.log(Level.cDebug, "Memory Delta: {0}", Long.toString(memory));
        }

        // compare the loaded features against the current feature set for files newer than version 4000.
        if(tagVersion > 4000) {
            List<AppFeature> appFeatureList = (List<AppFeature>) XMLContext.getCurrentContext().pop("appFeatureList");
            // A file above version 4000 must carry an app feature list. Without one the load fails
            // with a RuntimeException. A file at exactly 4000 skips the check.
            if (appFeatureList == null)
            {
                throw new RuntimeException(Messages.getString("ModelDocument_NullFeatureListException"));
            }

            compareFeatureSets(appFeatureList);
        }
        ThreadProgressManager.getCurrent().update(Messages.getString("ModelDocument_DoneLoadingProgressMessage"));

        for (ILifecycleObject.Listener listener: getListenerArray(ILifecycleObject.Listener.class)) {
        	listener.objectDidActivate(this);
        }
        XGlobalLifecycleNotifier.cInstance.notifyDidActivate(this);
        TaskProgress.endTask();
    }
    
    /**
     * evaluates the application feature set compared to the features the model inherited and displays
     * any missing features
     * 
     * @param appFeatureList the list of features saved with the current model
     */
    @SuppressWarnings("unchecked")
	private void compareFeatureSets(List<AppFeature> appFeatureList) {

        // This check has two passes. The first pass looks for the features the file was saved with
        // in the application: a missing or unlicensed required feature stops the load, while other
        // gaps are only collected for one notice. The second pass runs the missing-feature handler
        // for each licensed application feature the file lacks.
        StringBuilder missingMessages = new StringBuilder();
        Status featureFound = Status.NotFound;
        // check all of the features inherited by this file and determine if all features are still present
        for(AppFeature modelFeature : appFeatureList) {
        	featureFound = Status.NotFound;
	        for(AppFeature appFeature : ((ModelDocumentApplication)application).getAppFeatures(false)) {
	            
	            if(!modelFeature.getId().equals(appFeature.getId()))
	            {
	                continue;
	            }
	
	            if(!appFeature.isLicensed()) {
	            	featureFound = Status.NotLicensed;
	            } else {
	            	featureFound = Status.Found;
	            }
	            break;
	        }
        
	        if(featureFound == Status.NotFound || featureFound == Status.NotLicensed) {
	        	// A required feature that is missing or unlicensed alerts the user and cancels the
	        	// load. The alert text also includes any optional gaps collected before it.
	        	if(modelFeature.isRequired()) {

	                missingMessages.append(modelFeature.getMissingFeatureMessage());
	                IUserDelegate delegate = null;
	                delegate = getApplication().getUserDelegate();
			    
	                if (delegate == null)
	                {
	                	delegate = getUserDelegate();
	                }
				    
			    
	                delegate.alertAndWait(Printf.format(Messages.getString("ModelDocument_CriticalFeatureMissing"), new Object[] {missingMessages.toString()}),
	                		Messages.getString("ModelDocument_CriticalFeatureMissing_Title"), IUserDelegate.sErrorMessage);
	                throw new OperationCanceledException();
	        	} else {
	        		if(featureFound == Status.NotFound) {
	        			// Only this branch adds a newline. The unlicensed message is appended
	        			// exactly as formatted.
	        			missingMessages.append(modelFeature.getMissingFeatureMessage() + "\n");
	        		} else {
	        			missingMessages.append(Printf.format(Messages.getString("ModelDocument_FeatureNotLicensed"),new Object[] {modelFeature.getName()}));
	        		}
	        	}
	        	
	        }
        }

        if(!missingMessages.toString().trim().isEmpty()) {
			String preferenceKey = "showMissingAppFeatureMessage";
			Preferences prefs = SubxPreferences.instance().getUserPreferences();
			// The notice is skipped once the user has set the preference. Answering No to it
			// cancels the load.
			if (!prefs.getBoolean(preferenceKey, false)) {
				IUserDelegate del = null;
				del = getApplication().getUserDelegate();
				
				if (del == null) {
					del = getUserDelegate();
				}
				
				ReturnState.State rs = del.confirmWithDetails(Messages.getString("ModelDocument_FeatureSetMessage"), 
						Messages.getString("ModelDocument_FeatureSetMessage_Title"), 
						missingMessages.toString(), false, true, preferenceKey);

				if (rs == ReturnState.State.No) {
					throw new OperationCanceledException();
				}
			}
		}

        // check any features this document doesn't have and handle with handler
        for(AppFeature appFeature : ((ModelDocumentApplication)application).getAppFeatures(false)) {
        	featureFound = Status.NotFound;
            // if the feature isnt licensed don't bother running the handler
            if(!appFeature.isLicensed()) {
            	continue;
            }
        	for(AppFeature modelFeature : appFeatureList) {
        		if(appFeature.getId().equals(modelFeature.getId())) {
        			featureFound = Status.Found;
        		}
        	}
        	// if the model is missing the feature in question, then run the missing feature handler
        	if(featureFound == Status.NotFound) {
        		try {
        			// The handler class is instantiated through its no-argument constructor. A
        			// failure there, or in the handler, is passed to SoftException.raise and does
        			// not stop the loop over features.
        			IFeatureHandler handler = (IFeatureHandler) appFeature.getHandler().newInstance();
        			handler.handleMissingFeature(this);
        		} catch (Exception e) {
        			SoftException.raise(e);
        		}
        	}
        }
    }
    
    /**
     * Tells each role to initialize its context for the model
     */
    private void initializeGrantContexts() {
    	
    	if(roles != null) {
	        for(XRole role : roles) {
	            ((XInternalRole)role).initializeContext(model);
	        }
    	}
    }

    private <T1 extends ILifecycleObject & IXMLable & IHasName.Single> void replaceDeprecatedGrants(String oldPrefix, final IGrantFactory<QModel,T1> factory, Class<T1> targetClass)
    {
        for (XRole role : getRoles())
        {
            // Matching grants are collected first and revoked afterwards, so the role's grant list
            // is not changed while it is being iterated.
            List<XGrant<?, ?>> grantsToReplace = CollectionUtilities.createArrayList();
            for (XGrant<?, ?> grant : role.getGrants())
            {
                if (grant.getId().startsWith(oldPrefix)) {
                    grantsToReplace.add(grant);
                }
            }

            for (XGrant<?, ?> grant : grantsToReplace)
            {
                role.revoke(grant);
                // A grant whose target is of the wrong type is revoked and reported but not
                // replaced. A null target is granted again with a null target.
                if (grant.getTarget() != null && (targetClass.isAssignableFrom(grant.getTarget().getClass())) == false) {
                    SoftException.raise("com.sytalin.core.internal.ModelDocument", "Invalid target for old \"" + oldPrefix + "\" grant: " + grant.getTarget());
                } else {
                    T1 target = ObjectUtilities.cast(grant.getTarget());
                    role.grant(factory.create(getModel(), target));
                }
            }
        }
    }

    private void propagateFolderGrants(QModelDocumentNode root, XRole role) {
        role.grant(SytalinCoreGrants.cOpenComponents.create(getModel(), root));
        // This grant is made again for every node visited, not once per role.
        role.grant(SytalinCoreGrants.cAddRemoveFolders.create(getModel()));

        if(root instanceof QFolderNode) {
            for (QModelDocumentNode child : ((QFolderNode)root).getChildren()) {
                propagateFolderGrants(child, role);
            }
        }
    }

    public void willWriteXML() {
        TaskProgress.beginTask(2);
        super.willWriteXML();
    }

    public void didWriteXML()
	{
    	super.didWriteXML();
    	TaskProgress.endTask();
    }


    /**
     * @see com.dornelix.document.core.iapi.DocumentModel#willReadXML()
     */
    public void willReadXML()  {
        // The read task has two steps: reading the model tag and reading the model browser tag
        // each count one.
        TaskProgress.beginTask(2);
        super.willReadXML();
		if (XDocumentApplication.isBenchmarking)
		{
			time = System.currentTimeMillis();
            Runtime rt = Runtime.getRuntime();
            rt.gc();
            memory = rt.totalMemory() - rt.freeMemory();
		}
    }

    /**
     * Used to read the flat view list of files older than version 2100
     */
    private static final XMLTag sViewsTag = XMLObjectArrayTag.createRegisteredObjectArrayTag("views", null, "view", true).deprecate();


    /**
     * Used to read model browser properties of files older than version 3000
     */

    private static final XMLTag sPropertiesTag = new DeprecatedPropertyStoreTag("properties").deprecate();

    /**
     * These govern the security permissions for the model as a whole, and are now defined in the grants file.
     * They are no longer used, but remain here to enable security information to be read on deserialisation.
     */
    private static XMLTag sAllowInsertViewTag = new XMLBooleanTag("allow-ins-view", false).deprecate();
    private static XMLTag sAllowRenameTag = new XMLBooleanTag("allow-rename", false).deprecate();
    private static XMLTag sLockImportExportTag = new XMLBooleanTag("allow-import-export", false).deprecate();

	public XMLTag findDeprecatedTag(String name) {

    	int version = XMLContext.getCurrentContext().getTagVersion();
    	// The flat views tag applies only before 2100. The properties tag and the lock tags apply
    	// only before 3000.
    	if (version < 2100 && sViewsTag.getName().equals(name) ) {
    		return sViewsTag;
    	}
        if (version < 3000) {
            if ( sPropertiesTag.getName().equals(name))
                return sPropertiesTag;
            if (sAllowInsertViewTag.getName().equals(name))
                return sAllowInsertViewTag;
            if (sAllowRenameTag.getName().equals(name))
                return sAllowRenameTag;
            if (sLockImportExportTag.getName().equals(name))
                return sLockImportExportTag;
        }

    	return null;
    }
   public String resolveNameForTag(XMLTag deprecatedTag, Object value) {
       if (deprecatedTag == sViewsTag)
       {
           @SuppressWarnings("unchecked")
           List<Object> v = ObjectUtilities.cast(value);
           for (int ct = 0; ct < v.size(); ct++)
           {
               if (v.get(ct) instanceof IXMLableAdapter)
               {
                   // Adapter entries are replaced by the objects they resolve to before the list
                   // is used.
                   v.set(ct, ((IXMLableAdapter)v.get(ct)).resolveObject());
               }
           }

           // Old flat view lists are turned into the Model Browser tree. Returning null means no
           // replacement tag name.
           syncToModelBrowser(null, CollectionUtilities.getCollectionAs(v, QDocumentView.class)); 			
    	   return null;
       } else if (deprecatedTag == sPropertiesTag){
           // The old properties tag is read as the current property store tag.
           return sPropertyStoreTag.getName();
       } else if (sAllowInsertViewTag == deprecatedTag) {
            Boolean flag = (Boolean) value;
            if (flag) {
                QModel model = (QModel) XMLContext.getCurrentContext().peek("com.sytalin.engine.internal.Model");
                LockSettingXMLContext.addGrant(model, SytalinCoreGrants.cViewInsertions);
            }
    	} else if (sAllowRenameTag == deprecatedTag) {
    	    Boolean flag = (Boolean) value;
    	    if (flag)
    	    {
    	        QModel model = (QModel) XMLContext.getCurrentContext().peek("com.sytalin.engine.internal.Model");
    	        for ( QDocumentView view : getAllViews() )
    	        {
    	            // One rename grant is recorded for each view present at this point in the
    	            // read. didReadXML later applies these grants to the viewer role.
    	            LockSettingXMLContext.addGrant(model, SytalinCoreGrants.cViewNames, view);
    	        }
                return null;
    	    }
    	} else if (sLockImportExportTag == deprecatedTag) {
    	    Boolean flag = (Boolean) value;
    	    if (flag) {
    	        QModel model = (QModel) XMLContext.getCurrentContext().peek("com.sytalin.engine.internal.Model");
    	        LockSettingXMLContext.addGrant(model, SytalinCoreGrants.cExport);
 	        }
    	}
		return null;
    }
    
    /**
     * @see com.dornelix.document.core.iapi.DocumentModel#getCurrentDocumentVersion()
     */
    protected int getCurrentDocumentVersion() {
        return 5000;
    }

    /**
     * Overrides getApplication to return a more strongly typed reference.
     */
    public QInternalModelDocumentApplication getApplication() {
    	return ((QInternalModelDocumentApplication)application);
    }

    /**
     * Returns the version the rest of the read works with and pushes it as the tag version. With
     * no version string, -1 is pushed and returned. A newer file prompts the user, but only when
     * there is an application. Declining that prompt cancels the load with
     * OperationCanceledException.
     */
    protected int checkVersion(String documentVersion) {
    	boolean proceed = true;
    	String message = null;
        int documentVer = -1;
    	if (documentVersion != null ) {
            int ver = getCurrentDocumentVersion();
            try {
                documentVer = parseVersionString(documentVersion);
            } catch (NumberFormatException e) {
                // An unparsable version returns at once: there is no prompt and no tag version is
                // pushed for it.
                return Integer.MAX_VALUE; // newer than currently is correctly understood
            }
            // For example, "v5100" parses to 5100, which is above the current 5000, so the user is
            // asked whether to open the file anyway.
            if (documentVer > ver && application != null) {
                message = Printf.format(Messages.getString("ModelDocument13"),
                        new Object[] {application.getApplicationShortName() });

                IUserDelegate delegate = null;
				delegate = getApplication().getUserDelegate();
		    
                if (delegate == null)
                {
                	delegate = getUserDelegate();
                }
    		    
                proceed = delegate.confirm(message, application.getApplicationName(), false) == ReturnState.State.Yes;
            }
    	}

    	if ( !proceed )
    		throw new OperationCanceledException(Messages.getString("ModelDocument15")); //$NON-NLS-1$

    	XMLContext.getCurrentContext().push(XMLContext.getTagVersionKey(), IntegerCache.get(documentVer));
        return documentVer;
    }

    /**
     * Parses a version string. A leading "v" is followed by the digits up to the first non-digit,
     * e.g. "v5000.1" gives 5000; otherwise the whole string is parsed.
     * @param string
     * @throws NumberFormatException if no number can be parsed
     */
    private int parseVersionString(String string) throws NumberFormatException
    {
        int retval = -1;

        if ( string.startsWith("v")) {
            StringBuffer buf = new StringBuffer(string.length());
            int i = 1;
            int end = string.length();
            while ( i < end && Character.isDigit(string.charAt(i)) ) {
                buf.append(string.charAt(i++));
            }
            // A "v" that is not followed by a digit throws NumberFormatException here, and
            // checkVersion then treats the file as newer than any known version.
            retval = Integer.parseInt(buf.toString());
        } else {
            retval = Integer.parseInt(string);
        }
        return retval;
    }

    /**
     * Make the ModelDocument consistent with the Model. If there are no views in the document, add a
     * ModelingMatrixDocumentView for every table in the Model that has none.
     */
    public void syncToModel() {
        // Views are created only for a document with no views at all, and only for tables that
        // have no modeling matrix view yet.
        if (getAllViews().size() == 0) {
        	 CurrentSession.performInsecurely(new VoidOperation() {
        		 @Override
				 public void execute() {
		            for (Iterator<? extends QInternalMatrix> iter = model.getMatrices(true).iterator(); iter.hasNext();) {
		                QInternalMatrix table = iter.next();
	
		                if ((sShowHiddenViews || !table.isHidden()) && (getModelingMatrixFor(table,false,true) == null)) {
		                    addDocumentView(new ModelingMatrixDocumentView(table));
		                }
		            }
		        }
			 });
        }
    }

    /**
     * Rebuilds the Model Browser tree either from a flat list of views or from a read model browser.
     */
    protected void syncToModelBrowser(ModelBrowserDocumentView browser, List<QDocumentView> list) {
        if(list != null)
        {
            QFolderNode rootFolder = new TreeFolder("__ROOT");

            for(int ct = 0; ct < list.size(); ct++)
            {
                QDocumentView view = list.get(ct);
                if (view instanceof IXMLableAdapter) {
                	view = (QDocumentView)((IXMLableAdapter)view).resolveObject();
                }
                QViewNode node = createNode(view);

                // A format saved for a view in a flat list is found in the XML context under the
                // view's toString().
                LabelFormat format = (LabelFormat) XMLContext.getCurrentContext().peek(view.toString());
                if(format != null)
                {
                    node.setFormat(format);
                }
                rootFolder.addChild(node, rootFolder.getChildCount());
            }

            setRoot(rootFolder);
        }
        else if(browser != null)
        {
            showHiddenNodes = browser.isShowHiddenNodes();

            // A browser without a root keeps the current tree. Its hidden-nodes setting is still
            // taken.
            if(browser.getRoot() != null)
            {
                setRoot(browser.getRoot());
            }

            XAnonymousPropertyStore browserProperties = browser.getPropertyStore();
            // The document's properties are merged into the browser's store, which then becomes
            // the document's store.
            browserProperties.addAllProperties(propertyStore);
            this.propertyStore = browserProperties;
        }
    }

    private QViewNode createNode(QDocumentView view) {
        return new ViewNode(view);
    }

    /**
     * Listener for events from the Model. Needed to create ModelingMatrixDocumentViews when new tables are added to the Model.
     */
    private final QInternalModel.Listener modelListener = new QInternalModel.ListenerAdapter() {

        public void matrixDidAdd(QModel sender, QMatrix matrix) {
            QInternalMatrix table = (QInternalMatrix) matrix;

            // Nothing is added while this document is adding a table itself, because that caller
            // places the view. Hidden tables get a view only when the ShowHiddenViews system
            // property is set.
            if ((sShowHiddenViews || !table.isHidden()) && !addingTable)
            {
            	addDocumentView(null, new ModelingMatrixDocumentView(table));
            }
        }

        public void matrixWillRemove(QModel sender, QMatrix matrix) {
            QInternalMatrix table = (QInternalMatrix) matrix;

            if (sShowHiddenViews || !table.isHidden())
            {
                QProjectedView mm = getModelingMatrixFor(table, false, true);

                // Views that reference the table are told before its modeling matrix view is
                // removed.
                List<IReferencesMatrices> dependents = getViewsThatReferenceTable(table);
                for (IReferencesMatrices viewModel : dependents) {
                    viewModel.matrixRemoved(table);
                }
                
                _removeDocumentView(mm);
            }
        }
    };

    private final QModel.CalculationThreadListener calcListener = new QModel.CalculationThreadListenerAdapter() {

        public void calculationThreadException(QModel sender, Throwable exception) {
            // The flag is cleared so that a later calculation error shows the general message, not
            // the one tied to ensureCalculated.
            if (ensuringCalculated)
            {
                ensuringCalculated = false;
                getUserDelegate().alert(Messages.getString("ModelDocument37"),
                        Messages.getString("ModelDocument36"), IUserDelegate.sErrorMessage); //$NON-NLS-1$
            }
            else
            {
                getUserDelegate().alert(Messages.getString("ModelDocument35"),
                        Messages.getString("ModelDocument36"), IUserDelegate.sErrorMessage); //$NON-NLS-1$
            }
        }
    };

	/**
	 * @see com.sytalin.core.iapi.QInternalModelDocument#getNextValidNameForViewCopy(com.sytalin.core.api.view.QDocumentView)
	 */
	public String getNextValidNameForViewCopy(QDocumentView modelDocumentView) {
		// The plain copy name is tried first. Numbered names start at 2 and count up until one is
		// free.
		String name = Printf.format(Messages.getString("ModelDocument16"), new Object[] { modelDocumentView.getShortName() }); //$NON-NLS-1$
		if (isLegalNameForView(modelDocumentView, name)) {
			return name;
		}

		int ct = 2;
		do {
			name = Printf.format(Messages.getString("ModelDocument17"),
								new Object[] { new Integer(ct++), modelDocumentView.getShortName() }); //$NON-NLS-1$
		} while (!isLegalNameForView(modelDocumentView, name));

		return name;
	}

	/**
	 * @see com.sytalin.core.iapi.QInternalModelDocument#getNextDefaultNameFor(com.sytalin.core.api.view.QDocumentView)
	 */
	public String getNextDefaultNameFor(QDocumentView modelDocumentView) {
		// Counting starts at 1. If prefix + "1" is taken, prefix + "2" is tried, and so on. The
		// loop ends because there are only finitely many views.
		int ct = 1;
		String name;
		
		do {
		    name = modelDocumentView.getNamePrefix() + ct++;
		} while (!isLegalNameForView(modelDocumentView, name));
		return name;
	}

	/**
	 * Internal method to determine whether or not a desired name is o.k. or not
	 *
	 * @param modelDocumentView
	 * @param name
	 * @return
	 */
	private boolean isLegalNameForView(QDocumentView modelDocumentView, String name) {
		for (QDocumentView view : getAllViews()) {
			// The comparison is case-sensitive on the short name and skips the view itself, so
			// renaming a view to its current name is legal.
			if (name.equals(view.getShortName()) && view != modelDocumentView) {
                // Projected views of different matrices may share a name.
                if( modelDocumentView instanceof QInternalProjectedView && view instanceof QInternalProjectedView) {
                    QInternalProjectedView internalProjectedView = (QInternalProjectedView)view;
                    QInternalProjectedView internalModelDocumentViewView = (QInternalProjectedView)modelDocumentView;
                    if(internalProjectedView.getMatrix() != internalModelDocumentViewView.getMatrix()) {
                        continue;
                    }
                }
				return false;
			}
		}
		return true;
	}

	/**
	 * Return the QModelingMatrixView for a give table. if not found, return null.
	 */
	public QModelingMatrixView getModelingMatrixViewFor( QMatrix table )
	{
	    return getModelingMatrixFor(table, false, false);
	}
	
    /**
     * Return the ModelingMatrixDocumentView for a give table. if not found and force is
     * true, then create and return it, otherwise return null.
     */
    public ModelingMatrixDocumentView getModelingMatrixFor(QMatrix table, boolean force, boolean includeHidden) {
        ModelingMatrixDocumentView view = null;
        Iterator<QDocumentView> itr = getAllViews().iterator();
        while(itr.hasNext())
        {
            QDocumentView iview = itr.next();
            if (iview instanceof ModelingMatrixDocumentView)
            {
                ModelingMatrixDocumentView mdv = (ModelingMatrixDocumentView)iview;
                // If several modeling matrix views share the table, the last one in view order is
                // returned.
                if ( mdv.getMatrix() == table )
                {
                    view = mdv;
                }
            }
        }


        // With force set, a missing view is created and added to the document before it is
        // returned.
        if (view == null && force )
        {
            view = new ModelingMatrixDocumentView((QInternalMatrix)table);
            addDocumentView(null, view);
        }

        return view;
    }

    public void cleanupForClose() {
        // The model is deactivated before the superclass cleanup. The views are detached only
        // after that.
        model.deactivate();
        super.cleanupForClose();

        for (QDocumentView view: getAllViews()) {
            ((QInternalDocumentView) view).setModelDocument(null);
        }

        for (ILifecycleObject.Listener listener: getListenerArray(ILifecycleObject.Listener.class)) {
        	listener.objectDidDeactivate(this);
        }

        XGlobalLifecycleNotifier.cInstance.notifyDidDeactivate(this);       
    }

    /**
     * @see com.sytalin.core.iapi.QInternalModelDocument#getExportProperties()
     */
    public ExportProperties getExportProperties() {
        if (exportProperties != null) {
            // Each call refreshes the properties from the document before returning them.
            exportProperties.refreshFromDocument(this, null);
        }
        return exportProperties;
    }

    /**
     * @see com.sytalin.core.iapi.QInternalModelDocument#setExportProperties(com.sytalin.core.iapi.file.ExportProperties)
     */
    public void setExportProperties(ExportProperties ep) {
        this.exportProperties = ep;
    }

	public Locale getDefaultLocale() {
		if (defaultLocale != null) return defaultLocale;
		return SubxLocale.getDefault().getJavaLocale();
	}
	

    public ModelDocumentApplication getModelApplication() {
    	return (ModelDocumentApplication) getApplication();
    }

    /**
     * Override autosave to track whether an autosave is in progress.
     * This flag is used to suppress any ensureCalculated calls
     */
    @Override
    protected void didAutoSave(boolean b) {
    	autoSaving = false;
    	super.didAutoSave(b);
    }

    @Override
    protected boolean willAutoSave() {
    	// autoSaving is set only when the superclass agreed to autosave. didAutoSave clears it
    	// again.
    	boolean will = super.willAutoSave();
    	if (will) autoSaving = true;
    	return will;
    }

    boolean autoSaving = false;
    boolean ensuringCalculated = false;
	/**
	 * Mid-operation called to ensure that the engine is calculated before doing work (e.g. save or render)
	 */
    public void ensureCalculated(String message)
	{
		// Nothing is done while an autosave is in progress, or when the model neither is
		// calculating nor needs calculation.
		if ((model.isCalculating() || model.getNeedsCalculation() ) && !autoSaving)
		{
			boolean autoCalc = model.isAutoCalculationOn();

			// ask interactively in manual mode; auto calc should just do it
			if (autoCalc || advisor.shouldEnsureCalculated(this, message)) {
				ensuringCalculated = true;
				ThreadProgressManager.getCurrent().update(Messages.getString("ModelDocument40"));
				// In auto mode this waits for the running calculation. In manual mode it runs a
				// synchronous recalc, and only after the advisor agrees.
				if (autoCalc) {
					model.waitForCalculationToComplete();
				} else {
					model.synchronousRecalcNow();
				}
				ensuringCalculated = false;
			}

		}
	}

	public boolean canRecalcAll() {
		return true;
	}

	public void recalcAll() {
        // The document is marked dirty even if the recalculation changes nothing.
        forceDirty();
		model.recalcAll();
	}

	public boolean canRecalc() {
		return true;
	}

	public void recalc() {
        forceDirty();
		model.recalc();
	}


	/**
	 * @return whether the model calculates automatically
	 */
    public boolean isAutoCalculationOn()
    {
    	if (model != null && model.isAutoCalculationOn()) {
    		return true;
    	} else
    		return false;
    }

	public void setAutoCalculate(boolean on) {
		model.setAutoCalculate(on);
	}


	@SuppressWarnings("unchecked")
	public List<File> getLinkedFiles() {
		return model.getLinkFiles();
	}

	public void updateLinks(List<File> files) {
		model.updateLinks(files);
	}

	public List<String> getLinkPaths() {
		return model.getLinkPaths();
	}

	public void updateModelLinks(List<String> paths) {
		model.updateModelLinks(paths);
		forceDirty();
	}

	public boolean canUpdateLinks() {
		if (model != null && model.canUpdateLinks())
			return true;
		return false;
	}

	public boolean canExport() {
		// Export also needs at least one visible view. assertCanExport checks only the permission.
		if (cCanExport.checkPermission(this, null)
				&& getViews().size() > 0)
			return true;
		return false;
	}

	public void assertCanExport() {
		cCanExport.assertPermission(this, null);
	}

	private List<IReferencesMatrices> getViewsThatReferenceTable( QMatrix table) {
		List<IReferencesMatrices> list = new ArrayList<IReferencesMatrices>();
		for (QDocumentView v :  getAllViews()) {
			if (v instanceof IReferencesMatrices) {
				if (((IReferencesMatrices) v).referencesMatrix(table))
					list.add((IReferencesMatrices) v);
			}
		}

		// This returns null, not an empty list, when no view references the table.
		return (list.size() > 0 ? list : null);

	}

	public ReturnState.State confirmDeleteMatrix(List<QDocumentView> matrices)
	{
		StringBuffer details = new StringBuffer(Messages.getString("ModelDocument28")); //$NON-NLS-1$
		details.append("<br>");

		// discern the number of non-MM views that reference this table and append to buffer
		int count = 0;
		for (Iterator<QDocumentView> iter = matrices.iterator(); iter.hasNext(); ) {
			QDocumentView matrix = iter.next();
			if (isModelingMatrix(matrix)) {
					List<IReferencesMatrices> affectedViews = getViewsThatReferenceTable(((QInternalProjectedView)matrix).getMatrix());

					if (affectedViews != null) {
						for (Iterator<IReferencesMatrices> iter2 = affectedViews.iterator(); iter2.hasNext();) {
							IReferencesMatrices view = iter2.next();
							// Only views other than modeling matrices are counted and listed. The
							// details text is HTML, so names are separated by <br>.
							if (!view.isModelingMatrix()) {
								count++;
								details.append(view.getFullName()).append("<br>");
							}
						}
					}
			}
		}

		if (count == 0) {
			return ReturnState.State.Yes;
		}

		// The message is chosen by how many matrices are being deleted, not by how many views are
		// affected.
		String message = (matrices.size()> 1 ?
				Messages.getString("ModelDocument29") : //$NON-NLS-1$
				Messages.getString("ModelDocument30")); //$NON-NLS-1$

		return getUserDelegate().confirmWithDetails(message, Messages.getString("ModelDocument33"),
        	details.toString(), false); //$NON-NLS-1$
	}

	public static boolean isModelingMatrix(QDocumentView view) {
		// This goes through the adaptable interface rather than instanceof, so wrappers that adapt
		// to a modeling matrix view also count.
		QModelingMatrixView sView = AdaptableUtilities.getInterface(view, QModelingMatrixView.class);
		if (sView != null)
			return true;
		return false;
	}

	public static QInternalMatrix getTable(QDocumentView view) {
		if (view instanceof QInternalProjectedView)
			return ((QInternalProjectedView)view).getMatrix();
		return null;
	}

    protected transient List<QDocumentView> views = null;

    /**
     * Collapsed / Expanded notification is usually done all the time, but when performing
     * some action on a block of nodes, we'd like to delay the notification until we're
     * finished, to prevent one expansion after another with UI updates every time.
     *
     * @param flag true to suppress UI updates, false to enable them
     */
    public void setSuppressCollapsedNotification(boolean flag)
    {
        boolean oldValue = isSuppressCollapsedNotification();
        XAnonymousProperty<Boolean> prop = XAnonymousProperty.cFactory.getAnalog(suppressCollapsedNotification);

        set(prop, flag);
        // Listeners are notified even when the flag did not change.
        for (IPropertyObject.Mutable.Listener listener: getListenerArray(IPropertyObject.Mutable.Listener.class)) {
            listener.propertyDidChange(this, suppressCollapsedNotification, oldValue, flag);
        }
    }

    /**
     * Can we suppress the UI refresh for notification of being Expanded or Collapsed?
     * Yes.  Yes, we can.
     *
     * @return whether the UI refresh can be suppressed.
     */
    public boolean canSuppressCollapsedNotification()
    {
        return true;
    }

    /**
     * Should we suppress the UI refresh for notification of being Expanded or Collapsed?
     *
     * @return whether the UI refresh is turned off or not
     */
    public boolean isSuppressCollapsedNotification()
    {
        XAnonymousProperty<Boolean> prop = XAnonymousProperty.cFactory.getAnalog(suppressCollapsedNotification);

        Boolean flag = get(prop);

        return flag != null ? flag.booleanValue() : false;
    }

    /**
	 * {@inheritDoc}
	 */
	@Override
	public void setFile(File file)
	{
		super.setFile(file);
		model.fileChanged();
	}

    /**
     * Returns a structure of model statistics for the model document
     *
     * @return a structure of model statistics for the model document
     */
    public ModelStatistics getModelStatistics()
    {
        IProgressManager manager = ThreadProgressManager.getCurrent();

        manager.update(Messages.getString("ModelDocument34"));

    	Set<QInternalCategory> seenDimensions = new HashSet<QInternalCategory>();
        ModelStatistics stats = new ModelStatistics();
        stats.tableCount = model.getMatrices().size();
        int ct = 1;

        for ( QInternalMatrix table : model.getMatrices() )
        {
            // The progress fraction is ct/(tableCount + 1). With 3 tables it reports 0.25, 0.5 and
            // 0.75, never 1.
            manager.update(ct++/(stats.tableCount+1.0));
            int count = (int) table.getSize().product();

            for(QFormula formula : table.getFormulae()) {
                // Formulas with an empty string representation are not counted.
                if(formula.getStringRepresentation().length()>0)
                {
                    stats.formulaCount++;
                }
            }

            // categories shared between tables are counted once
            for ( Iterator<? extends QInternalCategory> seen = table.getCategories().iterator(); seen.hasNext(); )
            {
            	QInternalCategory dim = seen.next();
            	if (false == seenDimensions.contains(dim))
            	{
            		seenDimensions.add(dim);
            		stats.itemCount += dim.getItemCount();
            		stats.categoryCount++;
            	}
            }

            int calcCount = 0;

            for ( XRange rg : table.getCalculationRanges().getRegions() )
            {
                calcCount += rg.getVolume();
            }

            stats.calculatedCellCount += calcCount;
            // Input cells are all cells minus the calculated volume. For example, a 4 x 5 table
            // has 20 cells; with a calculated region of volume 6 it counts 6 calculated and 14
            // input cells.
            stats.inputCellCount += count - calcCount;
            stats.cellCount += count;
        }

        return stats;
    }

    /**
     * The index is the slot inside parent. The node supplies the label format for the view pasted
     * into that slot.
     */
    public static class MapEntry {

        public MapEntry(QModelDocumentNode parent, int index, QModelDocumentNode node) {
            this.parent = parent;
            this.index = index;
            this.node = node;
        }

        public QModelDocumentNode parent;
        public QModelDocumentNode node;
        public int index;

    }

    /**
     * Set while writing an encrypted stream; roles are only written then.
     */
	private transient boolean writePermissions = false;

	/**
	 * Target positions of pasted views, keyed by view; only set during a paste.
	 */
	private transient Map<QDocumentView, Object> pasteContext;

	/**
	 * {@inheritDoc}
	 * @see com.dornelix.document.core.iapi.DocumentModel#willWrite()
	 */
	protected void willWrite() {
		super.willWrite();
		ensureCalculated(Messages.getString("ModelDocument8"));
		// The model is brought up to date first and then kept from calculating during the write.
		// didWrite restarts it.
		this.model.stopCalculation();
	}

	/**
	 * {@inheritDoc}
	 * @see com.dornelix.document.core.iapi.DocumentModel#didWrite()
	 */
	protected void didWrite() {
		super.didWrite();
		this.model.startCalculation();
	}

    /**
     * {@inheritDoc}
     * An unencrypted save resets the roles to the defaults after confirmation.
     */
    public void writeToFileAsXML(final File file, boolean compressed, boolean encrypted)
    {
        // An unencrypted save needs export permission. If the roles differ from the defaults, the
        // user must confirm, and the document's own roles are then reset to the defaults before
        // writing.
        if(!encrypted) {
            assertCanExport();
            ChangeList<XRole> tempList = ChangeList.create();
            createDefaultRoles(tempList);
            if (!tempList.equals(roles))
            {
                IUserDelegate delegate = null;
                if (getApplication() != null)
                {
                    delegate = getApplication().getUserDelegate();
                }

                if (delegate == null)
                {
                    delegate = getUserDelegate();
                }

                if (delegate.confirm(Messages.getString("ModelDocument_InsecureSaveWarning"),
                    Messages.getString("ModelDocument_InsecureSaveWarningTitle"), false) == ReturnState.State.No)
                {
                    throw new OperationCanceledException("Insecure save canceled.");
                }

                // The new defaults are at indices 0, 1 and 2 in the order modeler, user, viewer,
                // as built by createDefaultRoles.
                roles = tempList;
                modelerRole = roles.get(0);
                userRole = roles.get(1);
                viewerRole = roles.get(2);
            }
        }

        // The write runs insecurely so that the permission checks made while writing do not block
        // it.
        CurrentSession.performInsecurely(new VoidOperation()
                {
                    public void execute() {
                        ModelDocument.super.writeToFileAsXML(file, compressed, encrypted);
                    }
                });
    }

	/**
	 * {@inheritDoc}
	 * @see com.dornelix.document.core.iapi.DocumentModel#writeToStream(java.io.OutputStream, boolean, boolean)
	 */
	public void writeToStream(OutputStream outputStream, boolean compressed, boolean encrypted) throws IOException {
		// This flag decides whether the role tags are written. It is cleared in finally, so a
		// failed write cannot leave it set.
		writePermissions = encrypted;
		try {
			super.writeToStream(outputStream, compressed, encrypted);
		} finally {
			writePermissions = false;
		}
	}

    public Class<?> getPrimaryType() {
        return QModelDocument.class;
    }

    private void initializeRoles()
    {
        roles = ChangeList.create();
        createDefaultRoles(roles);
        modelerRole = roles.get(0);
        userRole = roles.get(1);
        viewerRole = roles.get(2);
    }

    private void createDefaultRoles(final List<XRole> roles)
    {
        CurrentSession.performInsecurelyOutsideTransaction(new IOperation<Void>()
            {
                public Void perform()
                {
                    QModel model = getModel();

                    // The order modeler, user, viewer is relied on by index elsewhere:
                    // initializeRoles, writeToFileAsXML and moveRole all treat positions 0 to 2 as
                    // these roles.
                    XRole modelerRole = XInternalRole.cUberRoleFactory.create(model, cModeler);/* ni18n */
                    roles.add(modelerRole);

                    XRole userRole = XRole.cFactory.create(model, cUser);/* ni18n */
                    for (IParentGrantFactory<QModel> gf : DefaultGrantRegistry.instance().getDefaultUserGrants()) {
                        userRole.grant(gf.create(model));
                    }
                    roles.add(userRole);

                    XRole viewerRole = XRole.cFactory.create(model, cViewer);/* ni18n */
                    for (IParentGrantFactory<QModel> gf : DefaultGrantRegistry.instance().getDefaultViewerGrants()) {
                        viewerRole.grant(gf.create(model));
                    }

                    roles.add(viewerRole);

                    return null;
                }
            });
    }

    public XRole getModelerRole() {
        return modelerRole;
    }

    public XRole getViewerRole() {
        return viewerRole;
    }

    public XRole getDefaultRole() {
        return defaultRole;
    }

    public void setDefaultRole(final XRole role) {
        defaultRole = role;
    }

    public XRole getUserRole() {
        return userRole;
    }

    public boolean canAddRole() {
        return CurrentSession.hasGrant(getRoleModificationGrant());
    }

    public boolean isLegalRoleName(String name) {
    	// Blank names and names already in use are illegal. The comparison is case-sensitive.
    	if (name == null || name.trim().length() == 0) return false;
    	for ( Iterator iter = getRoles().iterator(); iter.hasNext(); )
    	{
    		XRole role = (XRole)iter.next();
    		if (role.getName().equals(name))
    			return false;
    	}
    	return true;
    }

    private XGrant<QInternalModel, XGrant.NullTarget> getRoleModificationGrant() {
        return XRole.cFactory.createRoleModificationGrant(getModel());
    }

    public boolean addRole(XRole role) {
        CurrentSession.assertGrant(getRoleModificationGrant());
        if (isLegalRoleName(role.getName())) {
            roles.add(role);
            for(QModelDocument.Listener listener : getListenerArray(QModelDocument.Listener.class)) {
                listener.roleAdded(this, role);
            }
            return true;
        }
        return false;
    }

    public List<XRole> getRoles() {
        return CollectionUtilities.unmodifiableList(roles);
    }

    public boolean canRemoveRole(XRole role) {
        return CurrentSession.hasGrant(getRoleModificationGrant()) && role != getModelerRole() && role != getViewerRole() && role != getUserRole();
    }

    public boolean removeRole(XRole role)
    {
        // The grant is asserted before the default-role check, so a caller without the grant gets
        // an exception even for a default role. Default roles return false.
        CurrentSession.assertGrant(getRoleModificationGrant());
        if (role != getModelerRole() && role != getViewerRole() && role != getUserRole())
        {
            roles.remove(role);
            for (QModelDocument.Listener listener : getListenerArray(QModelDocument.Listener.class)) {
                listener.roleRemoved(this, role);
            }

            return true;
        }
        return false;
    }

    public void moveRole(int oldIndex, int newIndex) {
        CurrentSession.assertGrant(getRoleModificationGrant());
        // the three default roles keep their positions
        if (oldIndex > 2 && newIndex > 2) {
            // For example, moveRole(4, 3) moves the role. moveRole(2, 5) or moveRole(5, 1) is
            // ignored without any error.
            XRole role = roles.remove(oldIndex);
            roles.add(newIndex, role);
        }
    }

    @Override
	public Set<Class<?>> getAllInterfaces()
	{

		Set<Class<?>> set = super.getAllInterfaces();

		if (model != null)
		{
			set.addAll(model.getAllInterfaces());
		}

		return set;
	}

    @Override
	public <T1> T1 getInterface(Class<T1> clazz)
	{
        // The model's adapters take precedence. The document's own interfaces are used only when
        // the model returns null.
        T1 value = model == null ? null : model.getInterface(clazz);

		if (value == null )
		{
			value = super.getInterface(clazz);
		}

		return value;
	}

	public List<QInternalMatrix> getAccessibleMatrices() {
		Set<QInternalMatrix> list = new HashSet<QInternalMatrix>();

		for ( QDocumentView view : getViews(false) ) {
			if ( view instanceof QInternalProjectedView ) {
				list.add(((QInternalProjectedView)view).getProjection().getMatrix());
			}
		}

		// Each matrix appears once, in no set order.
		return new ArrayList<QInternalMatrix>(list);
	}

    public List<IFormatable> getFormatableChildren() {
        return CollectionUtilities.convertByCasting(getViews(false));
    }

    @Override
	public boolean isDirty() {
		// A viewer application never reports the document as dirty.
		if (super.isDirty() && !getModelApplication().isViewerApplication())
		{
			return true;
		}
		return false;
	}

	@Override
	public <T1 extends ILifecycleObject & IXMLable & IHasName.Single> boolean implies(T1 other)
	{
		if (IFormatable.Default.implies(this, other))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

    /**
     * returns the node pointing to this view in the Model Browser, or null if they're not linked.
     *
     */
    public QViewNode findDocumentViewNode(QDocumentView view) {
        if(view == null) return null;

        // The lookup is by full name, which finds the right node only because ensureUniqueName
        // keeps full names unique.
        return (QViewNode) root.getDescendantNamed(view.getFullName());
    }


	/**
	 * Removes the node from its parent in the Model Browser tree.
	 *
	 * @param node The node the model browser tree.
	 */
	public void removeDocumentNode(QModelDocumentNode node)
	{
	    node.getParent().removeChild(node);
	}

	/**
	 * Renames the node, if needed, so that no other node in the tree has the same full name.
	 */
	protected void ensureUniqueName(final QModelDocumentNode documentNode)
	{
		CurrentSession.performInsecurely(new VoidOperation()
			{
                public void execute()
				{
			    	// This runs from the root listener before the child is added, and it repeats
			    	// until no other node has the same full name.
			    	QModelDocumentNode root = getRoot();
	
			    	// Check if a node with the same fullname exists, ignore in case where old and new names are the same
			    	QModelDocumentNode node = root.getDescendantNamed(documentNode.getFullName());
	
			    	while(node != null && node != documentNode)
			    	{
			    	    // If the name ends with a number, increment that number instead of appending one.
			
			    	    String name = documentNode.getName();
			
			    	    // Check if the field ends with a pattern of the form (.*)([0-9]+)
			    	    Pattern p = Pattern.compile("(.*?)([0-9]+)");
			    	    // The first group is lazy and matches() must cover the whole name, so the
			    	    // second group takes the full run of trailing digits. "Sheet12" gives
			    	    // "Sheet" and 12, so "Sheet13" is tried next.
			    	    Matcher m = p.matcher(name);
			
			    	    // otherwise numbering starts with 1
			    	    int ct = 0;
			
			    	    if(m.matches()) {
			    		// A name without trailing digits gets a space, so "Sheet" becomes "Sheet
			    		// 1", then "Sheet 2", and so on until canSetName accepts one.
			    		name = m.group(1);
			    		// A trailing digit run too large for an int throws NumberFormatException
			    		// here.
			    		ct = Integer.parseInt(m.group(2));
			    	    }
			    	    else
			    	    {
			    		// otherwise, append a space
			    		name = name + " ";
			    	    }
			
			                    while(!documentNode.canSetName(name + (++ct)));
			                    documentNode.setName(name + ct);
			                    node = root.getDescendantNamed(documentNode.getFullName());
			    	}
				}
			});
	}

    /**
     * Finds the path from root to the given node.
     *
     * @param node The node to find.
     * @return an array of nodes from the root down to the node, or null if the node is not in the tree.
     */
    public QModelDocumentNode[] findPathToRoot(QModelDocumentNode node)
    {
        List<QModelDocumentNode> nodes = new ArrayList<QModelDocumentNode>();
        // The root itself gives a one-element path. Any other node gives [root, ..., parent,
        // node], or null if it is not in the tree.
        if(node == root) {
            return new QModelDocumentNode[] {root};
        } else if(findPathToRoot(root, node, nodes)) {
            return nodes.toArray(new QModelDocumentNode[nodes.size()]);
        } else {
            return null;
        }

    }

    /**
     * @see #findPathToRoot(QModelDocumentNode)
     */
    protected boolean findPathToRoot(QModelDocumentNode current, QModelDocumentNode node, List<QModelDocumentNode> nodes) {
        // test current level
        int index = current.getIndexOfChild(node);
        // Parents are added at the front while the recursion unwinds, so the array reads from the
        // root down.
        if(index > -1) {
            nodes.add(current.getChildAt(index));
            nodes.add(0, current);
            return true;
        } else {
            // then kids
            for(QModelDocumentNode treeNode : current.getChildren()) {
                // Only nodes that allow children are searched. The first match in depth-first
                // order wins.
                if(treeNode.allowsChildren()) {
                   if(findPathToRoot(treeNode, node, nodes)) {
                       nodes.add(0, current);
                       return true;
                   }
                }
            }

            // if no hit at this level return false
            return false;
        }
    }


	public List<QDocumentView> writeBrowserNodesToStream(List<QModelDocumentNode> nodes, OutputStream stream) {
		return new ModelBrowserNodeWriter().writeNodes(nodes, new OutputStreamWriter(stream));
	}
	
	public void readBrowserNodesFromStream(QFolderNode folder, InputStream inputStream) {
		pasteContext = new HashMap<QDocumentView, Object>();
		try {
			List<QModelDocumentNode> children = readNodes(new InputStreamReader(inputStream));
            // Nodes read from a stream are appended at the end of the folder and treated as coming
            // from another model, so pasted views keep their names.
            insertIntoFolder(folder, folder.getChildCount(), children, false);
		} finally {
			pasteContext = null;
		}

	}

	protected List<QModelDocumentNode> readNodes(Reader reader) {
		try {
			XMLInternalContext context = new XMLInternalContext();
			// Clipboard XML is read as version 5000, with this document as the paste destination.
			context.push(XMLContext.getTagVersionKey(), 5000);
			context.push("com.sytalin.core.clipboard.PasteDestination", this);

			XMLFileReader xmlReader = new XMLFileReader();
			xmlReader.setXMLContext(context);

			return
					(List<QModelDocumentNode>) xmlReader.read(ModelBrowserNodeWriter.cBrowserClipboardTag.getDataReader(), reader);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public boolean canRemoveNodes(List<QModelDocumentNode> selectedNodes) {
		if (selectedNodes != null && selectedNodes.size() > 0) {
		    
		    final int tableCount = getModel().getMatrices(false).size();
		    List<QDocumentView> modelingMatrices = gatherModelingMatrices(selectedNodes);
		    
			// If the selection holds every table, removal is refused, so the model always keeps at
			// least one table. For example, with 3 tables and 3 modeling matrices selected
			// (counted inside folders as well), this returns false.
			if (modelingMatrices.size() >= tableCount) {
				// will remove all tables - disallow
				return false;
			} else {
				for (QModelDocumentNode node : selectedNodes) {
					if (node instanceof QFolderNode) {
						if (!canDeleteFolder((QFolderNode) node)) {
							return false;
						}
					}
				}
				return true;
			}
		}
		return false;
	}

    private boolean canDeleteFolder(QFolderNode folder)
    {
		for (QModelDocumentNode node : folder.getChildren()) {
			if (node instanceof QFolderNode)
			{
				if (!canDeleteFolder((QFolderNode) node)) {
					return false;
				}
			} else if (node instanceof QViewNode) {
				QDocumentView view = ((QViewNode) node).getViewModel();
				if (!canRemoveDocumentView(view)) {
					return false;
				}
			}
		}
	    // A folder can be deleted only if every view inside it, at any depth, can be removed and
	    // the folder's parent allows changes to its children.
	    return QModelDocumentNode.cCanModifyChildren.checkPermission(folder.getParent(), null);
	}

	public void removeNodes(List<? extends QModelDocumentNode> selectedNodes) {

		ReturnState.State ok = ReturnState.State.Yes;
		List<QDocumentView> mm = gatherModelingMatrices(selectedNodes);

		// The user is asked only when modeling matrices are selected. confirmDeleteMatrix answers
		// Yes without asking if no other view uses them.
		if (mm.size() > 0) {
			ok = confirmDeleteMatrix(mm);
		}

		if (ok == ReturnState.State.Yes) {
			// The selection is copied, so removing nodes from the tree does not disturb this loop.
			LinkedList<QModelDocumentNode> list = new LinkedList<QModelDocumentNode>(selectedNodes);
			while (list.size() > 0) {
				QModelDocumentNode node = list.removeFirst();
				if (node instanceof QFolderNode) {
					deleteFolder((QFolderNode)node);
				} else if (node instanceof QViewNode) {
					// removal goes through the view's own document so it can clean up
					QDocumentView view = ((QViewNode) node).getViewModel();
					if (view.getModelDocument() != null) {
						view.getModelDocument().removeDocumentView(view);
					}
				}
			}
		}
	}

	/**
	 * Will only delete folders if all of the views inside can be deleted -- at any level
	 * @param folder the folder - it should be allowed to delete this and everything in it
	 */
    private boolean deleteFolder(QFolderNode folder)
    {
    	boolean delete = true;
		// The children are copied first because each removal changes the folder's child list.
		LinkedList<? extends QModelDocumentNode> list = new LinkedList<QModelDocumentNode>(folder.getChildren());
		while (list.size() > 0) {
			QModelDocumentNode node = list.removeFirst();
			if (node instanceof QFolderNode) {
				delete &= deleteFolder((QFolderNode)node);
			} else if (node instanceof QViewNode) {
				// removal goes through the view's own document so it can clean up
				QDocumentView view = ((QViewNode) node).getViewModel();
				if (view.getModelDocument() != null) {
					delete &= view.getModelDocument().removeDocumentView(view);
				}
			}
		}

		// The folder itself is removed only if every removal inside it reported success.
		if (delete) {
		    folder.getParent().removeChild(folder);
		}

		return delete;
    }

    protected List<QDocumentView> gatherModelingMatrices(List<? extends QModelDocumentNode> selectedNodes) {
		List<QDocumentView> list = new ArrayList<QDocumentView>();
		for (Iterator<? extends QModelDocumentNode> iter = selectedNodes.iterator(); iter.hasNext(); ) {
			QModelDocumentNode node = iter.next();
			if (node instanceof QViewNode) {
				if (isModelingMatrix(((QViewNode) node).getViewModel())) {
					list.add(((QViewNode) node).getViewModel());
				}
			} else if (node instanceof QFolderNode) {
				gatherModelingMatrices((QFolderNode) node, list);
			}
		}

		return list;
	}

	private void gatherModelingMatrices(QFolderNode folder, List<QDocumentView> list) {
			for (Iterator<? extends QModelDocumentNode> iter = folder.getChildren().iterator(); iter.hasNext(); ) {
				QModelDocumentNode node = iter.next();
				if (node instanceof QViewNode) {
					if (isModelingMatrix(((QViewNode) node).getViewModel())) {
						list.add(((QViewNode) node).getViewModel());
					}
				} else if (node instanceof QFolderNode) {
					gatherModelingMatrices((QFolderNode) node, list);
				}
			}
	}

    public ApplicationClipboardOwner getBrowserClipboardWriter(List<QModelDocumentNode> documentNodes)
    {
        return new ModelBrowserClipboardWriter(this, documentNodes);
    }

    private boolean canPasteBrowserNodes()
    {
	   	ApplicationClipboard appClipboard = ApplicationClipboard.instance();

	   	if (appClipboard.isTypeAvailable(cClipboardBrowserNodes)) {
	   		ModelBrowserClipboardWriter writer = ApplicationClipboard.instance().get(cClipboardBrowserNodes);

	   		// Nodes copied from another document can be pasted only if the writer allows pasting
	   		// into a foreign model.
	   		if ((writer.getSourceModelDocument() != this) && !writer.canPasteToForeignModel()) {
	   		    return false;
	   		}
	   		return true;
	   	}

	   	return false;
    }


    public boolean canPaste(QModelDocumentNode targetNode)
    {
    	QFolderNode folder;

	   	if (targetNode instanceof QFolderNode) {
	   		folder = (QFolderNode) targetNode;
	   	} else if (targetNode == null) {
	   		return false;
    	} else {
    		// For a target that is not a folder, permission is checked on its parent folder.
    		folder = (QFolderNode) targetNode.getParent();
    	}

        if (canPasteBrowserNodes()
                && QModelDocument.cCanPasteBrowserNodes.checkPermission(this, folder))
    	{
    		return true;
    	} else {
    		return false;
    	}
    }

	/**
	 * Insert the clipboard contents into the Model Browser view of the document.
	 * Any view nodes inserted must be added to the document, choosing modeling matrices
	 * from the views being copied.
	 *
	 * if targetNode is a QFolderNode, pasted items will go into it;
	 * if not is positioned following that node.
	 */
    public void paste(QModelDocumentNode targetNode)
    {
		paste(targetNode, true);
    }

    public void paste(QModelDocumentNode targetNode, boolean link)
    {
	   	ApplicationClipboard appClipboard = ApplicationClipboard.instance();

	   	if (canPasteBrowserNodes()) {
	   		ModelBrowserClipboardWriter writer = appClipboard.get(cClipboardBrowserNodes);

	   		QFolderNode root = writer.getClipboardNodes(this, link);

	   		// where in the tree are we going?
		   	QFolderNode insertionPoint;
		   	int insertionIndex;

		   	// Pasting onto a folder inserts at its start. Pasting onto any other node inserts
		   	// right after it in its parent.
		   	if (targetNode instanceof QFolderNode) {
		   		insertionPoint = (QFolderNode) targetNode;
		   		insertionIndex = 0;
		   	}
		   	else {
		   		// if not target is after
		   		insertionPoint = (QFolderNode) targetNode.getParent();
		   		insertionIndex = insertionPoint.getIndexOfChild(targetNode) + 1;
		   	}

		   	doPaste(insertionPoint, insertionIndex, new ArrayList<QModelDocumentNode>(root.getChildren()), writer.getSourceModelDocument() == this);
	   	}
    }

    protected void doPaste(final QFolderNode insertionPoint, final int insertionIndex,
                    final List<QModelDocumentNode> nodes, final boolean sameModel)
    {
    	// Permission is checked before the paste context exists. The context is cleared in finally
    	// whether the paste succeeds or fails.
    	QModelDocument.cCanPasteBrowserNodes.assertPermission(this, insertionPoint);
		try {
			pasteContext = new HashMap<QDocumentView, Object>();

		   	CurrentSession.performInsecurely(
		   	                new VoidOperation()
		   	                {
                        public void execute()
		   	        		{
		   	        			insertIntoFolder(insertionPoint, insertionIndex, nodes, sameModel);
		   	        		}
		   		});
   		} catch (Exception e) {
   			// Every exception from the insert is rethrown wrapped in a RuntimeException.
   			throw new RuntimeException(e);
   		} finally {
   			pasteContext = null;
   		}

    }

    public boolean pasteFromDrop(QModelDocumentNode parent, int index, TreeNodeTransferData data) {
    	List<QModelDocumentNode> nodes = new ArrayList<QModelDocumentNode>();
    	nodes.add(data.getSourceNode());
     	ClipboardModelBrowserSelection cbData = new ClipboardModelBrowserSelection(data.getSourceDocument(), nodes);

     	// A dropped node is pasted as a link whenever the selection allows linking here. If
     	// nothing can be pasted, the drop is cancelled.
     	QFolderNode folder = cbData.getClipboardNodes(this, cbData.canPasteLink(this));

    	if (folder.getChildCount() > 0) {
    		doPaste((QFolderNode) parent, index, new ArrayList<QModelDocumentNode>(folder.getChildren()), data.getSourceDocument() == this);
    		return true;
    	} else
    		throw new OperationCanceledException(Messages.getString("ModelDocument_PasteCanceledMsg"));
    }


    /**
     * Attaches the pasted nodes to the tree. The view nodes are gathered first and their target positions
     * recorded in the paste context; then the folders are inserted, and the views are added to the document,
     * modeling matrices before all other views.
     */
    private void insertIntoFolder(QFolderNode insertionPoint, int insertionIndex, List<? extends QModelDocumentNode> nodes, boolean sameModel)  {
    	// first gather
    	List<QDocumentView> viewNodes = new ArrayList<QDocumentView>();
        // The gather step records each view's target slot in the paste context and detaches view
        // nodes from the pasted tree, so only folders are left in the list. The views get new
        // nodes when addDocumentView uses the recorded slots.
        gatherViewNodes(nodes, viewNodes, insertionPoint, insertionIndex);
        // then insert the folders
        for (QModelDocumentNode node : nodes) {
        	if (node instanceof QFolderNode) {
        		// Folders take consecutive slots from the insertion index, matching the indices
        		// already recorded for views at the same level.
        		insertionPoint.addChild(node, insertionIndex++);
        	}
        }

        // next pass, modeling matrices
        for (QDocumentView view : viewNodes) {
        	wireModelDocumentView(view, true, sameModel);
        }
        // last pass
        for (QDocumentView view : viewNodes) {
        	wireModelDocumentView(view, false, sameModel);
        }

    }

    private void gatherViewNodes(List<? extends QModelDocumentNode> nodes, List<QDocumentView> viewNodes, QFolderNode folder, int index) {
    	for (Iterator<? extends QModelDocumentNode> iter = nodes.iterator(); iter.hasNext(); ) {
    		QModelDocumentNode node = iter.next();
    		if (node instanceof QFolderNode) {
    			QFolderNode childFolder = (QFolderNode)node;
				// Views in a nested folder are numbered from 0 inside that folder. A copy of the
				// child list is iterated, so removing a view node does not break this loop. At the
				// top level a folder still uses up a slot. For example, [FolderA, View1] pasted at
				// index 3 records View1 at index 4.
				gatherViewNodes(CollectionUtilities.createArrayList(childFolder.getChildren()), viewNodes, childFolder, 0);
				index++;
			} else if (node instanceof QViewNode) {
				QDocumentView view = ((QViewNode) node).getViewModel();
				viewNodes.add(view);
				// store the model document parent as we have the information now
				pasteContext.put(view, new MapEntry(folder, index++, node));
				// the view gets a new node when it is added to the document
                if (node.getParent() != null)
                {
                    node.getParent().removeChild(node);
                }
				// This removes the view from the caller's list. At the top level that list is the
				// node list passed to insertIntoFolder, so the later folder loop sees only
				// folders.
				iter.remove();
			}
    	}
    }

	/**
     * When the node is added to the tree we must ensure that modeling matrices insert themselves before any other views that use them
     */
    private void wireModelDocumentView(QDocumentView view, boolean modelingMatricesOnly, boolean sameModel) {
    	if (isModelingMatrix(view) && modelingMatricesOnly) {
   			addDocumentView(view);
   		} else if (!isModelingMatrix(view) && !modelingMatricesOnly) {
   			// The copy name is worked out before the view is added, against the views already
   			// present.
   			String name = getNextValidNameForViewCopy(view);
			addDocumentView(view);
			
			// The copy name is applied only when pasting within the same model. Views from another
			// model keep their names.
			if (sameModel) {
				view.setName(name);
			}
   		}
    }

    public static QInternalModelDocument getModelDocument(QModel model)
    {
        return (QInternalModelDocument)model.get(cModelDocumentProperty);
    }

    public static final ApplicationClipboard.Type<ModelBrowserClipboardWriter> cClipboardBrowserNodes = ApplicationClipboard.Type.create("modelBrowserNodes");/* ni18n */

    private static final XAnonymousProperty<ModelDocument> cModelDocumentProperty = XAnonymousProperty.cFactory.get("ModelDocument", null, ModelDocument.class, false, false);
    protected QInternalModel model;
    private String password = "";
    private static final Logger sLogger = Logger.getLogger("com.sytalin.core.view.general.ModelDocument");
	protected ExportProperties exportProperties;
	public static int sNewModelDocumentCount = 0;

    public static final String cViewer = Messages.getString("ModelDocument_ViewerRole");/* ni18n */
    public static final String cUser = Messages.getString("ModelDocument_UserRole");/* ni18n */
    public static final String cModeler = Messages.getString("ModelDocument_ModelerRole");/* ni18n */


    /**
     * The system property is read once, when the class loads.
     */
    private static final boolean sShowHiddenViews = AccessController.doPrivileged(Priv.getBooleanSystemProperty("com.sytalin.core.view.general.ModelDocument.ShowHiddenViews")); //$NON-NLS-1$

    protected ChangeList<SubxHeaderFooter> headers;
	protected ChangeList<SubxHeaderFooter> footers;

	protected XRole modelerRole, viewerRole, userRole;
	private transient XRole defaultRole;
	protected ChangeList<XRole> roles;

    public static Rectangle cDefaultBounds = new Rectangle(50, 50, 872, 600 + 12);
    protected QModelDocument.Advisor advisor = new QModelDocument.AdvisorAdapter();

    // set from the file; when null the default locale is used
    protected Locale defaultLocale = null;
    private QFolderNode root;
	private boolean showHiddenNodes = false;
	private boolean ignoreAllFilters = false;
	private transient QProblemManager problemManager;

	/**
     * This listener is responsible for ensuring unique naming of the nodes added to the ModelDocument tree.
     */
    private QModelDocumentNode.Listener rootListener = new QModelDocumentNode.ListenerAdapter()
    {
        public void childWillAdd(QModelDocumentNode sender, QModelDocumentNode newParent, QModelDocumentNode newChild, int index)
        {

            // Renaming happens before the child is inserted, so the tree never holds two nodes
            // with the same full name.
            ensureUniqueName(newChild);

        }
    };
}
