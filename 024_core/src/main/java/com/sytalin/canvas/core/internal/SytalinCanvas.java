/*
 * Ties a drawing canvas to a shared category slicer, a format source and an Environment, so that
 * matrix views placed on the canvas page through one common set of category selections. The
 * slicer's associated matrix is the canvas matrix, and the environment takes that matrix's
 * environment as its parent. Canvas listeners wire the page axis of each added projection to the
 * shared slicer, name new matrix views, and unwire projections on removal. Slicer listeners flush
 * the page variables. createListeners must run before setCanvas and setSlicer, since both setters
 * register those listeners, and the XML read and write hooks push and pop a "currentMatrix" entry
 * in matched pairs.
 */
package com.sytalin.canvas.core.internal;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.canvas.core.iapi.QCanvasEnvironment;
import com.sytalin.canvas.core.iapi.QInternalCanvas;
import com.sytalin.canvas.core.iapi.QInternalMatrixCanvasObject;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.iapi.view.IHasMatrix;
import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.core.iapi.view.QInternalFormatSource;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategorySlicer;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QMultipleMatrixCategorySlicer;
import com.sytalin.core.iapi.view.spreadsheet.QSingleMatrixCategorySlicer;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.QValueListFactory;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.sytalin.engine.api.constraint.QNoConstraint;
import com.sytalin.engine.iapi.Environment;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.XGroup;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLWriteNotify;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.audit.AuditRecordBus;
import com.dornelix.general.core.iapi.audit.SilentRecord;
import com.dornelix.general.core.iapi.audit.XAuditRecord;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.property.XBinding;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SytalinCanvas extends AbstractNotifier implements QInternalCanvas,
   IXMLReadNotify, IXMLWriteNotify, QEnvironment.Owner, IHasMatrix {

  /**
   * Set by cast in the constructor and replaced by setModel, which also moves the slicer's matrix
   * into the new model.
   */
  QInternalModel model;
  /**
   * When false, the canvas listener neither wires nor renames added objects and does not unwire
   * removed ones.
   */
  protected boolean slicerEnabled = true;
  /**
   * Shared with the slicer through setFormatSource; replacing it (XML read, clone) must be
   * followed by handing the new one to the slicer.
   */
  protected QInternalFormatSource formats =
      QInternalFormatSource.cFactory.create();
  XInternalCanvas canvas;
  QInternalCategorySlicer slicer;
  /**
   * Built with this canvas as owner; its parent is the slicer matrix's environment, set in
   * setSlicer or clone.
   */
  protected Environment environment;
  XInternalCanvas.Listener canvasListener;
  private QCategorySlicer.Listener slicerListener;

  /**
   * Anonymous listeners capture the enclosing instance, so clone calls this again to get listeners
   * that act on the clone instead of the original.
   */
  protected void createListeners() {
    // Every category insertion, removal or slice change flushes both page variables, so the next
    // lookup recomputes them from the current selection.
    slicerListener = new QCategorySlicer.ListenerAdapter() {
      public void didRemoveCategory(
          QHasCategories sender, QCategory category, int index) {
        flushPageVariables();
      }

      public void willAddCategory(
          QHasCategories sender, QCategory category, int index) {
        flushPageVariables();
      }

      public void didAddCategory(QHasCategories axis, QCategory category,
          int offset) {
        flushPageVariables();
      }

      public void willRemoveCategory(QHasCategories axis, QCategory category,
          int offset) {
        flushPageVariables();
      }

      public void slicerSliceChanged(QCategorySlicer sender,
          QCategory category, QItem item) {
        flushPageVariables();
      }

      private void flushPageVariables() {
        updatePageEnvironmentVariables();
      }

    };

    canvasListener = new XInternalCanvas.ListenerAdapter() {
      // True between a will- and did- group or ungroup event; add and remove events arriving in
      // that window are ignored entirely.
      transient boolean grouping = false;

      @Override
      public void didGroup(XCanvas sender, XGroup group) {
        grouping = false;
      }

      @Override
      public void didUngroup(XCanvas sender, List<? extends XCanvasObject> objects) {
        grouping = false;
      }

      @Override
      public void willGroup(XCanvas sender, List<? extends XCanvasObject> objectsToGroup) {
        grouping = true;
      }

      @Override
      public void willUngroup(XCanvas sender, XGroup group) {
        grouping = true;
      }

      // Wires the incoming object's projections first, then gives every matrix view inside it
      // whose name is null or rejected by the canvas a generated name from its own prefix.
      public void canvasObjectWillAdd(XCanvas sender, XCanvasObject object) {
        if (grouping || !slicerEnabled)
          return;
        wireProjectionsToCategorySlicer(object);

        for (QMatrixCanvasObject matrixObject : object.findCanvasObjects(QMatrixCanvasObject.class)) {
          if (matrixObject.getName() == null ||
            !canvas.isLegalObjectName(matrixObject, matrixObject.getName())) {
            matrixObject.setName(getNextMatrixViewName(matrixObject
                .getNamePrefix()));
          }
        }
      }

      // Only projections inside the removed object are considered; sharing is checked in
      // unwireProjectionsFromCategorySlicer.
      public void canvasObjectDidRemove(XCanvas sender, XCanvasObject object) {
        if (grouping || !slicerEnabled)
          return;
        unwireProjectionsFromCategorySlicer(object);
      }

    };

  }

  public SytalinCanvas() {
    this(null);
  }

  public SytalinCanvas(QModel model) {
    this(model, true);
  }

  /**
   * Listeners are created first because setCanvas and setSlicer in the operation below register
   * them.
   */
  public SytalinCanvas(QModel model, final boolean useSlicer) {
    slicerEnabled = useSlicer;
    createListeners();
    this.model = (QInternalModel) model;

    // The setup runs with a SilentRecord nested on the audit bus, and the finally block unnests it
    // even if creation fails.
    CurrentSession.performInsecurelyOutsideTransaction(new VoidOperation() {
      @Override
      public void execute() {
        XAuditRecord record = new SilentRecord();
        AuditRecordBus.instance().nest(record);

        try {
          // Must precede setSlicer, whose setter reads environment to set its parent.
          environment = new Environment(SytalinCanvas.this);
          /*
           * the slicer starts out bound to a dummy matrix
           */
          setCanvas(XInternalCanvas.cFactory.create());
          setSlicer(QMultipleMatrixCategorySlicer.cFactory.create(QInternalMatrix.cFactory.createDummyMatrix()));
          // Shares this canvas's formats with the new slicer; setSlicer does not do this itself.
          getSlicer().setFormatSource(formats);
        } finally {
          AuditRecordBus.instance().unnest(record);
        }
      }
    });
  }

  public QCanvasEnvironment getCanvasEnvironment() {
    return (QCanvasEnvironment) getXCanvas().getCanvasEnvironment();
  }

  /**
   * Activates the canvas, then the slicer, and only then tells lifecycle listeners; deactivate
   * keeps the same order.
   */
  public void activate() {
    getXCanvas().activate();
    slicer.activate();
    for (ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class)) {
      listener.objectDidActivate(this);
    }
  }

  public void deactivate() {
    getXCanvas().deactivate();
    slicer.deactivate();
    for (ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class)) {
      listener.objectDidDeactivate(this);
    }
  }

  public boolean isSlicerEnabled() {
    return slicerEnabled;
  }

  /**
   * Passes the whole canvas as the object, so findCanvasObjects covers every projection owner on
   * it at once.
   */
  public void setSlicerEnabled(boolean enabled) {
    slicerEnabled = enabled;
    if (slicerEnabled) {
      wireProjectionsToCategorySlicer(getXCanvas());
    } else {
      unwireProjectionsFromCategorySlicer(getXCanvas());
    }
  }

  public boolean isAlive() {
    if (getXCanvas() != null && getXCanvas().isActive())
      return true;
    return false;
  }

  public XInternalCanvas getXCanvas() {
    return canvas;
  }

  /**
   * The ValueChange setter moves canvasListener from the old canvas to the new one; null is
   * accepted on either side.
   */
  public void setCanvas(XInternalCanvas newCanvas) {
    new ValueChange<XCanvas>(canvas, newCanvas) {
      @Override
      protected void set(XCanvas value) {
        if (canvas != null)
          canvas.removeListener(canvasListener);
        canvas = (XInternalCanvas) value;
        if (canvas != null)
          canvas.addListener(canvasListener);
      }
    }.post();
  }

  /**
   * Removes the slicer matrix from the old model only if that model is still alive, swaps the
   * model, then adds the matrix to the new one unless getMatrices(true) already lists it; the
   * audit record is unnested in finally.
   */
  public void setModel(QInternalModel newModel) {
    XAuditRecord record = new SilentRecord();
    AuditRecordBus.instance().nest(record);
    try {
      if (model != null && model.isAlive()) {
        model.removeMatrix(slicer.getAssociatedMatrix());
      }
      new ValueChange<QModel>(model, newModel) {
        protected void set(QModel value) {
          model = (QInternalModel) value;
        }
      }.post();

      if (model != null && !model.getMatrices(true).contains(slicer.getAssociatedMatrix())) {
        CurrentSession.performInsecurely(new VoidOperation() {
          @Override
          public void execute() {
            model.addMatrix(slicer.getAssociatedMatrix());
          }
        });
      }
    } finally {
      AuditRecordBus.instance().unnest(record);
    }
  }

  /**
   * The old slicer loses the listener and the environment's parent is cleared; the new one gets
   * the listener and, if no parent is set, its matrix's environment becomes the parent, via
   * getMatrix, which already reads the new slicer.
   */
  protected void setSlicer(QCategorySlicer newSlicer) {
    new ValueChange<QCategorySlicer>(slicer, newSlicer) {
      protected void set(QCategorySlicer value) {
        if (slicer != null) {
          slicer.removeListener(slicerListener);
          environment.setParent(null);
        }
        slicer = (QInternalCategorySlicer) value;
        if (slicer != null) {
          slicer.addListener(slicerListener);
          if (environment.getParent() == null) {
            environment.setParent(getMatrix().getEnvironment());
          }
        }
      }
    }.post();
  }

  public QInternalCategorySlicer getSlicer() {
    return slicer;
  }

  public Environment getEnvironment() {
    return environment;
  }

  /**
   * The two names here are the only ones getEnvironmentVariable answers.
   */
  protected void updatePageEnvironmentVariables() {
    environment.flush("PageCategoryItem");
    environment.flush("PageItem");
  }

  public QValueList getEnvironmentVariable(String variable) {
    // Interning lets the == tests below match the string literals; variable must not be null, and
    // unknown names give null.
    variable = variable.intern();
    if (variable == "PageCategoryItem") {
      return QValueListFactory.cInstance.createSingletonValueList(QInternalValueFactory.cInstance.createStringValue(getCurrentPageString(true)));
    } else if (variable == "PageItem") {
      return QValueListFactory.cInstance.createSingletonValueList(QInternalValueFactory.cInstance.createStringValue(getCurrentPageString(false)));
    }
    return null;
  }

  /**
   * Joins one entry per slicer category with newlines; with categories Region and Period whose
   * selected items have minimal names East and Q1, true gives "Region:East\nPeriod:Q1" and false
   * gives "East\nQ1".
   */
  protected String getCurrentPageString(boolean includeCategories) {
    StringBuffer items = new StringBuffer();
    for (QCategory category : getSlicer().getCategories()) {
      // Assumes every category has a selected item; a null item would fail at getMinimalName.
      QItem item = getSlicer().getSelectedItem(category);
      if (items.length() > 0) {
        items.append("\n");
      }
      if (includeCategories) {
        items.append(category.getName());
        items.append(":");
      }
      items.append(item.getMinimalName(getSlicer().getAssociatedMatrix(), true));
    }
    return items.toString();
  }

  /**
   * The first test is on null; each rejected name proposes "prefix n" with n counting from 1, so
   * with prefix "Matrix" and "Matrix 1" taken the result is "Matrix 2".
   */
  protected String getNextMatrixViewName(String prefix) {
    int proposedIndex = 1;
    String proposed = null;

    while (!canvas.isLegalObjectName(null, proposed))
      proposed = prefix + ' ' + (proposedIndex++);

    return proposed;
  }

  /**
   * Union of this object's own interfaces and those the wrapped canvas reports.
   */
  public Set<Class<?>> getAllInterfaces() {
    Set<Class<?>> set =
        AdaptableUtilities.defaultGetAllInterfaces(this);
    set.addAll(canvas.getAllInterfaces());
    return set;
  }

  /**
   * The wrapped canvas is asked first; this object's own interfaces are only a fallback when it
   * returns null.
   */
  public <T> T getInterface(Class<T> clazz) {
    T object = canvas.getInterface(clazz);
    if (object == null)
      object = AdaptableUtilities.defaultGetInterface(this, clazz);
    return object;
  }

  /**
   * Tag identities are compared with == in getXMLTagValue and setXMLTagValue, so these static
   * instances are the only ones recognised.
   */
  private static final XMLTag cCanvasTag =
      XMLObjectTag.createGlobalObjectTag("canvas",
          XInternalCanvas.cFactory);
  private static final XMLTag cSlicerTag =
      XMLObjectTag.createGlobalObjectTag("slicer",
          QInternalCategorySlicer.cFactoryRegistry);
  private static final XMLTag sFormatsTag =
      XMLObjectTag.createObjectTag("formats",
          (IFactory) QInternalFormatSource.cFactory);

  /**
   * Returned in the order canvas, slicer, formats.
   */
  public List<XMLTag> getXMLTags() {
    List<XMLTag> tags = CollectionUtilities.createArrayList();
    tags.add(cCanvasTag);
    tags.add(cSlicerTag);
    tags.add(sFormatsTag);
    return tags;
  }

  public Object getXMLTagValue(XMLTag tag) {
    if (tag == cCanvasTag)
      return canvas;
    else if (tag == cSlicerTag) {
      return slicer;
    } else if (tag == sFormatsTag) {
      return formats;
    } else
      throw new InvalidTagException(this, tag);
  }

  public void setXMLTagValue(XMLTag tag, Object value) {
    if (tag == cCanvasTag)
      setCanvas((XInternalCanvas) value);
    else if (tag == cSlicerTag) {
      // After a slicer is read, the "currentMatrix" entry pushed by willReadXML is swapped for the
      // slicer's matrix.
      setSlicer((QCategorySlicer) value);
      XMLContext.getCurrentContext().pop("currentMatrix");
      XMLContext.getCurrentContext().push("currentMatrix",
          getSlicer().getAssociatedMatrix());
    } else if (tag == sFormatsTag) {
      formats = (QInternalFormatSource) value;
      // The slicer must already be set here, as the formats are handed straight to getSlicer().
      getSlicer().setFormatSource(formats);
    } else
      throw new InvalidTagException(this, tag);
  }

  /**
   * Pops the "currentMatrix" pushed in willReadXML, then converts legacy combo box values found in
   * the XML context.
   */
  public void didReadXML() {
    XMLContext.getCurrentContext().pop("currentMatrix");

    @SuppressWarnings("unchecked")
    Map<ComboBoxCanvasObject, List<QValue>> legacyMap =
      ObjectUtilities.cast(XMLContext.getCurrentContext().
              pop("ComboBoxCanvasObjectLegacyValues"));
    if (legacyMap != null) {
      for (Map.Entry<ComboBoxCanvasObject, List<QValue>> entry : legacyMap.entrySet()) {
        XBinding<?, ?, ?, ?> binding = entry.getKey().getBinding();
        // An unbound combo box gets a null source and no constraint change.
        if (binding == null) {
          entry.getKey().setSource(null);
          continue;
        }
        QNodeCoordinate target = ObjectUtilities.cast(binding.getSource());
        XCoordinate coord = target.getCoordinate(null);
        QInputCellConstraintList constraintList =
          target.getMatrix().getCellValueConstraint(coord);
        // Only cells whose constraint list contains a QNoConstraint get a list constraint built
        // from the legacy values, over a one-cell range at coord; an existing constraint is left
        // as it is.
        if (QInputCellConstraintList.Util.getConstraint(constraintList,
                QNoConstraint.class) != null) {
          target.getMatrix().setCellValueConstraint(
                  QInputCellConstraintList.cFactory.create(QListConstraint.cFactory.create(entry.getValue())),
                  XRange.cFactory.createImmutable(coord, coord));
        }
        // The source is set to the bound cell whether or not a constraint was added.
        entry.getKey().setSource(target);
      }
    }
  }

  /**
   * Must pair with the pop in didReadXML.
   */
  public void willReadXML() {
    /*
     * so we can pick up the current matrix from the slicer
     */
    XMLContext.getCurrentContext().push("currentMatrix", null);
  }

  /**
   * Pairs with the push in willWriteXML.
   */
  public void didWriteXML() {
    XMLContext.getCurrentContext().pop("currentMatrix");
  }

  /**
   * The slicer's matrix stays current until didWriteXML pops it.
   */
  public void willWriteXML() {
    /*
     * make the slicer's matrix the current matrix while writing
     */
    XMLContext.getCurrentContext().push("currentMatrix",
        getSlicer().getAssociatedMatrix());
  }

  public List<? extends XCanvasObject> getCanvasObjects() {
    return canvas.getCanvasObjects();
  }

  public List<QInternalMatrixCanvasObject> getMatrixViewObjects() {
    return canvas.findCanvasObjects(QInternalMatrixCanvasObject.class);
  }

  public QInternalModel getModel() {
    return model;
  }

  /**
   * super.clone copies fields shallowly, so canvas, formats, slicer, environment and listeners are
   * rebuilt here, while model and slicerEnabled stay as copied.
   */
  @Override
  public SytalinCanvas clone() {
    SytalinCanvas clone = (SytalinCanvas) super.clone();

    clone.createListeners();
    clone.canvas = this.canvas.clone();
    clone.formats = this.formats.clone();
    // The clone starts on its own dummy-matrix slicer, as the constructor does, with the
    // environment parented to that matrix.
    clone.slicer = QMultipleMatrixCategorySlicer.cFactory.create(QInternalMatrix.cFactory.createDummyMatrix());
    clone.environment = new Environment(clone);
    clone.environment.setParent(clone.slicer.getAssociatedMatrix().getEnvironment());
    clone.slicer.setFormatSource(clone.formats);

    // rebind any projections to the new slicer
    for (IHasProjection owner : clone.canvas.findCanvasObjects(IHasProjection.class)) {
      QInternalProjection projection = owner.getProjection();
      if (projection.getPageAxis().getCategorySlicer() != clone.slicer)
        projection.getPageAxis().setCategorySlicer(clone.slicer);
    }

    // Selection is copied only after rebinding, and listeners are attached last, so these steps
    // raise no callbacks on the clone.
    clone.slicer.setSelectedItems(this.slicer.getSelectedItems());
    clone.canvas.addListener(clone.canvasListener);
    clone.slicer.addListener(clone.slicerListener);

    return clone;
  }

  public QInternalMatrix getMatrix() {
    return slicer.getAssociatedMatrix();
  }

  public String getName() {
    return canvas.getName();
  }

  /**
   * Points the page axis of every projection inside object at this canvas's slicer, skipping those
   * already bound to it.
   */
  private void wireProjectionsToCategorySlicer(XCanvasObject object) {
    for (IHasProjection owner : object.findCanvasObjects(IHasProjection.class)) {
      QInternalProjection projection = owner.getProjection();
      if (projection.getPageAxis().getCategorySlicer() != slicer) {
        projection.getPageAxis().setCategorySlicer(slicer);
      }
    }
  }

  private void unwireProjectionsFromCategorySlicer(XCanvasObject object) {
    /*
     * The basic exercise here is that we want to unhook the page axis if we
     * are the only one using that projection.
     */
    for (IHasProjection owner : object.findCanvasObjects(IHasProjection.class)) {
      QInternalProjection projection = owner.getProjection();
      if (projection != null) {
        boolean last = true;
        // A projection shared by another owner on the same canvas keeps the shared slicer.
        for (IHasProjection otherOwner : object.getCanvas().findCanvasObjects(IHasProjection.class)) {
          if (otherOwner.getProjection() == projection && otherOwner != owner) {
            last = false;
            break;
          }
        }
        // Only an axis still bound to this slicer is detached; it gets a new single-matrix slicer
        // for the projection's matrix, synced to the projection.
        if (last && projection.getPageAxis().getCategorySlicer() == slicer) {
          projection.getPageAxis().setCategorySlicer(QSingleMatrixCategorySlicer.cFactory.create(projection.getMatrix()));
          ((QSingleMatrixCategorySlicer) projection.getPageAxis().getCategorySlicer()).syncWithProjection(projection);
        }
      }
    }
  }

  /**
   * A matrix is refused if any of its categories shares a name with a different category object on
   * the canvas matrix; the same object under that name is allowed, and a matrix with no categories
   * is accepted.
   */
  public boolean canAddMatrixToCanvas(QMatrix matrix) {
    for (QCategory c : matrix.getCategories()) {
      QInternalCategory existing = getMatrix().getCategoryNamed(c.getName());
      if (existing != null && existing != c) {
        return false;
      }
    }
    return true;
  }





}
