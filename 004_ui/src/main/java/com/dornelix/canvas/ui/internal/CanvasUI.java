/*
 * Acts as the Swing-side peer of a canvas model. It keeps a weak map from each model object to its
 * UI object, with the canvas mapped to this instance, and builds, reuses or detaches those UI
 * objects as canvas listener events arrive. Add and remove events are posted as undoable Changes,
 * and repaint and resize work is posted as NotifyChange or InsignificantAfterChange, all of which
 * drive the shared CanvasComponent. It also holds the current selection and tells IHasSelection
 * listeners about it, and it paints the grid, the shadow pass, page breaks and alignment markers.
 * As an action context it answers interface lookups by asking the current tool, the selection, the
 * superclass and the component in turn.
 */
package com.dornelix.canvas.ui.internal;

import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.canvas.core.iapi.AlignmentMarker;
import com.dornelix.canvas.core.iapi.XCanvasObjectCollection;
import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.canvas.core.iapi.XInternalCanvasParent;
import com.dornelix.canvas.core.iapi.clipboard.ClipboardCanvas;
import com.dornelix.canvas.core.iapi.line.XInternalLine;
import com.dornelix.canvas.core.iapi.spline.LineSpline;
import com.dornelix.canvas.ui.api.IDragLayerPainter;
import com.dornelix.canvas.ui.api.XCanvasSelection;
import com.dornelix.canvas.ui.api.XComponentWrapperUI;
import com.dornelix.canvas.ui.iapi.AbstractCanvasParentUI;
import com.dornelix.canvas.ui.iapi.CanvasObjectUI;
import com.dornelix.canvas.ui.iapi.CanvasUIFactoryRegistry;
import com.dornelix.canvas.ui.iapi.XInternalCanvasSelection;
import com.dornelix.canvas.ui.iapi.XInternalCanvasUI;
import com.dornelix.canvas.ui.internal.tools.Images;
import com.dornelix.general.core.api.ICanShowPageBreaks;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.StubChange;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.iapi.IHasPageFormat;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.operation.NonTransactionalOperationContext;
import com.dornelix.general.core.iapi.print.QPageBreak;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.value.XInternalImageManager;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.selection.IHasSelection;
import com.dornelix.general.ui.api.selection.ISelection;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.role.ISessionProvider;
import com.dornelix.general.ui.iapi.selection.ContextSource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.swing.Icon;

