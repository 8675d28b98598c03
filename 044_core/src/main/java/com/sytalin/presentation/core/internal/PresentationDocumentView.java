/*
 * Presents a canvas of objects as a document view of a model document, keeping the view wired to
 * whatever the canvas holds. Projections found on canvas objects are owned by this view and share
 * one listener, so filter, collapse and expand events become collapsed-state notifications, while
 * added or removed formatable and sliced children are reported to this view's listeners. Setting a
 * model document activates the canvas and splices this view's environment between the canvas
 * environment and its former parent, and clearing the document undoes that. XML stores the canvas,
 * the matrix snap glues and the page format; once a whole document has been read, the canvas's
 * background images are registered with the document's image manager.
 */
package com.sytalin.presentation.core.internal;

import com.sytalin.canvas.core.api.QCanvas;
import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.canvas.core.iapi.MatrixSnapGlue;
import com.sytalin.canvas.core.iapi.QInternalCanvas;
import com.sytalin.canvas.core.iapi.QInternalMatrixCanvasObject;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.IProjectionOwner;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.api.grid.QHasCategorySlicer;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.general.IHasCollapsedNotification;
import com.sytalin.core.iapi.print.PrintComponentChoice;
import com.sytalin.core.iapi.print.QPageFormat;
import com.sytalin.core.iapi.view.AbstractModelDocumentView;
import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.core.iapi.view.QInternalDocumentView;
import com.sytalin.core.iapi.view.QInternalFormatSource;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategorySlicer;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.presentation.core.api.PresentationGrants;
import com.sytalin.presentation.core.iapi.QInternalPresentationView;
import com.dornelix.canvas.core.api.IInteractionCanvasObject;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.api.value.XImageManager;
import com.dornelix.general.core.api.xml.IXMLCompletionListener;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.value.XInternalImageManager;
import com.dornelix.general.core.iapi.xml.XMLObjectCollectionTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.swing.SwingUtilities;

