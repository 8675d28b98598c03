/*
 * Always-on-top inspector window that follows the application's active document. It serves as an
 * IActionContext by forwarding perform, long transactions and interface lookups to that document,
 * or to the null operation context when there is none. An application listener tracks document
 * activation and drives auto-show and auto-hide. A document listener turns the current document's
 * context changes into a content refresh plus a contextChanged call to the frame's own context
 * listeners. isOn records whether the inspector is meant to be shown: show and hide change it,
 * whereas the auto paths toggle only visibility.
 */
package com.dornelix.document.ui.iapi.inspector;

import com.dornelix.document.ui.api.XDocumentApplicationUI;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.document.ui.iapi.XInternalDocumentApplicationUI;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.notification.IndirectNotifier;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.IOperationContext;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.config.ManagedMenuBar;
import com.dornelix.general.ui.iapi.swing.SubxFrame;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 
 *         <br />
 *         The InspectorFrame is the top level window for an inspector. Its content pane is an
 *         InspectorContentPane, and it acts as the action context of the current document.
 */
public class InspectorFrame extends SubxFrame implements INotifier,IActionContext, IUpdatable, ChangeListener {
  
  private static final boolean sDebugAlwayShow = false;
  

  /**
   * 
   *         An InspectorFrame will notify it's registered Listeners when the state visibility
   *         changes. A Listener may be registered so that it recieves inspectorStateChanged(...)
   *         callbacks when the state of the InspectorFrame changes.
   */
  public interface Listener extends IListener {
    void inspectorStateChanged(final InspectorFrame sender);
  }

  /**
   * 
   *         A default implementation of the InspectorFrame.Listener interface.
   */
  public static class ListenerAdapter implements InspectorFrame.Listener{
    @Override
    public void inspectorStateChanged(final InspectorFrame sender){
      
    }
  }
  
  /**
   * Auto-hiding on application deactivation or on a hide-inspectors event happens only on Windows.
   */
  protected static boolean sHideOnApplicationDeactivated = Platform.isWindows();

  protected static String sDismissKey = "DismissAction";

  /**
   * One notifier holds both Listener and IActionContext.Listener registrations; getListenerArray
   * picks out each kind by type.
   */
  protected IndirectNotifier notifier = new IndirectNotifier();

  protected InspectorContentPane contentPane;

  protected XDocumentFrame currentDocument = null;

  public DismissAction dismissAction;

  private boolean isOn = false;
  
  protected ApplicationListener applicationListener;

  protected DocumentListener documentListener;

  {
    // The instance initializer runs before the constructor body, so both listener fields exist by
    // the time the constructor and setDocument register them.
    createListeners();
  }
  
  protected void createListeners(){
    applicationListener = new ApplicationListener();
    documentListener = new DocumentListener();
  }
  
  protected class ApplicationListener extends
      XInternalDocumentApplicationUI.ListenerAdapter {

    public void uiApplicationActivated(final XDocumentApplicationUI sender) {
      autoShow();
    }

    public void uiApplicationDeactivated(final XDocumentApplicationUI sender) {
      autoHide();
    }

    public void uiApplicationHideInspectors(final XDocumentApplicationUI sender) {
      autoHide();
    }

    public void uiApplicationShowInspectors(final XDocumentApplicationUI sender) {
      autoShow();
    }

    public void uiApplicationDocumentActivated(
        final XDocumentApplicationUI sender, 
        final XDocumentFrame document) {
      /* This is how we hear about documents... */
      if (getDocument() != document) {
        // setDocument is called only on a real change, since on OS X it rebuilds the menu bar even
        // for the same document.
        setDocument(document);
      }
      if (isOn()) {
        update();
        if (!isVisible()){
          // Calls the inherited show directly, so isOn is left as it is and no listeners are
          // notified again; the update just above has already refreshed the contents.
          InspectorFrame.super.show();
        }
      }
    }
    
  }
  
  protected class DocumentListener implements IActionContext.Listener {

    public void contextChanged(IActionContext context) {
      updateInspector();
    }
  }
  
  /**
   * Contents refresh only while the window is visible, but context listeners are told of every
   * change.
   */
  protected void updateInspector(){
    if (isVisible()){
      update();
    }
   
    /*
     * Tell the context listeners that the context has changed.
     */
    for (IActionContext.Listener l : notifier.getListenerArray(IActionContext.Listener.class)) {
      l.contextChanged(this);
    }
  }

  /**
   * Constructs an inspector for the given application.
   */
  public InspectorFrame(XDocumentApplicationUI app) {
    this(app,"Inspector");
  }

  public InspectorFrame(XDocumentApplicationUI app, String name) {
    super(name);
    // The cast throws a ClassCastException unless the given UI is a DocumentUIApplication.
    final DocumentUIApplication application = (DocumentUIApplication)app;
    setName(name);
    dismissAction = new DismissAction();
    // The content pane exists before setDocument registers the document listener, whose callback
    // reaches contentPane.update.
    contentPane = new InspectorContentPane(this);
    contentPane.setName("InspectorContentPane"); //$NON-NLS-1$
    setContentPane(contentPane);
    setDocument(application.getLastActiveDocument());
    application.addListener(applicationListener);
    addWindowListener(application);
    setAlwaysOnTop(true);
    // Closing the window goes through setVisible(false), which Swing routes to the overridden
    // hide, so closing also turns the inspector off.
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    setIconImage(application.applicationIconImage());
  }
  
