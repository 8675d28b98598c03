package com.dornelix.general.ui.iapi;

import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.change.InsignificantAfterChange;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;
import com.dornelix.general.ui.iapi.swing.SubxMouseWheelEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.LookupOp;
import java.awt.image.LookupTable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Misc user interface static utility methods
 */
public class UIUtilities {
   // Approximate the convention for the user-oriented indication that it is
   // necessary to hold down the command key on Mac OS and the control key
   // on other platforms while clicking with the mouse button to achieve
   // some desired interaction.
   public static final String cCtrlOrCommand = (Platform.isOSX()? Messages.getString("UIUtilities_Command"): Messages.getString("UIUtilities_Ctrl")); //$NON-NLS-1$ //$NON-NLS-2$

   /** Runnable that does nothing */
   private static final Runnable sNoopRunnable = new Runnable() {
      // Queued behind every pending event, so its completion marks that the queue has been drained
      // up to this point.
      public void run() {
      }
   };

   /** list of font names (strings) available on this platform */
   public static final List<String> cFontNames =
      Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());

   /** list of font sizes */
   public static final List<Integer> cFontSizes = Arrays.asList(
            IntegerCache.get(6), IntegerCache.get(7), IntegerCache.get(8), IntegerCache.get(9), IntegerCache.get(10), IntegerCache.get(11), IntegerCache.get(12),
            IntegerCache.get(14), IntegerCache.get(16), IntegerCache.get(18), IntegerCache.get(20), IntegerCache.get(22), IntegerCache.get(24), IntegerCache.get(26),
            IntegerCache.get(28), IntegerCache.get(36), IntegerCache.get(48), IntegerCache.get(64), IntegerCache.get(72));

   /**
    * Ensure no Swing message remain unprocessed; done by doing a noop in the SwingThread
    * and waiting for that event to happen.
    * @throws com.dornelix.general.ui.iapi.UIUtilities.EventDispatchThreadException
    */
   public static void synchronizeWithSwingThread() throws EventDispatchThreadException {
      // Called on the event dispatch thread this returns at once, without processing any events
      // still queued.
      invokeInEventDispatchThread(sNoopRunnable);
   }

   /**
    * Invoke in event-dispatching thread (EDT). If we should happen to be in the EDT
    * already, then invoke directly (as SwingUtilities.invokeAndWait will deadlock if
    * in EDT).
    * @param runnable run code in EDT
    * @throws com.dornelix.general.ui.iapi.UIUtilities.EventDispatchThreadException
    */
   public static void invokeInEventDispatchThread(Runnable runnable) throws EventDispatchThreadException {
      // SwingUtilities.invokeAndWait cannot be called from the event dispatch thread, so that case
      // runs inline.
      if (!SwingUtilities.isEventDispatchThread())
         try {
            SwingUtilities.invokeAndWait(runnable);
         } catch (Throwable t) {
            // Off the event dispatch thread, any failure, including one thrown by the runnable,
            // arrives wrapped here. On the thread, the runnable's own exception propagates
            // unwrapped.
            throw new EventDispatchThreadException(t);
         }
      else
         runnable.run();
   }

   /**
    * Called on the event dispatch thread, the runnable completes before this returns. Otherwise it
    * only runs later, so callers must not rely on either ordering.
    */
   public static void invokeInEventDispatchThreadAsync(Runnable runnable) {
      if (!SwingUtilities.isEventDispatchThread())
         SwingUtilities.invokeLater(runnable);
      else
         runnable.run();
   }

   /**
    * Invoke operation in EDT
    * @throws com.dornelix.general.ui.iapi.UIUtilities.EventDispatchThreadException
    * @see #invokeInEventDispatchThread(Runnable)
    */
   public static <T> T invokeInEventDispatchThread(final IOperation<T> operation) throws EventDispatchThreadException {
      // The result is read only after the runner has finished, on either path of
      // invokeInEventDispatchThread.
      OperationRunner<T> op = new OperationRunner<>(operation);
      invokeInEventDispatchThread(op);
      return op.result;
   }

   /**
    * Utility for {@link #invokeInEventDispatchThread(com.dornelix.general.core.api.operation.IOperation)}
    */
   private static class OperationRunner<T> implements Runnable {
      OperationRunner(IOperation<T> op) {
         this.op = op;
      }

      IOperation<T> op;
      /**
       * Stays null if perform throws.
       */
      T result;

      public void run() {
         result = op.perform();
      }
   }

   /**
    * thrown for exceptions in event dispatch thread
    */
   public static class EventDispatchThreadException extends RuntimeException {
      EventDispatchThreadException(Throwable t) {
         super(t);
      }
   }

   /**
    * @param e
    * @return true if mouse is pressed
    */
   public static boolean isMousePressed(MouseEvent e) {
      // Only the left button (button 1) counts; other buttons held alone give false.
      return (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0;
   }

   /**
    * @param e
    * @return true if e is ctrl or command key (platform specific) is down
    */
   public static boolean isControlOrCmdDown(MouseEvent e) {
      // On OS X the command key reports as the meta modifier.
      if (Platform.isOSX())
         return ((e.getModifiersEx() & MouseEvent.META_DOWN_MASK) != 0);
      else
         return e.isControlDown();
   }

   /**
    * Create compatible image
    * @param width
    * @param height
    * @param transparency
    * @return compatible image
    */
   public static BufferedImage createScreenCompatibleBufferedImage(int width, int height, boolean transparency) {
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice gs = ge.getDefaultScreenDevice();
      GraphicsConfiguration gc = gs.getDefaultConfiguration();
      // TRANSLUCENT keeps a full alpha channel per pixel; OPAQUE has none.
      if (transparency)
         return gc.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
      else
         return gc.createCompatibleImage(width, height, Transparency.OPAQUE);
   }

   /**
    * Get bounds of all screens
    * @return bounds
    */
   public static Rectangle getScreenBounds() {
      GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] gs = env.getScreenDevices();
      Rectangle screenBounds = new Rectangle();
      for (int ct = 0; ct < gs.length; ct++) {
         GraphicsConfiguration gc = gs[ct].getDefaultConfiguration();
         // Union over every screen, e.g. (0,0,1920,1080) and (1920,0,1280,1024) give
         // (0,0,3200,1080).
         screenBounds = screenBounds.union(gc.getBounds());
      }
      return screenBounds;
   }

   /**
    * Returns the first screen whose bounds contain the point; a point on no screen falls back to
    * the default screen.
    */
   public static Rectangle getScreenBounds(Point screenLocation) {
      GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] gs = env.getScreenDevices();
      for (int ct = 0; ct < gs.length; ct++) {
         GraphicsConfiguration gc = gs[ct].getDefaultConfiguration();
         Rectangle screenBounds = gc.getBounds();
         if (screenBounds.contains(screenLocation))
            return screenBounds;
      }
      // TODO use default screen for argument screenLocation
      return env.getDefaultScreenDevice().getDefaultConfiguration().getBounds();
   }

   /**
    * @param c
    * @return true if c or an ancestor is a modal dialog
    */
   public static boolean isInModalDialog(Component c) {
      // Only the nearest enclosing window is tested, so a non-modal dialog owned by a modal one
      // yields false. A null component, or one with no window, also yields false.
      if (c != null && isModalDialog(SwingUtilities.getWindowAncestor(c))) {
         return true;
      }
      return false;
   }

   /**
    * @param window
    * @return true if window is a modal dialog
    */
   public static boolean isModalDialog(Window window) {
      if (window instanceof Dialog && ((Dialog)window).isModal()) {
         return true;
      }
      return false;
   }

   /**
    * Find descendant of given comp that conforms to the given class.
    * @param comp
    * @param clazz
    * @return descendant derived from comp and assignable to clazz
    */
   public static <T extends Component> T findDescendant(Component comp, Class<T> clazz) {
      // Depth-first, pre-order: comp itself is tested first and the first match wins. Returns null
      // when nothing matches; comp must not be null.
      if (clazz.isAssignableFrom(comp.getClass()))
         return clazz.cast(comp);
      else if (comp instanceof Container) {
         for (Component kid : ((Container)comp).getComponents()) {
            T value = findDescendant(kid, clazz);
            if (value != null)
               return value;
         }
         return null;
      } else
         return null;
   }

   /////////////////////////////////////////////////
   // Window-related utilities
   /////////////////////////////////////////////////

   /**
    * Gather up list of descendant windows
    * @param window parent window
    * @return list of descendant windows
    */
   public static List<Window> gatherDescendants(Window window) {
      return gatherDescendants(window, new ArrayList<Window>());
   }

   /**
    * Pre-order: the window itself comes first, then its owned windows recursively. A null window
    * leaves the list unchanged.
    */
   private static List<Window> gatherDescendants(Window window, List<Window> list) {
      if (window != null) {
         list.add(window);
         for (Window child : window.getOwnedWindows()) {
            gatherDescendants(child, list);
         }
         return list;
      } else
         return list;
   }

   /**
    * Return true if window has visible modal descendants
    * @param window
    * @return true if window has visible modal descendants
    */
   public static boolean hasVisibleModalDescendants(Window window) {
      // The window itself counts. Hidden modal dialogs do not match, but their owned windows are
      // still searched.
      if (window == null)
         return false;
      else if ((window instanceof Dialog) && ((Dialog)window).isModal() && window.isVisible())
         return true;
      else {
         for (Window child : window.getOwnedWindows())
            if (hasVisibleModalDescendants(child))
               return true;
         return false;
      }
   }

   /**
    * Post swing-related change at end of current operation in SwingThread.
    * @param runner
    */
   public static void postSwingChange(final Runnable runner) {
      new InsignificantAfterChange() {
         @Override
         public void after() {
            // The runner goes straight to the event dispatch thread: it runs inline if after() is
            // already there, otherwise it is queued with invokeLater.
            if (SwingUtilities.isEventDispatchThread())
               runner.run();
            else
               SwingUtilities.invokeLater(runner);
         }
      }.post();
   }

   public static JTextArea createNonInteractiveTextArea() {
      // The look-and-feel panel background lets the text blend into an ordinary panel.
      return createNonInteractiveTextArea(UIManager.getDefaults().getColor("Panel.background")); //$NON-NLS-1$
   }

   public static JTextArea createNonInteractiveTextArea(String text) {
      JTextArea result = createNonInteractiveTextArea();
      result.setText(text);
      return result;
   }

   public static JTextArea createNonInteractiveTextArea(Component owner) {
      return createNonInteractiveTextArea(owner.getBackground());
   }

   public static JTextArea createNonInteractiveTextArea(Component owner, String text) {
      JTextArea result = createNonInteractiveTextArea(owner);
      result.setText(text);
      return result;
   }

   protected static JTextArea createNonInteractiveTextArea(Color backgroundColor) {
      JTextArea result = new JTextArea();
      if (Platform.isOSX())
         result.setFont(UIManager.getDefaults().getFont("Label.font")); //$NON-NLS-1$
      else
         result.setFont(FontPreferences.getDefaultFont());
      // Line and word wrapping together make the area behave like a multi-line label.
      result.setLineWrap(true);
      result.setBackground(backgroundColor);
      // Not focusable, so it is never a tab stop.
      result.setFocusable(false);
      result.setEditable(false);
      result.setWrapStyleWord(true);
      // A 1x0 minimum lets layouts shrink the area freely, and the text re-wraps to whatever width
      // it gets.
      result.setMinimumSize(new Dimension(1,0));
      return result;
   }

   public static SubxMouseEvent convertMouseEvent(SubxMouseEvent event, Component newSource, SubxPoint newPoint) {
      // A null argument keeps the event's own source or point.
      if (newSource == null)
         newSource = event.getComponent();
      if (newPoint == null)
         newPoint = event.getPoint();
      // Wheel events are tested first, so the wheel subtype is kept through the conversion.
      if (event instanceof SubxMouseWheelEvent)
         return new SubxMouseWheelEvent(((SubxMouseWheelEvent)event).getSourceEvent(), newSource, newPoint);
      else
         return new SubxMouseEvent(event.getSourceEvent(), newSource, newPoint);
   }

   /**
    * Convert MouseEvent to subx MouseEvent
    * @param event
    * @return subx MouseEvent
    */
   public static SubxMouseEvent createSubxMouseEvent(MouseEvent event) {
      SubxMouseEvent newEvent;
      // MouseWheelEvent extends MouseEvent, so the wheel case must be checked first.
      if (event instanceof MouseWheelEvent) {
         newEvent = new SubxMouseWheelEvent((MouseWheelEvent)event);
      } else {
         newEvent = new SubxMouseEvent(event);
      }
      return newEvent;
   }

   public static BufferedImage getTransparentBitmap(BufferedImage sourceImage, final Color backgroundColor) {
      // Obtain image attributes
      GraphicsConfiguration graphicsConfig = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
      // Make the target image (yet uninitialized) support transparent pixels
      BufferedImage result = graphicsConfig.createCompatibleImage(sourceImage.getWidth(), sourceImage.getHeight(), Transparency.BITMASK);
      // Alpha conversion table for the source image
      final ColorModel resultColorModel = result.getColorModel();
      // Pixels whose RGB exactly equals the background become all-zero, which is transparent in a
      // BITMASK image. Alpha is not compared and there is no tolerance. All other pixels are
      // copied unchanged.
      LookupTable alphaConversionTable = new LookupTable(0, resultColorModel.getNumComponents()) {
         /** red, green & blue byte of background color */
         final int bR=backgroundColor.getRed(), bG=backgroundColor.getGreen(), bB=backgroundColor.getBlue();

         public int[] lookupPixel(int[] src, int[] dest) {
            if (dest==null)
               dest=new int[src.length];
            // Packs the per-component array into one pixel value so the color model can read its
            // red, green and blue.
            int pixel=resultColorModel.getDataElement(src, 0);
            if (resultColorModel.getRed(pixel)==bR &&
                resultColorModel.getGreen(pixel)==bG &&
                resultColorModel.getBlue(pixel)==bB)
                  Arrays.fill(dest, 0);
            else if (dest!=src)
                    System.arraycopy(src, 0, dest, 0, src.length);
            return dest;
         }
      };
      // Paint the image onto the compatible image
      Graphics2D resultGraphics=null;
      try {
         resultGraphics = result.createGraphics();
         // Drawing first converts the source into the compatible BITMASK model that the lookup
         // table was built for.
         resultGraphics.drawImage(sourceImage, 0, 0, null);
      } finally {
         resultGraphics.dispose();
      }
      // Apply the alpha conversion
      LookupOp alphaFilter=new LookupOp(alphaConversionTable, null);
      // Filters in place; source and destination are the same image, hence the dest != src check
      // in lookupPixel.
      alphaFilter.filter(result, result);
      return result;
   }

   /**
    * This method determines the preferred row height and sets all rows
    * of the table to this height.
    *
    *  @param table A JTable object where the rows will be set to the
    *               preferred height.
    */
   public static void setPreferredTableRowHeight(JTable table) {
      // An empty table is left unchanged. Only row 0 is measured, every row gets that one height,
      // and the height never drops below the current row height.
      if (table.getRowCount()>0) {
         int h = table.getRowHeight();
         for (int col=0; col<table.getColumnCount(); col++) {
            Component c = null;
            // Where column 0 has an editor its component sizes the row; the renderer is used only
            // without one.
            TableCellEditor ed = table.getCellEditor(0, col);
            if (ed != null) {
               c = table.prepareEditor(ed, 0, col);
            }
            else {
               TableCellRenderer r = table.getCellRenderer(0, col);
               if (r != null) {
                  c = table.prepareRenderer(r, 0, col);
               }
            }
            if (c != null) {
               h = Math.max(h, c.getPreferredSize().height);
            }
         }
         table.setRowHeight(h);
      }
   }

   /**
    * Binary search over prefix lengths from 1 to length-1, so the whole string is never reported.
    * The result is the longest prefix no wider than width: 0 if even one character is too wide,
    * and -1 for an empty string.
    */
   public static int getMaxVisibleCharacters(String text, Graphics2D g, int width) {
      char[] chars = text.toCharArray();
      int lo = 1;
      int hi = text.length()-1;
      FontMetrics metrics = g.getFontMetrics();
      while (lo <= hi) {
         int mid = (hi+lo)/2;
         double w = metrics.getStringBounds(chars, 0, mid, g).getWidth();
         if (w < width)
            lo = mid+1;
         else if (w > width)
            hi = mid-1;
         else
            return mid;
      }
      return hi;
   }

   public static int showFileChooser(JFileChooser chooser, int dialogType, Component parent) {
      chooser.setDialogType(dialogType);
      // Custom dialog types use the chooser's approve button text as their title and button label.
      if (chooser.getDialogType() == JFileChooser.SAVE_DIALOG)
         return chooser.showSaveDialog(parent);
      else if (chooser.getDialogType() == JFileChooser.OPEN_DIALOG)
         return chooser.showOpenDialog(parent);
      else
         return chooser.showDialog(parent, chooser.getApproveButtonText());
   }

   /** An empty border, for components that draw no border of their own. */
   public static final Border NO_BORDER = BorderFactory.createEmptyBorder();

   /**
    * The colour the look and feel holds under the key, or gray when it has none, so that code
    * drawing with it never gets null.
    */
   public static Color getColorFromUIManager(String key) {
      Color color = UIManager.getColor(key);
      return color != null ? color : Color.GRAY;
   }

   /**
    * Draws a frame of the given thickness just inside a width by height area at the origin.
    */
   public static void drawBorder(Graphics g, Component c, Color color, int width, int height, int thickness) {
      Color old = g.getColor();
      g.setColor(color);
      for (int i = 0; i < thickness; i++)
         g.drawRect(i, i, width - 1 - 2 * i, height - 1 - 2 * i);
      g.setColor(old);
   }

   /** A gray, lighter copy of the image, as Swing draws disabled icons. */
   public static ImageIcon createGrayedImageIcon(Image image) {
      return new ImageIcon(GrayFilter.createDisabledImage(image));
   }

   /** The image scaled smoothly to the height, keeping its proportions. */
   public static Image scaleImage(Image image, int height) {
      int w = image.getWidth(null);
      int h = image.getHeight(null);
      if (h <= 0 || h == height)
         return image;
      return image.getScaledInstance(Math.max(1, w * height / h), height, Image.SCALE_SMOOTH);
   }

   /**
    * Makes a button show only the icon on the given background: no border or focus ring, and a
    * grayed copy of the icon while disabled.
    */
   public static void styleIconButton(JButton button, ImageIcon icon, Color background) {
      button.setText(null);
      button.setIcon(icon);
      button.setDisabledIcon(createGrayedImageIcon(icon.getImage()));
      button.setBackground(background);
      button.setBorder(NO_BORDER);
      button.setContentAreaFilled(false);
      button.setFocusPainted(false);
      button.setOpaque(false);
   }

   /**
    * A read-only HTML pane that looks like a label of the owner (same font and background) and
    * passes link events to the listener, if any.
    */
   public static JEditorPane createHtmlEditorPane(Component owner, String html, HyperlinkListener listener) {
      JEditorPane pane = new JEditorPane("text/html", html);
      pane.setEditable(false);
      pane.setOpaque(false);
      pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
      pane.setFont(owner != null ? owner.getFont() : UIManager.getFont("Label.font"));
      pane.setBorder(NO_BORDER);
      if (listener != null)
         pane.addHyperlinkListener(listener);
      return pane;
   }

   /**
    * The top left corner at which something of the given size is centred over the window, or
    * over the screen when there is none.
    */
   public static Point center(Dimension size, Optional<? extends Component> over) {
      Rectangle area = over.filter(Component::isShowing)
            .map(c -> new Rectangle(c.getLocationOnScreen(), c.getSize()))
            .orElseGet(() -> getScreenBounds(new Point(0, 0)));
      return new Point(area.x + (area.width - size.width) / 2, area.y + (area.height - size.height) / 2);
   }

   /** Centres the window over the owner, or on the screen, keeping it on screen. */
   public static void center(Window window, Optional<? extends Component> owner) {
      ensureOnScreen(window, center(window.getSize(), owner));
   }

   /** Moves the window, if need be, so that it lies on the screen it is on. */
   public static void ensureOnScreen(Window window) {
      ensureOnScreen(window, window.getLocation());
   }

   /**
    * Places the window at the location, moved as little as needed to lie on that location's
    * screen (its top left corner first, if it is larger than the screen).
    */
   public static void ensureOnScreen(Window window, Point location) {
      Rectangle screen = getScreenBounds(location);
      int x = Math.max(screen.x, Math.min(location.x, screen.x + screen.width - window.getWidth()));
      int y = Math.max(screen.y, Math.min(location.y, screen.y + screen.height - window.getHeight()));
      window.setLocation(x, y);
   }
}