public class PresentationDocumentView extends AbstractModelDocumentView
                implements QInternalPresentationView, IProjectionOwner,
                IHasCollapsedNotification, IXMLCompletionListener
{
    /**
     * Replaced by setSytalinCanvas. While a canvas is installed, its environment's parent is this
     * view's environment, whose own parent is the canvas environment's former parent.
     */
    protected QInternalCanvas canvas = QInternalCanvas.cFactory.create();
    /**
     * Null until getPageFormat creates one on demand or XML or setPageFormat supplies one.
     */
    protected QPageFormat pageFormat;

    /**
     * Rebuilt for each clone so the callbacks act on the clone rather than on the view it was
     * copied from.
     */
    XInternalCanvas.Listener canvasListener = createCanvasListener();
    /**
     * One shared instance is added to every owned projection, and that same instance must be
     * passed to removeListener when a projection is released.
     */
    private QProjection.Listener projectionListener = createProjectionListener();

    private QProjection.Listener createProjectionListener()
    {
	// Each event only triggers notifyCollapsedChanged; neither the sender nor the axis is
	// inspected, and listeners recompute state through hasHiddenItems.
	return new QProjection.ListenerAdapter()
	{
	    public void filterResultsChanged(QProjection sender)
	    {
		notifyCollapsedChanged();
	    }

	    public void filterSetChanged(QProjection sender)
	    {
		notifyCollapsedChanged();
	    }

	    public void rangesDidCollapse(QProjection sender, QCategoryAxis axis)
	    {
		notifyCollapsedChanged();
	    }

	    public void rangesDidExpand(QProjection sender, QCategoryAxis axis)
	    {
		notifyCollapsedChanged();
	    }
	};
    }

    protected XInternalCanvas.Listener createCanvasListener()
    {
	return new XInternalCanvas.ListenerAdapter()
	{
	    // Runs before the object enters the canvas, so every projection reported inside it already
	    // has this view as owner and listener by the time the add is announced.
	    public void canvasObjectWillAdd(XCanvas sender, XCanvasObject object)
	    {
		for (IHasProjection projectionGuy : object.findCanvasObjects(IHasProjection.class))
		{
		    projectionGuy.getProjection().setOwner(PresentationDocumentView.this);
		    projectionGuy.getProjection().addListener(projectionListener);
		}
	    }

	    public void canvasObjectDidAdd(XCanvas sender, XCanvasObject object)
	    {
		// One childAdded call goes to each listener for each formatable found within the added
		// object, with this view given as the parent.
		for (IFormatable obj : object.findCanvasObjects(IFormatable.class))
		{
		    for (IFormatable.Listener listener : getListenerArray(IFormatable.Listener.class))
			listener.childAdded(PresentationDocumentView.this, obj);
		}
		for (QHasCategorySlicer sliced : object.findCanvasObjects(QHasCategorySlicer.class))
		{
		    for (QHasCategorySlicer.Listener listener : getListenerArray(QHasCategorySlicer.Listener.class))
			listener.childAdded(PresentationDocumentView.this, sliced);
		}
		// Collapsed listeners are told only when the added object carries at least one projection,
		// since other objects cannot change hidden items.
		if (object.findCanvasObjects(IHasProjection.class).size() > 0)
		{
		    notifyCollapsedChanged();
		}
		// The grant check is queued on the Swing event thread, and the model is looked up when the
		// check runs, so a view that has no document by then passes a null model.
		SwingUtilities.invokeLater(new Runnable()
		{
		    public void run()
		    {
			QModelDocument doc = getModelDocument();
			QModel model = doc == null ? null : doc.getModel();
			for (IInteractionCanvasObject obj : object.findCanvasObjects(IInteractionCanvasObject.class))
			{
			    CurrentSession.ensureGranted(PresentationGrants.cPresentationInteraction, model, obj);
			}
		    }
		});
	    }

	    // Mirrors canvasObjectWillAdd. Projections are released before removal, and a null
	    // projection is skipped.
	    public void canvasObjectWillRemove(XCanvas sender, XCanvasObject object)
	    {
		for (IHasProjection projectionGuy : object.findCanvasObjects(IHasProjection.class))
		{
		    if (projectionGuy.getProjection() != null)
		    {
			projectionGuy.getProjection().setOwner(null);
			projectionGuy.getProjection().removeListener(projectionListener);
		    }
		}
	    }

	    // Mirrors canvasObjectDidAdd, announcing childRemoved for each formatable and sliced child
	    // and a collapsed change if a projection left.
	    public void canvasObjectDidRemove(XCanvas sender, XCanvasObject object)
	    {
		for (IFormatable obj : object.findCanvasObjects(IFormatable.class))
		{   
		    for (IFormatable.Listener listener : getListenerArray(IFormatable.Listener.class))
			listener.childRemoved(PresentationDocumentView.this, obj);
		}
		for (QHasCategorySlicer sliced : object.findCanvasObjects(QHasCategorySlicer.class))
		{
		    for (QHasCategorySlicer.Listener listener : getListenerArray(QHasCategorySlicer.Listener.class))
			listener.childRemoved(PresentationDocumentView.this, sliced);
		}
		if (object.findCanvasObjects(IHasProjection.class).size() > 0)
		{
		    notifyCollapsedChanged();
		}
	    }
	};
    }

    /**
     * Registers on the default canvas and makes this view's environment the canvas environment's
     * parent, so a new view starts in the wired state that setSytalinCanvas later undoes.
     */
    public PresentationDocumentView()
    {
	canvas.getXCanvas().addListener(canvasListener);
	canvas.getEnvironment().setParent(environment);
    }
    
    public void setModelDocument(final QModelDocument newDocument)
    {
	// A default name is taken only once, when the view has none yet and a real document arrives.
	// It is pushed onto the canvas because getShortName reads the canvas name.
	if (viewName == null && newDocument != null)
	{
	    viewName = ((QInternalModelDocument) newDocument).getNextDefaultNameFor(this);
	    canvas.getXCanvas().setName(viewName);
	}

	// The change is posted with old and new values, and set calls _setModelDocument. The code
	// below tests the document field, not newDocument, so it acts on whatever value the posted
	// change left there.
	new ValueChange<QModelDocument>(document, newDocument)
	{
	    @Override
	    protected void set(QModelDocument value)
	    {
		_setModelDocument(value);
	    }
	}.post();

	if (document != null)
	{
	    canvas.setModel(document.getModel());
	    canvas.activate();
	    
	    // Splices only when not already spliced. Example: the canvas environment has parent P, so
	    // this view's environment takes P as its parent and the canvas environment takes this
	    // view's environment. Without the test, a second call would make the view's environment
	    // its own parent.
	    if (canvas.getEnvironment().getParent() != environment)
	    {
		environment.setParent(canvas.getEnvironment().getParent());
		canvas.getEnvironment().setParent(environment);
	    }
	    
	    ((QInternalFormatSource) canvas.getSlicer().getFormatSource()).setPermissionContext(this);
	    
	    // A new canvas environment bound to this view is installed on each call that has a
	    // document.
	    canvas.getXCanvas().setCanvasEnvironment(new PresentationCanvasEnvironment(this));
	}
	else
	{
	    // The canvas is deactivated before its model is cleared. The splice is then undone: the
	    // canvas environment goes back to the view environment's parent, and the view environment
	    // is left with no parent.
	    canvas.deactivate();
	    canvas.setModel(null);

	    canvas.getEnvironment().setParent(environment.getParent());
	    environment.setParent(null);
	}
    }
    
    /**
     * This method really means setup. It's used for initialization as well.
     */
    protected void setSytalinCanvas(QCanvas newCanvas)
    {
	if (canvas != null)
	{
	    // Every detach step runs against the old canvas before the field is reassigned, because
	    // each one reads canvas.
	    canvas.getXCanvas().removeListener(canvasListener);
	    
	    canvas.getEnvironment().setParent(environment.getParent());
	    environment.setParent(null);

	    for (IHasProjection hasProjection : canvas.getXCanvas().findCanvasObjects(IHasProjection.class))
	    {
		hasProjection.getProjection().setOwner(null);
		hasProjection.getProjection().removeListener(projectionListener);
	    }
	}

	// A null argument is accepted and leaves the view with no canvas. Clone clears the field this
	// way before installing the cloned canvas.
	canvas = (QInternalCanvas) newCanvas;

	if (canvas != null)
	{
	    // Same splice as in setModelDocument, applied to the incoming canvas.
	    if (canvas.getEnvironment().getParent() != environment)
	    {
		environment.setParent(canvas.getEnvironment().getParent());
		canvas.getEnvironment().setParent(environment);
	    }

	    canvas.getXCanvas().addListener(canvasListener);

	    // Projections on the new canvas are adopted. Any object that reports a null projection is
	    // removed from the canvas instead.
	    for (IHasProjection hasProjection : canvas.getXCanvas().findCanvasObjects(IHasProjection.class))
	    {
		if (hasProjection.getProjection() != null)
		{
		    hasProjection.getProjection().setOwner(this);
		    hasProjection.getProjection().addListener(projectionListener);
		}
		else
		{
		    canvas.getXCanvas().removeCanvasObject((XCanvasObject) hasProjection);
		}
	    }
	}
    }
    
    public QInternalCanvas getSytalinCanvas()
    {
	return canvas;
    }
    
    public String getDescription()
    {
	return Messages.getString("PresentationDocumentView_Name"); //$NON-NLS-1$
    }
    public String getNamePrefix()
    {
	return Messages.getString("PresentationDocumentView_NamePrefix"); //$NON-NLS-1$
    }

    private static final XMLTag cCanvasTag
	    = XMLObjectTag.createObjectTag(
			"canvas", //$NON-NLS-1$
			QCanvas.cFactory);

    private static final XMLTag cMatrixGlueSetTag
	    = XMLObjectCollectionTag.createGlobalObjectTag(
			"matrixGlueSet", //$NON-NLS-1$
			MatrixSnapGlue.class);

    private static final XMLTag cPageFormatTag = XMLObjectTag
		    .createObjectTag(
			    "page-format",  //$NON-NLS-1$
			    QPageFormat.cFactory);

    @Override
    public List<XMLTag> getXMLTags()
    {
	// Appended to the parent's tags, so a saved view carries the inherited data plus the canvas,
	// the glue set and the page format.
	List<XMLTag> tags = super.getXMLTags();
	tags.add(cCanvasTag);
	tags.add(cMatrixGlueSetTag);
	tags.add(cPageFormatTag);
	return tags;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag)
    {
	if (tag == cCanvasTag)
	{
	    return canvas;
	}
	else if (tag == cMatrixGlueSetTag)
	{
	    // Each matrix view object can hold two snap glues, fetched with true and with false.
	    // Collecting them in a set stores a glue returned for two objects, or for both calls, only
	    // once.
	    Set<MatrixSnapGlue> set = CollectionUtilities.createHashSet();
	    
	    for (QMatrixCanvasObject obj : getMatrixViewObjects())
	    {
		QInternalMatrixCanvasObject object = (QInternalMatrixCanvasObject) obj;
		if (object.getMatrixSnapGlue(true) != null)
		{
		    set.add(object.getMatrixSnapGlue(true));
		}
		
		if (object.getMatrixSnapGlue(false) != null)
		{
		    set.add(object.getMatrixSnapGlue(false));
		}
	    }
	    
	    return set;
	}
	else if (tag == cPageFormatTag)
	{
	    return pageFormat;
	}
	else
	{
	    return super.getXMLTagValue(tag);
	}
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value)
    {
	if (tag == cCanvasTag)
	{
	    setSytalinCanvas((QCanvas) value);
	}
	else if (tag == cMatrixGlueSetTag)
	{
	    // Copied into a HashSet, which drops duplicates. Each glue is then attached to whatever
	    // canvas is current when this tag is applied.
	    Set<MatrixSnapGlue> set = new HashSet<MatrixSnapGlue>((Collection<MatrixSnapGlue>) value);
	    
	    for (MatrixSnapGlue glue : set)
	    {
		glue.listenToCanvas(canvas.getXCanvas());
	    }
	}
	else if (tag == cPageFormatTag)
	{
	    // setup binds the read format to this view. A null value stays null until getPageFormat
	    // creates one.
	    pageFormat = (QPageFormat) value;
	    if (pageFormat != null)
			pageFormat.setup(this);
	}
	else
	{
	    super.setXMLTagValue(tag, value);
	}
    }

    public List<QInternalMatrixCanvasObject> getMatrixViewObjects()
    {
	return canvas.getMatrixViewObjects();
    }

    public PrintComponentChoice[] getPrintComponentChoices()
    {
	return new PrintComponentChoice[] { new PrintComponentChoice(Messages.getString("PresentationDocumentView0"), true) }; //$NON-NLS-1$
    }

    public void setPrintComponentChoices(PrintComponentChoice[] choices)
    {
	// A choice is matched by its localized label against the single choice that
	// getPrintComponentChoices offers. getPageFormat may create a format first so the flag has
	// somewhere to go.
	for (PrintComponentChoice choice : choices)
	{
	    if (choice.getLabel().equals(Messages.getString("PresentationDocumentView0"))) //$NON-NLS-1$
	    {
		getPageFormat().setPrintComponent(choice.isSelected());
	    }
	}
    }

    public QPageFormat getPageFormat()
    {
	if (pageFormat == null)
	{
	    pageFormat = QPageFormat.cFactory.create(this);
	}
	return pageFormat;
    }

    public void setPageFormat(QPageFormat newPageFormat)
    {
	// The new format is bound to this view before the change is posted. Listeners then receive
	// whatever the field holds after the post.
	newPageFormat.setup(this);
	
	new ValueChange<QPageFormat>(pageFormat, newPageFormat)
	{
	    protected void set(QPageFormat value)
	    {
		pageFormat = value;
	    };
	}.post();

	for (QInternalPresentationView.Listener listener : getListenerArray(QInternalPresentationView.Listener.class))
	    listener.presentationPageFormatChanged(this, pageFormat);
    }

    public QInternalCategorySlicer getCategorySlicer()
    {
	return canvas.getSlicer();
    }

    public QInternalMatrix getMatrix()
    {
	return canvas.getSlicer().getAssociatedMatrix();
    }

    public boolean canCopyToForeignModel(XMLContext copyContext)
    {
	// Reads the set of matrices the copy context recorded under that key. The result is true only
	// if every projected matrix is in it, so a canvas with no projections returns true.
	Set<QInternalMatrix> tables = (Set<QInternalMatrix>) ObjectUtilities.cast(copyContext.peek("CopiedMatrices")); //$NON-NLS-1$
	for (IHasProjection hasProjection : canvas.getXCanvas().findCanvasObjects(IHasProjection.class))
	{
	    if (!tables.contains(hasProjection.getProjection().getMatrix()))
	    {
		return false;
	    }
	}
	return true;
    }
    
    public QDocumentView prepareToPaste(XMLContext context, boolean local)
    {
	// A paste into another context always yields null. A local paste yields a clone only when
	// every projected matrix still has a model.
	if (local)
	{
	    // Only paste when every projected matrix still belongs to a model
	    for (IHasProjection hasProjection : canvas.getXCanvas().findCanvasObjects(IHasProjection.class))
	    {
		if (hasProjection.getProjection().getMatrix().getModel() == null)
		{
		    return null;
		}
	    }
	    return clone();
	}
	else
	{
	    return null;
	}
    }
    
    public PresentationDocumentView clone()
    {
	// begin and end bracket the whole copy, and finally ensures end runs even when a clone step
	// throws.
	XCloneContext.cInstance.begin();
	try
	{
	    PresentationDocumentView clone = (PresentationDocumentView) XCloneContext.cInstance.clone(this, (PresentationDocumentView) super.clone());
	    // Fresh listeners are created from the clone so its callbacks refer to the clone.
	    // setSytalinCanvas then registers them on the cloned canvas.
	    clone.canvasListener = clone.createCanvasListener();
	    clone.projectionListener = clone.createProjectionListener();
	    // super.clone() leaves the copy sharing the original canvas. Clearing it stops
	    // setSytalinCanvas from pulling the listener and environment link off the original's
	    // canvas.
	    clone.canvas = null;
	    clone.setSytalinCanvas((QCanvas) XCloneContext.cInstance.clone(canvas));
	    // The page format is cloned only when the original has one, and setup rebinds the copy to
	    // the cloned view.
	    if (pageFormat != null)
	    {
		clone.pageFormat = (QPageFormat) XCloneContext.cInstance.clone(this.pageFormat);
		clone.pageFormat.setup(clone);;
	    }
	    
	    return clone;
	}
	finally
	{
	    XCloneContext.cInstance.end();
	}
    }
    
    public PresentationDocumentView createCopy()
    {
	return (PresentationDocumentView) super.createCopy();
    }

    public QInternalDocumentView createNewView()
    {
	// Returns a fresh empty view registered with the document next to this one, or null when the
	// document refuses another view.
	if (getModelDocument().canAddDocumentView())
	{
	    PresentationDocumentView newView = new PresentationDocumentView();
	    getModelDocument().addDocumentView(this, newView);
	    return newView;
	}
	return null;
    }

    public List<IFormatable> getFormatableChildren()
    {
	return canvas.getXCanvas().findCanvasObjects(IFormatable.class);
    }

    public String getName()
    {
	// getName returns the full name, while setName and getShortName work on the canvas name.
	return getFullName();
    }

    public List<QHasCategorySlicer> getChildren()
    {
	return canvas.getXCanvas().findCanvasObjects(QHasCategorySlicer.class);
    }

    public <T extends ILifecycleObject & IXMLable & IHasName.Single> boolean implies(T other)
    {
	// Beyond the default formatable rule, this view implies any object placed on its own canvas
	// and its own canvas slicer, both compared by identity.
	if(IFormatable.Default.implies(this, other))
	{
	    return true;
	}
	if(other instanceof XCanvasObject)
	{
	    return ((XCanvasObject)other).getCanvas() == getSytalinCanvas().getXCanvas();
	}
	else if(other instanceof QCategorySlicer)
	{
	    return ((QCategorySlicer)other) == getSytalinCanvas().getSlicer();
	}
	return false;
    }

    public void setName(String value)
    {
	// The old name is captured before the canvas changes, so the notification carries both values.
	String oldValue = getName();
	canvas.getXCanvas().setName(value);
	notifyNameChanged(oldValue, value);
    }

    public void matrixRemoved(QMatrix matrix)
    {
	// Each matrix view object whose projection points at the given matrix, compared by identity,
	// is removed from its own parent rather than from the canvas directly.
	for (QInternalMatrixCanvasObject object : canvas.getMatrixViewObjects())
	{
	    if (object.getProjection().getMatrix() == matrix)
	    {
		object.getParent().removeCanvasObject(object);
	    }
	}
    }
    
    public boolean referencesMatrix(QMatrix matrix)
    {
	for (QInternalMatrixCanvasObject object : canvas.getMatrixViewObjects())
	{
	    if (object.getProjection().getMatrix() == matrix)
	    {
		return true;
	    }
	}
	
	return false;
    }

    public String getShortName()
    {
	return canvas.getXCanvas().getName();
    }

    public Class<?> getPrimaryType()
    {
	return QDocumentView.class;
    }


    public boolean isModelingMatrix()
    {
	return false;
    }

    @Override
    public void ensureGrants()
    {
	super.ensureGrants();
	// Adds the interaction grant for the view itself on top of the parent's checks. The document
	// must be present here, because its model is read without a null test.
	CurrentSession.ensureGranted(PresentationGrants.cPresentationInteraction,
		    getModelDocument().getModel(), this);
    }

    private void notifyCollapsedChanged()
    {
	// Only reports that the state may have changed; listeners query hasHiddenItems for the value.
	for (IHasCollapsedNotification.Listener listener : getListenerArray(IHasCollapsedNotification.Listener.class))
	    listener.collapsedStateChanged(this);
    }

    public boolean hasHiddenItems()
    {
	// Reports nothing hidden when there is no document or the document suppresses collapsed
	// notifications. Otherwise the first projection with collapsed items returns true.
	if(getModelDocument() == null || getModelDocument().isSuppressCollapsedNotification())
	    return false;
	
	for (IHasProjection hasProjection : canvas.getXCanvas().findCanvasObjects(IHasProjection.class))
	{
	    if (hasProjection.getProjection().hasCollapsedItems())
		return true;
	}
	return false;
    }
    
    public void didReadXML()
    {
        // Registers for completion so that image registration waits until the whole read finishes
        // and the root object is known.
        XMLContext.getCurrentContext().addCompletionListener(this);
    	
        super.didReadXML();
    }

    public void readDidComplete(Object rootObject)
    {
	// Only a read whose root is a model document gets image registration, because the image
	// manager is looked up per document.
	if (!(rootObject instanceof QModelDocument))
		return;

	QModelDocument modelDoc = (QModelDocument) rootObject;

	List<IHasBackgroundImage> bgImages = canvas.getXCanvas().findCanvasObjects(IHasBackgroundImage.class);

	for (IHasBackgroundImage bgImage : bgImages)
	{
		SubxImage image = null;
		try
	    {
		// A MultipleValueException leaves image null after the stack trace is printed, so that
		// object is skipped.
		image = bgImage.getBackgroundImage();
		} catch (MultipleValueException e)
		{
		    e.printStackTrace();
		}
		
		if (image != null)
		{
		    XInternalImageManager imageManager = (XInternalImageManager)XImageManager.cFactory.getInstance(modelDoc);
		    String source = image.getSource();
		    
		    // An image without a source is registered under a fresh name built from a random UUID
		    // with the stored flag true. Otherwise it keeps its own source and stored flag.
		    if (source == null)
		    {
				imageManager.addFromCanvas("qtx://InternalImage:" + UUID.randomUUID(), image, true);
		    }
		    else
		    {
				imageManager.addFromCanvas(source, image, image.getStored());
		    }
		}
	}
    }
    
	@Override
	public <T> T getInterface(Class<T> clazz)
	{
		T value = super.getInterface(clazz);

		// When the parent class cannot adapt to the requested type, the document's image manager
		// is tried instead.
		if (value == null)
		{
			value = AdaptableUtilities.getInterface(getImageManager(), clazz);
		}
		
		return value;
	}
	
	private XInternalImageManager getImageManager()
	{
		return (XInternalImageManager) XImageManager.cFactory.getInstance(getModelDocument());
	}
	
	@Override
	public Set<Class<?>> getAllInterfaces()
	{
		// The parent's interfaces and the image manager's are merged, matching the fallback in
		// getInterface.
		Set<Class<?>> set = super.getAllInterfaces();
		set.addAll(AdaptableUtilities.getAllInterfaces(getImageManager()));
		return set;
	}
}