  public boolean isOn(){
    return isOn;
  }

  @Override
  public void show() {
    // isOn is set before listeners run, so inspectorStateChanged callbacks see the new state.
    // updateInspector then refreshes the contents and notifies context listeners.
    isOn = true;
    super.show();
    notifyStateChanged();
    updateInspector();
  }

  @Override
  public void hide() {
    // Does nothing when the inspector is already off, so repeated hides send no further state
    // notifications.
    if (isOn){
      isOn = false;
      _hide();
      notifyStateChanged();
    }
  }
  
  /**
   * Hides without touching isOn or notifying anyone, which lets autoShow bring the window back
   * later.
   */
  void _hide(){
    super.hide();
  }

  protected void notifyStateChanged() {
    for (Listener l : notifier.getListenerArray(Listener.class)) {
      l.inspectorStateChanged(this);
    }
  }

  /**
   * Acts only when the inspector is on but hidden. The call to show is deferred to the event
   * dispatch thread and sends the state notification again.
   */
  void autoShow() {
    if (isOn() && !isVisible()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          show();
        }
      });
    }
  }

  /**
   * Uses _hide, so isOn stays true and a later activation or show-inspectors event can restore the
   * window.
   */
  void autoHide() {
    if (isVisible() && sHideOnApplicationDeactivated) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          _hide();
        }
      });
    }
  }
  
  public boolean addListener(final IListener l){
    return notifier.addListener(l);
  }
  
  public boolean removeListener(final IListener l){
    return notifier.removeListener(l);
  }

  @Override
  public void update() {
    contentPane.update();
  }

  @Override
  public <T> T perform(final String name,
      final IOperation<T> operation) {
    if (getDocument() != null) {
      return getDocument().perform(name, operation);
    } else {
      return IOperationContext.cNullContext.perform(name, operation);
    }
  }

  @Override
  public InspectorContentPane getContentPane() {
    return contentPane;
  }

  @Override
  public ITransaction beginLongTransaction(final String name) {
    if (getDocument() != null) {
      return getDocument().beginLongTransaction(name);
    } else {
      return IOperationContext.cNullContext.beginLongTransaction(name);
    }
  }

  @Override
  public <T> T getInterface(Class<T> gInterface) {
    // With no document, lookups return null and callers see no interfaces at all.
    if (getDocument() != null) {
      return getDocument().getInterface(gInterface);
    }
    return null;
  }

  @Override
  public Set<Class<?>> getAllInterfaces() {
    if (getDocument() != null) {
      return getDocument().getAllInterfaces();
    }
    return Collections.emptySet();
  }

  public void setDocument(final XDocumentFrame document_) {

    // Moving the listener keeps exactly one document feeding contextChanged into updateInspector.
    if (currentDocument != document_) {
      if (currentDocument != null) {
        // stop listening to the previous document
        currentDocument.removeListener(documentListener);
        
      }
      currentDocument = document_;

      // register interest in changes made to the next document
      if (currentDocument != null) {
        currentDocument.addListener(documentListener);
      }
    }
    // On OS X, every call with a non-null document installs a fresh window menu bar bound to that
    // document, even when the document is unchanged.
    if (Platform.isOSX() && document_ != null){
      
      ManagedMenuBar bar = new ManagedMenuBar("window", document_);
      this.setJMenuBar(bar);

    }
  }

  public XDocumentFrame getDocument() {
    return currentDocument;
  }

  @Override
  public boolean isContextDisabled() {
    // The context counts as disabled whenever there is no document or the document's own context
    // is disabled.
    if (currentDocument != null && !currentDocument.isContextDisabled()) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * The content pane's notifyStateChanged calls here, so any component value change refreshes the
   * whole pane.
   */
  public void stateChanged(ChangeEvent e) {
    update();
  }

  /**
   * Position the InspectorFrame adjacent to the document pane, the right if there is room, to the
   * left if the document pane is too far right.
   */
  protected void positionRelativeToFrame() {
    // Requires a current document, since getDocument() is used without a check.
    Container contentPane_ = getDocument().getFrame();
    if (contentPane_.isVisible()) {
      Point loc = contentPane_.getLocationOnScreen();
      Dimension frameSize = contentPane_.getSize();
      Dimension size = getSize();
      Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();

      Point newLoc = new Point();

      // The inspector goes on the left when its width fits before the frame's left edge. For
      // example, width 300 with the frame at x=500 gives x=200. With the frame at x=100, frame
      // width 1700 and screen width 1920, it goes on the right at min(1620, 1800) = 1620.
      if (loc.x > size.width) {
        // put me on the left
        newLoc.x = loc.x - size.width;
      } else {
        // put me on the right
        newLoc.x = Math.min(screenDim.width - size.width, loc.x
            + frameSize.width);
      }
      // The inspector's top sits 100 pixels below the frame's top.
      newLoc.y = loc.y + 100;
      setLocation(newLoc);
    } else {
      setLocation(new Point(0, 100));
    }
  }

  protected class DismissAction extends AbstractInspectorAction<Void> {
    
    public DismissAction() {
    }

    @Override
    protected void performAction(ActionEvent e) {
      // setVisible(false) reaches the overridden hide, so dismissing also clears isOn and notifies
      // listeners.
      InspectorFrame.this.setVisible(false);
    }

    @Override
    protected void init() {
      setName(Messages.getString("InspectorFrame3"));//$NON-NLS-1$
    }

    @Override
    protected void updateAction() {
      setEnabled(true);
    }
  }
}