public class CanvasUI extends AbstractCanvasParentUI implements XInternalCanvasUI, IDragLayerPainter,
      ContextSource, ISessionProvider {
   /**
    * Weak keys let an entry drop out once its model object is no longer held elsewhere. setModel
    * maps the canvas itself to this CanvasUI, so a top-level object's parent lookup resolves here,
    * and the print methods skip it.
    */
   private Map<XCanvasObject, CanvasObjectUI> uiMap = new WeakHashMap<XCanvasObject, CanvasObjectUI>();
   /**
    * Holds the last XInternalCanvasSelection that was set, while selection may be any ISelection.
    * When the two differ, isSelected reports false for every object.
    */
   protected XInternalCanvasSelection canvasSelection;
   protected ISelection selection;
   protected transient IndirectNotifier notifier = new IndirectNotifier();
   protected CanvasComponent canvasComponent;

   private transient IOperationContext operationContext = new NonTransactionalOperationContext();
   /**
    * Defaults to NullContext so that interface lookups and getSession never see a null context,
    * and setUIContext(null) falls back to it again.
    */
   private transient Context uiContext = new NullContext();
   private transient List<XAlignmentMarker> alignments = Collections.emptyList();
   /**
    * A null value means the canvas property decides. True or false overrides it, which
    * prepareToPrint uses to hide the overlays while printing.
    */
   private transient Boolean forceGridlines = null;
   private transient Boolean forcePageBreaks = null;

   /**
    *
    * NullContext - null UI Context
    *
    **/
   static class NullContext extends NonTransactionalOperationContext implements Context {
      public Set<Class<?>> getAllInterfaces() {
         return AdaptableUtilities.defaultGetAllInterfaces(this);
      }

      public <T> T getInterface(Class<T> clazz) {
         return AdaptableUtilities.defaultGetInterface(this, clazz);
      }

      @Override
      public XSession getSession() {
         // With no real UI context there is no owner to ask, so the thread's current session is
         // used.
         return CurrentSession.getThreadCurrentSession();
      }
   }

   /**
    * Visual properties only need a repaint. A zoom change also resizes with canShrink true, so the
    * component can get smaller when zooming out, and refreshes the action context.
    */
   private IPropertyObject.Mutable.Listener canvasPropertyListener = new IPropertyObject.Mutable.Listener() {
      public <T extends IPropertyObject.Mutable, V> void propertyDidChange(final T object, final XProperty<? super T, V> property, final V oldValue, final V newValue) {
         if (property == XInternalCanvas.zoom || property == XInternalCanvas.gridVisible ||
               property == ICanShowPageBreaks.showingPageBreaks || property == XInternalCanvas.gridSize ||
               property == XInternalCanvas.backgroundColor) {
            new NotifyChange() {
               @Override
               protected void change() {
                  repaint();
               }
            }.post();
         }
         if (property == XInternalCanvas.zoom) {
            new InsignificantAfterChange() {
               public void after() {
                  updateSize(true);
               }
            }.post();
            actionContextChanged();
         }
      }
   };

   /**
    * Any property change here only refreshes the action context, because repainting for visual
    * properties is done by canvasPropertyListener. setModel registers both listeners.
    */
   private XInternalCanvas.Listener canvasListener = new XInternalCanvas.ListenerAdapter() {
      public <T extends IPropertyObject.Mutable, V> void propertyDidChange(final T object, final XProperty<? super T, V> property, final V oldValue, final V newValue) {
         actionContextChanged();
      }

      // Posted as a Change so undo and redo add and remove the object UI in step with the model.
      // An undone add is a removal like any other: the tool stack is made consistent before the
      // UI goes away, and the selection is cleared, because the object may be part of it.
      public void canvasObjectDidAdd(XCanvas sender, final XCanvasObject object) {
         // Redo is run when the change is posted as well as on later redo, so the UI object is
         // built here for a live add too.
         new Change() {
            public void redo() {
               addUIComponent(object);
            }

            public void undo() {
               canvasComponent.ensureConsistentToolStack(object);
               removeUIComponent(object);
               clearSelection();
            }
         }.post();
      }

      // Unlike the undo path of an add, the selection clear here runs once at notification time
      // and is not part of the posted change. Redo removes the UI, and undo rebuilds it through
      // addUIComponent, which reuses the map entry.
      public void canvasObjectWillRemove(XCanvas sender, final XCanvasObject object) {
         new Change() {
            public void redo() {
               canvasComponent.ensureConsistentToolStack(object);
               removeUIComponent(object);
            }

            public void undo() {
               addUIComponent(object);
            }
         }.post();
         clearSelection();
      }

      // willMove repaints the old area and didMove the new one, so both the vacated and the
      // occupied regions are invalidated. After a move the size may only grow, because canShrink
      // is false.
      public void canvasObjectWillMove(XCanvas sender, XCanvasObject object) {
         repaint(object);
      }

      public void canvasObjectDidMove(XCanvas sender, XCanvasObject object) {
         repaint(object);
         new NotifyChange() {
            protected void change() {
               updateSize(false);
            }
         }.post();
      }

      public void canvasObjectPropertyChanged(XInternalCanvas sender, XCanvasObject object) {
         repaint(object);
         actionContextChanged();
      }

      // The bounds are read now, before the posted change runs. For willMove this captures the
      // pre-move area. Because create is false, an object without a UI is skipped rather than
      // built.
      private void repaint(XCanvasObject object) {
         CanvasObjectUI ui = getObjectUI(object, false);
         if (ui != null) {
            final SubxRectangle bounds = ui.getCanvasRepaintBounds();
            new NotifyChange() {
               public void change() {
                  CanvasUI.this.repaint(bounds);
               }
            }.post();
         }
      }

      // Restacks the object's component to its new layer index before repainting its area.
      public void canvasObjectLayered(XInternalCanvas sender, XCanvasObject object, int oldIndex, int newIndex) {
         objectMovedTo(object, newIndex);
         repaint(object);
      }

      public void canvasShadowChanged(XInternalCanvas canvas) {
         repaint();
         actionContextChanged();
      }

      public void canvasPageBreaksChanged(XInternalCanvas canvas) {
         repaint();
      }

      private void repaint() {
         new NotifyChange() {
            protected void change() {
               CanvasUI.this.repaint();
            }
         }.post();
      }
   };

   /**
    * Shadow offset in canvas units. The shadow pass is drawn shifted by this amount, so repaint
    * rectangles and the required size grow by it.
    */
   private static final int cShadowOffset = 8;

   /**
    * The field is assigned before setModel because setModel calls addUIComponent, which adds
    * components to canvasComponent and resizes it.
    */
   public CanvasUI(XInternalCanvas canvas, CanvasComponent canvasComponent) {
      this.canvasComponent = canvasComponent;
      canvasComponent.registerPainter(this);
      setModel(canvas);
   }

   public CanvasUI getCanvasUI() {
      return this;
   }

   @Override
   public XInternalCanvas getModel() {
      return (XInternalCanvas) super.getModel();
   }

   public XInternalCanvas getCanvas() {
      return getModel();
   }

   @Override
   public void setModel(XCanvasObject model) {
      // Detaches the previous canvas. Its listeners are removed, removeNotify is called on each
      // top-level object UI, and the canvas-to-this mapping is dropped.
      if (getCanvas() != null) {
         getCanvas().removeListener(canvasListener);
         getCanvas().removeListener(canvasPropertyListener);
         for (CanvasObjectUI ui : getCanvasUIObjects()) {
            if (ui != null) {
               ui.removeNotify();
            }
         }
         uiMap.remove(getCanvas());
      }
      super.setModel(model);
      // Attaching a canvas always starts a fresh CanvasUISelection, which replaces any selection
      // from the previous canvas, and then builds a UI for each top-level object. Nested objects
      // get theirs through parent resolution in addUIComponent.
      if (getCanvas() != null) {
         getCanvas().addListener(canvasListener);
         getCanvas().addListener(canvasPropertyListener);
         uiMap.put(getCanvas(), this);

         canvasSelection = new CanvasUISelection(this);
         setCurrentSelection(canvasSelection);

         for (XCanvasObject object : getCanvas().getCanvasObjects()) {
            addUIComponent(object);
         }
      }
   }

   public void repaint() {
      canvasComponent.repaint();
   }

   /**
    * Changes the passed rectangle in place. With a shadow it is widened by the offset, and it is
    * then scaled by the zoom into component pixels. For example, a 100x50 area with a shadow at
    * zoom 2 becomes 108x58 and then 216x116.
    */
   public void repaint(final SubxRectangle rect) {
      if (getCanvas() != null) {
         if (getCanvas().hasShadow()) {
            rect.width += cShadowOffset;
            rect.height += cShadowOffset;
         }
         rect.scale(getScale(), getScale());
         canvasComponent.repaint(rect.getBounds());
      }
   }

   public XInternalCanvasSelection getCanvasSelection() {
      return canvasSelection;
   }

   public CanvasObjectUI getObjectUI(XCanvasObject object) {
      return getObjectUI(object, true);
   }

   /**
    * A mapped UI whose model is null counts as missing, because removeUIComponent clears the model
    * but keeps the entry. With create it is revived through addUIComponent, and without create the
    * result is null.
    */
   public CanvasObjectUI getObjectUI(XCanvasObject object, boolean create) {
      CanvasObjectUI ui = uiMap.get(object);
      if (ui == null || ui.getModel() == null) {
         if (create) {
            ui = addUIComponent(object);
         }
         else {
            ui = null;
         }
      }
      return ui;
   }

   /**
    * Throws for a null object or one not on a canvas. An existing map entry is reused so that undo
    * and redo keep the same UI instance. The parent UI is resolved with create true, so ancestors
    * are built first, and a top-level object's parent is the canvas, which maps to this. The size
    * is only grown afterwards.
    */
   protected CanvasObjectUI addUIComponent(XCanvasObject object) {
      if (object != null && object.getCanvas() != null) {
         CanvasObjectUI ui = uiMap.get(object);
         if (ui == null) {
            ui = (CanvasObjectUI) CanvasUIFactoryRegistry.instance().createUI(object);
            uiMap.put(object, ui);
         }
         ui.setModel(object);
         AbstractCanvasParentUI parentUI = (AbstractCanvasParentUI) getObjectUI(object.getParent(), true);
         ui.setParent(parentUI);
         if (ui instanceof XComponentWrapperUI) {
            canvasComponent.addComponent(((XComponentWrapperUI) ui).getComponent());
         }
         ui.addNotify();
         updateSize(false);
         repaint();
         return ui;
      } else {
         throw new RuntimeException("Cannot display object " + object + " in canvas");
      }
   }

   /**
    * The map entry is kept so that a later redo or undo can reuse the UI. Setting its model to
    * null marks it as dead for getObjectUI. The whole component repaints even when no UI was
    * found.
    */
   protected void removeUIComponent(XCanvasObject object) {
      CanvasObjectUI comp = uiMap.get(object);
      if (comp != null) {
         comp.removeNotify();
         comp.setParent(null);
         comp.setModel(null);
         if (comp instanceof XComponentWrapperUI) {
            canvasComponent.removeComponent(((XComponentWrapperUI) comp).getComponent());
         }
      }
      repaint();
   }

   protected void objectMovedTo(XCanvasObject object, int movedTo) {
      canvasComponent.objectMovedTo(object, movedTo);
   }

   /**
    * Unions the repaint bounds of every selected object that has a UI, without creating missing
    * UIs. It does nothing when no selected object has one.
    */
   private void repaintSelection() {
      SubxRectangle bounds = null;
      for (XCanvasObject model : canvasSelection.getSelectedCanvasObjects()) {
         CanvasObjectUI ui = getObjectUI(model, false);
         if (ui != null) {
            if (bounds == null) {
               bounds = ui.getCanvasRepaintBounds();
            }
            else {
               bounds.add(ui.getCanvasRepaintBounds());
            }
         }
      }
      if (bounds != null) {
         repaint(bounds);
      }
   }

   public void setCanvasSelection(XCanvasSelection selection) {
      setCurrentSelection(selection);
   }

   /**
    * Passing the current instance skips all notification but still refreshes the action context.
    * Otherwise the order is: will-change with the old selection, repaint the old handles, swap,
    * repaint the new handles, did-change. A selection that is not an XInternalCanvasSelection
    * leaves canvasSelection unchanged.
    */
   public void setCurrentSelection(ISelection selection) {
      if (this.selection != selection) {
         IHasSelection.Listener[] willChangeListeners = notifier.getListenerArray(IHasSelection.Listener.class);
         for (IHasSelection.Listener listener : willChangeListeners) {
            listener.selectionWillChange(this, CanvasUI.this.selection);
         }

         repaintSelection();

         if (selection instanceof XInternalCanvasSelection) {
            canvasSelection = (XInternalCanvasSelection) selection;
         }
         this.selection = selection;

         repaintSelection();
         IHasSelection.Listener[] didChangeListeners = notifier.getListenerArray(IHasSelection.Listener.class);
         for (IHasSelection.Listener listener : didChangeListeners) {
            listener.selectionDidChange(this, CanvasUI.this.selection);
         }
      }
      actionContextChanged();
   }

   public ISelection getSelection() {
      return selection;
   }

   public void addObject(XCanvasObject object) {
      getCanvas().addCanvasObject(object);
   }

   public void clearSelection() {
      // Derives the empty selection from canvasSelection, not from the current selection, so this
      // works even while another kind of selection is active.
      setCanvasSelection(canvasSelection.createByClearing());
   }

   /**
    * Selects the children of the model that the current tool is scoped to. That is the level being
    * edited, not necessarily the top level of the canvas.
    */
   protected void selectAllObjects() {
      XInternalCanvasParent parent = (XInternalCanvasParent) getCanvasComponent().getCurrentTool().getParent().getModel();
      CanvasUISelection canvasUISelection =
            new CanvasUISelection(this, XCanvasObjectCollection.cFactory.create(parent, parent.getCanvasObjects()));
      setCanvasSelection(canvasUISelection);
   }

   /**
    * Always starts from canvasSelection. add wins over toggle: add only adds, toggle flips
    * membership, and neither flag means replace with just this object. For example, {A,B} with
    * select(A,false,false) becomes {A}, while {A} stays the same instance, so no listeners fire.
    */
   public void select(XCanvasObject object, boolean add, boolean toggle) {
      XCanvasSelection selection = canvasSelection;
      if (add) {
         if (!selection.isSelected(object)) {
            selection = selection.createViaAddSelected(object);
         }
      }
      else if (toggle) {
         if (!selection.isSelected(object)) {
            selection = selection.createViaAddSelected(object);
         }
         else if (selection.isSelected(object)) {
            selection = selection.createViaRemoveSelected(object);
         }
      }
      else {
         if (selection.getSelectedCanvasObjects().size() != 1 || !selection.isSelected(object)) {
            selection = new CanvasUISelection(this, XCanvasObjectCollection.cFactory
                  .create((XInternalCanvasParent) object.getParent(), Collections.singletonList(object)));
         }
      }
      setCanvasSelection(selection);
   }

   public boolean isSelected(XCanvasObject object) {
      if (getSelection() == canvasSelection && canvasSelection.isSelected(object)) {
         return true;
      }
      return false;
   }

   @Override
   public boolean canSelect() {
      return getCanvas().canLayout();
   }

   /**
    * Needs an IHasPageFormat from the UI context and otherwise returns null. The page size in
    * canvas units is the printable size divided by the format scale, so a printable width of 600
    * at scale 0.5 asks for breaks at 1200. A break matches within 2 units, with horizontal breaks
    * tested against x before vertical ones against y.
    */
   public QPageBreak getPageBreakAt(SubxPoint point) {
      IHasPageFormat source = uiContext.getInterface(IHasPageFormat.class);
      if (source != null) {
         List<QPageBreak> hList = getCanvas().getHorizontalPageBreaks(source.getPrintableWidth() / source.getScale());
         List<QPageBreak> vList = getCanvas().getVerticalPageBreaks(source.getPrintableHeight() / source.getScale());
         for (QPageBreak pBreak : hList) {
             if (Math.abs(point.getX() - pBreak.getLocation()) < 2) {
                 return pBreak;
             }
         }
         for (QPageBreak vBreak : vList) {
             if (Math.abs(point.getY() - vBreak.getLocation()) < 2) {
                 return vBreak;
             }
         }
      }
      return null;
   }

   public double getScale() {
      return getCanvas().getZoom();
   }

   public void setScale(double value) {
      getCanvas().setZoom(value);
   }

   /**
    * Lists UIs for top-level objects only, in canvas order. Because getObjectUI is called with
    * create true, any missing UI is built as a side effect.
    */
   public List<CanvasObjectUI> getCanvasUIObjects() {
      if (getCanvas() == null)
         return Collections.emptyList();
      ArrayList<CanvasObjectUI> list = new ArrayList<CanvasObjectUI>(getCanvas().getCanvasObjects().size());
      for (XCanvasObject object : getCanvas().getCanvasObjects()) {
         list.add(getObjectUI(object));
      }
      return list;
   }

   /**
    * The required size is the far edge of the object bounds measured from the origin, plus the
    * shadow offset. For example, bounds at (50,20) of 300x200 need 358x228. Unless canShrink is
    * set, the component is only resized when that exceeds its current size.
    */
   public void updateSize(boolean canShrink) {
      if (model != null) {
         Dimension size = canvasComponent.getSize();
         SubxRectangle rectangle = model.getObjectBounds();
         SubxDimension newSize = rectangle.getSize();
         newSize.width += rectangle.x + cShadowOffset;
         newSize.height += rectangle.y + cShadowOffset;
         if (canShrink || newSize.height > size.getHeight() || newSize.width > size.getWidth()) {
            canvasComponent.updateSize(newSize);
         }
      }
   }

   public SubxRectangle getSelectionBounds() {
      return canvasSelection.getSelectionBounds();
   }

   public CanvasComponent getCanvasComponent() {
      return canvasComponent;
   }

   /**
    * The shadow pass is drawn first, offset by cShadowOffset, and the normal pass is drawn over
    * it. The translation is undone between the two so the normal pass is not shifted.
    */
   public void paintSelection(Graphics2D g2) {
      if (isVisible()) {
         if (getCanvas().hasShadow()) {
            g2.translate(cShadowOffset, cShadowOffset);
            paintSelection(g2, true);
            g2.translate(-cShadowOffset, -cShadowOffset);
         }
         paintSelection(g2, false);
      }
   }

   /**
    * Grid lines go down first so objects draw over them. The shadow and normal passes follow, in
    * the same order as paintSelection.
    */
   public void paint(Graphics2D g2) {
      if (isVisible()) {
         if (forceGridlines == null ? getCanvas().isGridVisible() : forceGridlines) {
            drawGridLines(g2);
         }
         if (getCanvas().hasShadow()) {
            g2.translate(cShadowOffset, cShadowOffset);
            paint(g2, true);
            g2.translate(-cShadowOffset, -cShadowOffset);
         }
         paint(g2, false);
      }
   }

   /**
    * Only the visible area is covered. The start is snapped down to a grid multiple so lines stay
    * aligned while scrolling: with a grid of 10 and a visible minX of 37, lines start at 30. The
    * previous color is restored.
    */
   private void drawGridLines(Graphics2D g2) {
      Color c = g2.getColor();
      g2.setColor(new Color(230, 230, 230));
      double grid = getCanvas().getGridSize();

      SubxRectangle bounds = getCanvasComponent().getVisibleBounds();
      double x1 = grid * Math.floor(bounds.getMinX() / grid);
      double x2 = bounds.getMaxX();
      double y1 = grid * Math.floor(bounds.getMinY() / grid);
      double y2 = bounds.getMaxY();
      for (double x = x1; x < x2; x += grid) {
         g2.draw(new LineSpline(x, y1, x, y2));
      }
      for (double y = y1; y < y2; y += grid) {
         g2.draw(new LineSpline(x1, y, x2, y));
      }
      g2.setColor(c);
   }

   /**
    * Horizontal breaks are lines at an x location, and vertical breaks are lines at a y location.
    * Each line spans from 0 to the last break of the other kind, so both lists are expected to be
    * non-empty. Each break supplies its own stroke, and the stroke and color are restored
    * afterwards.
    */
   private void drawPageBreaks(Graphics2D g2) {
      Stroke s = g2.getStroke();
      Color c = g2.getColor();
      g2.setColor(QPageBreak.cPageBreakColor);
      IHasPageFormat source = uiContext.getInterface(IHasPageFormat.class);
      if (source != null) {
         double width  = source.getPrintableWidth();
         double height = source.getPrintableHeight();
         double scale  = source.getScale();

         List<QPageBreak> hBreaks = getCanvas().getHorizontalPageBreaks(width / scale);
         List<QPageBreak> vBreaks = getCanvas().getVerticalPageBreaks(height / scale);

         double xMax = hBreaks.get(hBreaks.size()-1).getLocation();
         double yMax = vBreaks.get(vBreaks.size()-1).getLocation();

         for (QPageBreak pBreak : hBreaks) {
            double x = pBreak.getLocation();
            g2.setStroke(pBreak.getStroke());
            g2.draw(new LineSpline(x, 0, x, yMax));
         }
         for (QPageBreak pBreak : vBreaks) {
            double y = pBreak.getLocation();
            g2.setStroke(pBreak.getStroke());
            g2.draw(new LineSpline(0, y, xMax, y));
         }
      }
      g2.setStroke(s);
      g2.setColor(c);
   }

   /**
    * Converts the caller's point in place from parent coordinates into canvas coordinates before
    * the superclass searches for an anchor.
    */
   public XLinePoint getAnchor(SubxPoint point, XInternalLine line) {
      if (getModel() != null) {
         getModel().getFromParentTransform().transform(point, point);
      }
      return super.getAnchor(point, line);
   }

   public boolean addListener(IListener listener) {
      return notifier.addListener(listener);
   }

   public boolean removeListener(IListener listener) {
      return notifier.removeListener(listener);
   }

   /**
    * A nesting counter. Each suppressContextChanged must be matched by one resumeContextChanged,
    * and one notification is sent when the count returns to zero.
    */
   private transient int suppressContextChanged = 0;

   public void suppressContextChanged() {
      suppressContextChanged++;
   }

   public void resumeContextChanged() {
      suppressContextChanged--;
      if (suppressContextChanged == 0)
         actionContextChanged();
   }

   /**
    * Listener notification is deferred to after the current change and is skipped if the canvas
    * has been removed by then. The parent context is told immediately.
    */
   public void actionContextChanged() {
      if (suppressContextChanged == 0) {
         new InsignificantAfterChange() {
            public void after() {
               if (getCanvas() != null) {
                  for (IActionContext.Listener listener : notifier.getListenerArray(IActionContext.Listener.class)) {
                     listener.contextChanged(CanvasUI.this);
                  }
               }
            }
         }.post();
         IActionContextParent actionContextParent = AdaptableUtilities
               .defaultGetInterface(uiContext, IActionContextParent.class);
         if (actionContextParent != null) {
            actionContextParent.childContextChanged(this);
         }
      }
   }

   /**
    * Operations and transactions run through operationContext. It is non-transactional until
    * setUIContext installs the UI context as the operation context.
    */
   public <T> T perform(String name, IOperation<T> operation) {
      return operationContext.perform(name, operation);
   }

   public ITransaction beginLongTransaction(String name) {
      return operationContext.beginLongTransaction(name);
   }

   public void setOperationContext(IOperationContext context) {
      this.operationContext = context;
   }

   /**
    * Only an operation context that is also an IActionContext can report itself disabled.
    * Otherwise the context is treated as enabled.
    */
   public boolean isContextDisabled() {
      return (operationContext instanceof IActionContext) ? ((IActionContext) operationContext).isContextDisabled() : false;
   }

   public Component getComponent() {
      return getCanvasComponent().getDragLayer();
   }

   /**
    * The context menu type and its default configuration both come from the selection's
    * ContextSource adapter. They are null when the selection offers none.
    */
   public String getContextMenuType() {
      ContextSource source = getSelection().getInterface(ContextSource.class);
      if (source != null) {
         return source.getContextMenuType();
      }
      return null;
   }

   public MenuConfiguration getDefaultConfiguration() {
      ContextSource source = getSelection().getInterface(ContextSource.class);
      if (source != null) {
         return source.getDefaultConfiguration();
      }
      return null;
   }

   public IAdaptable getUIContext() {
      return uiContext;
   }

   /**
    * A null context falls back to NullContext. The context also becomes the operation context, and
    * if it adapts to IActionContext the component's action map is primed with it.
    */
   public void setUIContext(Context context) {
      if (context == null) {
         context = new NullContext();
      }
      this.uiContext = context;
      setOperationContext(this.uiContext);
      if (AdaptableUtilities.defaultGetInterface(this.uiContext, IActionContext.class) != null) {
         canvasComponent.primeActionMap(AdaptableUtilities.defaultGetInterface(this.uiContext, IActionContext.class));
      }
   }

   /**
    * Draws in order: tool scoping, selection handles, page breaks, then alignment markers on top.
    * Handles appear only while this is the current context and the selection is a
    * CanvasUISelection. Missing UIs for selected objects are created here.
    */
   public void paintInDragLayer(Graphics2D g) {
      getCanvasComponent().paintToolScoping(g);
      if (isCurrentContext() && getSelection() instanceof CanvasUISelection) {
         for (XCanvasObject object : getCanvasSelection().getSelectedCanvasObjects()) {
            CanvasObjectUI ui = getObjectUI(object);
            ui.paintSelectionHandles(g);
         }
      }
      if (forcePageBreaks == null ? getCanvas().isShowingPageBreaks() : forcePageBreaks) {
         drawPageBreaks(g);
      }
      for (XAlignmentMarker marker : alignments) {
         ((AlignmentMarker) marker).paint(g, canvasComponent.getVisibleBounds());
      }
   }

   /**
    * The old marker area is mapped into glass-pane coordinates before repainting, and then the
    * list is reset to an empty one.
    */
   public void clearAlignments() {
      canvasComponent.repaint(canvasComponent.getToGlassPaneTransform().createTransformedShape(AlignmentMarker
            .getCanvasBounds(alignments)).getBounds());
      alignments = Collections.emptyList();
   }

   /**
    * Repaints the area of the old markers and then the area of the new ones, so both disappearing
    * and appearing markers are redrawn.
    */
   public void setAlignmentMarkers(List<XAlignmentMarker> list) {
      canvasComponent.repaint(AlignmentMarker.getCanvasBounds(alignments));
      alignments = list;
      canvasComponent.repaint(AlignmentMarker.getCanvasBounds(alignments));
   }

   public void forceShowGridlines(Boolean flag) {
      forceGridlines = flag;
   }

    /**
     * The point is converted to canvas coordinates for the page-break hit test. A horizontal break
     * gives an east-west resize cursor, a vertical one a north-south cursor, and no break gives
     * null.
     */
    @Override
    public Cursor getLayoutCursor(SubxPoint point) {
       SubxPoint canvasPoint = getCanvas().getFromParentTransform().transform(point);
       QPageBreak pBreak = getPageBreakAt(canvasPoint);
       return
          (pBreak == null) ? null : (pBreak.getType() == QPageBreak.Type.Horizontal) ?
             Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR) : Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
    }

    public void forceShowPageBreaks(Boolean flag) {
      forcePageBreaks = flag;
   }

   /**
    * Gaining or losing current status changes whether handles are painted, so the selection area
    * is repainted after the event is forwarded to the selection's IActionContextChild.
    */
   public void didGainCurrent(IActionContextParent parent) {
      if (getSelection().getInterface(IActionContextChild.class) != null) {
         getSelection().getInterface(IActionContextChild.class).didGainCurrent(parent);
      }
      repaintSelection();
   }

   public void willLoseCurrent(IActionContextParent parent) {
      if (getSelection().getInterface(IActionContextChild.class) != null) {
         getSelection().getInterface(IActionContextChild.class).willLoseCurrent(parent);
      }
      repaintSelection();
   }

   /**
    * With no IActionContextParent in the UI context, the canvas stands alone and is always
    * current.
    */
   public boolean isCurrentContext() {
      if (AdaptableUtilities.defaultGetInterface(uiContext, IActionContextParent.class) != null) {
         return (AdaptableUtilities.defaultGetInterface(uiContext, IActionContextParent.class)).isCurrentContext(this);
      }
      return true;
   }

   /**
    * Spans from the origin to the last horizontal and last vertical page break, so it covers whole
    * pages. It is null without a page format or a canvas.
    */
   @Override
   public SubxRectangle getBoundingBox() {
      IHasPageFormat source = uiContext.getInterface(IHasPageFormat.class);
      if (source != null && getCanvas() != null) {
         double width  = source.getPrintableWidth();
         double height = source.getPrintableHeight();
         double scale  = source.getScale();

         List<QPageBreak> hBreaks = getCanvas().getHorizontalPageBreaks(width / scale);
         List<QPageBreak> vBreaks = getCanvas().getVerticalPageBreaks(height / scale);

         double xMax = hBreaks.get(hBreaks.size()-1).getLocation();
         double yMax = vBreaks.get(vBreaks.size()-1).getLocation();
         return new SubxRectangle(0, 0, xMax, yMax);
      }
      return null;
   }

   /**
    * Clones the superclass bounds so they are not changed, then unions them with the visible area
    * so the canvas always covers the viewport. getCanvasRepaintBounds and contains build on this
    * by treating the whole view as canvas.
    */
   @Override
   public SubxRectangle getCanvasBounds() {
      SubxRectangle bounds = super.getCanvasBounds().clone();
      bounds.add(getCanvasComponent().getVisibleBounds());
      return bounds;
   }

   @Override
   public SubxRectangle getCanvasRepaintBounds() {
      return getCanvasBounds();
   }

   public boolean contains(SubxPoint point) {
      return true;
   }

   /**
    * Reentrancy guard for getAllInterfaces and getInterface. The tool, selection or component
    * consulted there may ask this UI again, and a nested call then gets an empty set or null
    * instead of recursing. The finally blocks reset it even when a lookup throws. It is kept per
    * thread, so a lookup that an action's task makes off the event thread is not taken for a
    * nested call there.
    */
   private transient ThreadLocal<Boolean> hack = ThreadLocal.withInitial(() -> Boolean.FALSE);

   /**
    * Gathers interfaces from the current tool, the superclass, the selection and the component.
    * getInterface below asks the tool, the selection, the superclass and the component in that
    * order, and the first non-null answer wins.
    */
   public Set<Class<?>> getAllInterfaces() {
      if (hack.get()) {
         return Collections.emptySet();
      }
      hack.set(true);
      try {
         Set<Class<?>> set = CollectionUtilities.createHashSet();
         set.addAll(getCanvasComponent().getCurrentTool().getAllInterfaces());
         set.addAll(super.getAllInterfaces());
         set.addAll(selection.getAllInterfaces());
         set.addAll(AdaptableUtilities.getAllInterfaces(getCanvasComponent()));
         return set;
      } finally {
         hack.set(false);
      }
   }

   public <T> T getInterface(Class<T> clazz) {
      if (hack.get()) {
         return null;
      }
      hack.set(true);
      try {
         T value = getCanvasComponent().getCurrentTool().getInterface(clazz);
         if (value == null) {
            value = (selection.getInterface(clazz));
         }
         if (value == null) {
            value = super.getInterface(clazz);
         }
         if (value == null) {
            value = (AdaptableUtilities.getInterface(getCanvasComponent(), clazz));
         }
         return value;
      } finally {
         hack.set(false);
      }
   }

   public Icon getDragIcon() {
      return Images.instance().getIcon("Canvas.png");
   }

   /**
    * Pastes into the model the current tool is scoped to. A given location is changed in place
    * from glass-pane to canvas to parent-object coordinates, while a null location is passed on as
    * it is.
    */
   public void pasteCanvasObjects(final ClipboardCanvas cc, SubxPoint location) {
      final XInternalCanvasParent parent = (XInternalCanvasParent) getCanvasComponent().getCurrentTool().getParent().getModel();
      if (location != null) {
         getCanvasComponent().getFromGlassPaneTransform().transform(location, location);
         location = parent.transformFromCanvasToObjectCoordinates(location);
      }
      final List<XCanvasObject> objects = getCanvas().pasteCanvasObjects(cc, parent, location);

      // When an image manager is available, each pasted background image is registered with it
      // under the image's source name or, when there is none, a new name built from a random UUID.
      XInternalImageManager imageManager = getUIContext().getInterface(XInternalImageManager.class);

      if (imageManager != null) {
         for (XCanvasObject obj : objects) {
            IHasBackgroundImage.Single backgroundImage = obj.getInterface(IHasBackgroundImage.Single.class);
            if (backgroundImage != null) {
               SubxImage image = backgroundImage.getBackgroundImage();
               if (image != null) {
                  String name = image.getSource();
                  if (name == null) {
                     name = "qtx://InternalImage:"+UUID.randomUUID();
                  }
                  imageManager.addFromCanvas(name, image, image.getStored());
               }
            }
         }
      }
      
      // Posted as a StubChange so redo selects the pasted objects and undo clears the selection,
      // keeping the selection in step with the paste.
      new StubChange() {
         public void redo() {
            setCanvasSelection(new CanvasUISelection(CanvasUI.this, XCanvasObjectCollection.cFactory.create(parent, objects)));
         }
         public void undo() {
            clearSelection();
         }
      }.post();
   }

   /**
    * Forces the grid and page breaks off and forwards to every object UI in the map. The canvas
    * entry is skipped because it maps to this instance.
    */
   public void prepareToPrint() {
      forceShowPageBreaks(false);
      forceShowGridlines(false);
      for (CanvasObjectUI objectUI : uiMap.values()) {
         if (objectUI != this)
            objectUI.prepareToPrint();
      }
   }

   /**
    * Passing null hands the grid and page-break decisions back to the canvas properties.
    */
   public void donePrinting() {
      forceShowPageBreaks(null);
      forceShowGridlines(null);
      for (CanvasObjectUI objectUI : uiMap.values()) {
         if (objectUI != this)
            objectUI.donePrinting();
      }
   }

   /**
    * Delegates to the UI context. With NullContext this is the thread's current session.
    */
   @Override
   public XSession getSession() {
      return uiContext.getSession();
   }
}
