package com.sytalin.core.iapi;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.core.iapi.general.PerspectiveData;
import com.sytalin.core.iapi.view.browser.TreeNodeTransferData;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.document.core.iapi.IUserDelegate;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboardOwner;
import com.dornelix.general.core.iapi.wrap.ObjectBroker;

import java.util.Collections;
import java.util.List;

/**
 * The internal document contract. As a brokered type, the object broker can create and recognize
 * it through cFactory.
 */
public interface QInternalModelDocument extends QModelDocument, ObjectBroker.BrokeredType
{
    /**
     * Counts one use of a feature in this document's usage session, when usage reporting is on.
     *
     * @param key what was used
     * @param category the kind of use the count is kept under
     */
    void logUsage(String key, String category);
    
    /**
     * The suppress-collapsed flag exposed as a property. Its name is an identifier and is not
     * localized.
     */
    public static final XProperty<QInternalModelDocument, Boolean> suppressCollapsedNotification = 
        XProperty.cFactory.create(QInternalModelDocument.class, "suppressCollapsedNotification", Boolean.class);  //no need to localize this
        
    /**
     * Anonymous String property looked up by the key "QModelDocument.RoleDefaultPerspective". The
     * same key must be used wherever it is read or written.
     */
    XAnonymousProperty<String> cRoleDefaultPerspectiveName =
        XAnonymousProperty.cFactory.get("QModelDocument.RoleDefaultPerspective", String.class);
    /**
     * Permission that gates moving nodes in the document browser.
     */
    public static XPermission<QModelDocument, Void> cCanMoveBrowserNodes =
        XPermission.cFactory.create(QModelDocument.class, Void.class, "CanMoveBrowserNodes"); //no need to localize this
    
    int cDocumentVersion = 5000;
    /**
     * Created when the interface is initialized, so all callers share this one factory instance.
     */
    InternalFactory cFactory = new ModelDocumentFactory();
    
    void syncToModel();

    /**
     * The perspectives saved in this document, read-only; empty when there are none.
     */
    default List<PerspectiveData> getPerspectives()
    {
        List<PerspectiveData> list = get(PerspectiveData.cPerspectivesProperty);
        return list == null ? Collections.<PerspectiveData>emptyList() : Collections.unmodifiableList(list);
    }
    
    /**
     * Check this before calling doInsertTable. The can/do and can/assert pairs in this interface
     * follow the same order.
     */
    boolean canInsertTable();    
    QModelingMatrixView doInsertTable(QModelDocumentNode parentNode, int modelIndex);
    
    QInternalModel getModel();
    
    /**
     * Returns the concrete ModelStatistics class rather than QModelStatistics, so callers get its
     * setters.
     */
    ModelStatistics getModelStatistics();
    
    QHeaderFooterManager getHeaderFooterManager();

    boolean canPaste(QModelDocumentNode parent);
    
    void paste(QModelDocumentNode targetNode);

    void paste(QModelDocumentNode targetNode, boolean fromHierarchy);        
    boolean pasteFromDrop(QModelDocumentNode parent, int dropIndex, TreeNodeTransferData data);
    
    ApplicationClipboardOwner getBrowserClipboardWriter(List<QModelDocumentNode> nodes);
    
    QDocumentView getViewWithUUID(String uuid);

    IUserDelegate getDelegate();

    void setDelegate(IUserDelegate delegate);
    
    /**
     * Retrieves the list of views for the current document regardless of whether
     * the views are showing or not.  
     * 
     * @param sortedByName Whether to sort in ascending order by name or do a view order sort.  
     * If <code>true<code> then the views will be sorted by name, otherwise the views will be sorted by their view order.
     * 
     * @return List<QDocumentView> of the views.  Will never be <code>null</code>, but can be empty.
     * 
     */
    List<QDocumentView> getViews(boolean sortedByName);
    
    /**
     * Pairs with assertCanImportData, which raises a permission exception instead of returning
     * false.
     */
    boolean canImportData();
    
    /**
     * Retrieves the views tied to the passed modeling matrix view or null
     * if view not tied to a modeling matrix
     * 
     * @param view A view tied to a modeling matrix
     * @param sortByNameAndType Sort the returned views by name and type
     * @return The sorted list of views or null if the passed view is not tied to a
     * modeling matrix
     */
    List<QProjectedView> getViewsForModelingMatrix(QDocumentView view, boolean sortByNameAndType);        
    
    /**
     * @param name A view name to compare against.
     * @param ignoreCase If <code>true</code>, then run a case insensitive comparison of the given name to each
     * of the existing view names.
     * @return Will return the view with the given name, otherwise <code>null</code>.
     */
    QDocumentView getViewNamed(String name, boolean ignoreCase);

    QProjectedView getViewForProjection(QProjection projection, boolean recursive);
    
    /**
     * Export settings are read and replaced as a whole object through this getter and setter.
     */
    ExportProperties getExportProperties();    
    void setExportProperties(ExportProperties properties);    
    
    String getNextValidNameForViewCopy(QDocumentView sourceView);
    
    String getNextDefaultNameFor(QDocumentView view);
    
    /**
     * Retrieves (or creates) a new modeling matrix view for the given matrix.
     * 
     * @param matrix   The matrix to get (or create) a modeling matrix view on.  Must not be <code>null</code>.
     * @param show     Whether or not it should be shown.
     * @param selectIt Whether or not the matrix should be selected after being retrieved or created.
     * @return Will never be <code>null</code>.
     */
    QModelingMatrixView getModelingMatrixFor(QMatrix matrix, boolean show, boolean selectIt);
    
    /**
     * Pairs with assertCanExport, which raises instead of returning false.
     */
    boolean canExport();
            
    String getFilePath();
    
    /**
     * Raises the appropriate permission exception if the current view list does not allow for data to be imported.
     */
    void assertCanImportData();
    
    void assertCanExport();
    
    /**
     * Narrows the application to its internal interface.
     */
    QInternalModelDocumentApplication getApplication();
    
    /**
     * Get only those matrices that are accessible in the current role.  This will always return a value.
     * 
     * @return List of QMatrix objects that are accessible.  Will never be <code>null</code>, but can be empty.
     */
    List<QInternalMatrix> getAccessibleMatrices();
    
    void updateForRoleChange();

    /**
     * The role a window opens the document in, in place of the modeler (or viewer) role; null
     * when none was set. A model checked out from a publishing server opens in the role the
     * server gives the user.
     */
    XRole getDefaultRole();

    /**
     * @param role one of the document's roles, or null
     */
    void setDefaultRole(XRole role);
    
    /**
     * Suppress notifications regarding expanded/collapsed property changes in the document browser,
     * effectively freezing the document browser.  Must always be accompanied be a call to
     * isSuppressCollapsedNotification()
     * 
     * @param suppress Whether or not the suppress collapsed notification flag should be set
     */   
    void setSuppressCollapsedNotification(boolean suppress);
    
    /**
     * Check this before calling setSuppressCollapsedNotification.
     */
    boolean canSuppressCollapsedNotification();
    
    /**
     * Checks the suppress collapsed notification flag.
     * 
     * @return <code>true</code> if the flag is on, <code>false</code> otherwise.
     */
    boolean isSuppressCollapsedNotification();    
    
    /**
     * Both arguments are indexes into the role order.
     */
    void moveRole(int fromIndex, int toIndex);
        
    /**
     * The interface for the Model Document Factory.
     */
    interface InternalFactory extends IFactory<QInternalModelDocument>
    {
        /**
         * Creates a new QInternalModelDocument for the given model manager.
         * 
         * @param manager The model manager that is to be set in the instance upon creation
         * @return A new QInternalModelDocument
         */
        QInternalModelDocument create(QModelDocumentApplication manager);
        
        /**
         * Returns the QInternalModelDocument for the given QModel
         * 
         * @param model The model to delve into for the ModelDocument
         * @return The QInternalModelDocument, <code>null</code> if no ModelDocument is associated
         */
        QInternalModelDocument getModelDocument(QModel model);
    }
}
