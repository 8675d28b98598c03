/*
 * Shows each image held by the document's XImageManager as a thumbnail with a check box for the
 * image's stored flag, laid out left-aligned in a FlowLayout inside a vertically scrolling pane.
 * The constructor gets the manager for the frame's document and rebuilds every thumbnail each time
 * the manager reports an added image. Each ThumbNail is registered as an updatable and decides its
 * own raised or lowered border from the pane's lastSelected and lastSource fields, which the
 * pane's update clears after super.update. Thumbnails can be dragged out as image transferables,
 * and a control-click or double-click hands the image's source to ProtocolRegistry.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.html.ProtocolRegistry;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.api.value.XImageManager;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.clipboard.SubxImageTransferable;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.dnd2.IDragSource;
import com.dornelix.general.ui.iapi.dnd2.SubxDragSupport;
import com.dornelix.general.ui.iapi.dnd2.SubxTransferHandler;
import com.dornelix.general.ui.iapi.widgets.CheckBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.TransferHandler;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * Presents the images available in the <code>XImageManager</code> as
 * thumbnails.
 */
class ImagePane extends UpdatablePanel implements Scrollable {
    /**
     * Manager for the frame's document; it supplies the image list and the added-image events that
     * trigger rebuild.
     */
    protected XImageManager imageManager;
    /**
     * The source of an image that we should seek to highlight even if we aren't
     * the last selected content.
     */
    String lastSource;
    /**
     * Thumbnail clicked most recently; like lastSource it is cleared by the next call to update.
     */
    ThumbNail lastSelected;

    public ImagePane(QModelDocumentFrame modelFrame) {
        imageManager = XImageManager.cFactory.getInstance(modelFrame.getModelDocument());

        imageManager.addListener(new XImageManager.Listener() {
            public void imageAdded(XImageManager sender) {
                rebuild();
            }
        });

        // The FlowLayout cast on the next line relies on the panel's default layout being a
        // FlowLayout, as getPreferredSize does too.
        setName("ImagePane"); //$NON-NLS-1$
        ((FlowLayout) getLayout()).setAlignment(FlowLayout.LEFT);

        // Builds the first set of thumbnails; later sets come from the imageAdded callback.
        rebuild();
    }

    /**
     * Rebuilds the thumbnails from the images available in the associated
     * <code>XImageManager</code>; called when a new image is added.
     */
    private void rebuild() {
        // Stop updating each of the thumbnails that are currently shown.
        Component[] components = getComponents();
        for (Component c : components) {
            // Every child is a ThumbNail added by addThumbNails, so the cast holds; unregistering
            // each one first keeps the discarded thumbnails from being updated.
            removeUpdatable((IUpdatable) c);
        }

        // Purge any existing thumbnails.
        removeAll();

        // Add thumbnails for all the images.
        addThumbNails();

        // Refreshes the new thumbnails' borders and check boxes and clears any pending selection;
        // revalidate then lays them out again.
        update();
        revalidate();
    }

    /**
     * Simple extension that clears the source and the selection so that no
     * selections are outstanding.
     */
    @Override
    public void update() {
        super.update();
        // The fields are cleared only after super.update, so anything it runs still sees the
        // pending source and selection, and a highlight is dropped by the next plain update.
        lastSource = null;
        lastSelected = null;
    }

    /**
     * Extension that updates and caches the given source.
     */
    public void update(String source) {
        // lastSource is compared with each image's source by equals, so a null source matches no
        // thumbnail by source, though the clicked thumbnail still counts as selected.
        lastSource = source;
        update();
    }

    /**
     * Adds a thumbnail for each image available in the
     * <code>XImageManager</code> I'm bound to.
     */
    void addThumbNails() {
        // One thumbnail per image, in the order of the manager's list.
        List<SubxImage> images = imageManager.getImages();
        int imageNum = images.size();
        for (int count = 0; count < imageNum; count++) {
            ThumbNail tn = new ThumbNail(images.get(count));
            add(tn);
            addUpdatable(tn);
        }
    }

    /**
     * Shared by all thumbnails; it owns two undecorated frames, a preview and its shadow, created
     * once together with the pane.
     */
    private MouseAdapter mouseHandler = new MouseAdapter() {
        JFrame frame = new JFrame();
        JFrame shadow = new JFrame();
        JLabel label = new JLabel();
        {
            frame.setUndecorated(true);
            shadow.setUndecorated(true);
            frame.add(label);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Control-click or double-click opens the image's source through ProtocolRegistry with
            // the pane as parent; any click also selects the thumbnail.
            if (e.isControlDown() || e.getClickCount() > 1) {
                String value = ((ThumbNail) e.getComponent()).getSource();
                ProtocolRegistry.instance().handle(
                        e.getComponent().getParent(), value);
            }
            // The update that follows reads lastSelected to lower this thumbnail's border and then
            // clears it.
            lastSelected = (ThumbNail) e.getComponent();
            update();
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            if (e.isControlDown() && !e.isControlDown()) {
                ThumbNail thumbNail = (ThumbNail) e.getComponent();
                Point location = thumbNail.getLocationOnScreen();
                // The preview is placed at the thumbnail's lower-right corner.
                location.x += thumbNail.getWidth();
                location.y += thumbNail.getHeight();
                frame.setLocation(location);
                // The preview is at least 320 by 240; larger images keep their size, e.g. 100 by
                // 80 is scaled to 320 by 240 while 800 by 600 stays 800 by 600.
                int xsize = Math.max(thumbNail.image.getWidth(), 320);
                int ysize = Math.max(thumbNail.image.getHeight(), 240);
                ImageIcon imageIcon = new ImageIcon(thumbNail.image.getImage()
                        .getScaledInstance(xsize, ysize, Image.SCALE_FAST));
                label.setIcon(imageIcon);
                frame.pack();

                shadow.setSize(frame.getWidth(), frame.getHeight());
                shadow.getContentPane().setBackground(Color.BLACK);
                makeTranslucent(shadow);
                // The shadow matches the preview's size and is offset 10 pixels right and down
                // from it.
                shadow.setLocation(frame.getX() + 10, frame.getY() + 10);

                shadow.setVisible(true);
                frame.setVisible(true);
                return;
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Hides both frames on every exit, whether or not they were shown.
            shadow.setVisible(false);
            frame.setVisible(false);
        }

        // Sets half opacity through AWTUtilities.setWindowOpacity; when the class or method is
        // absent or the call fails, the stack trace is printed and the window keeps its opacity.
        void makeTranslucent(JFrame f) {
            /* Use reflection to avoid linking to the non-public API */
            try {
                Class<?> awtUtilitiesClass = Class.forName("com.sun.awt.AWTUtilities"); //$NON-NLS-1$
                Method mSetWindowOpacity = awtUtilitiesClass.getMethod(
                        "setWindowOpacity", new Class[] { Window.class, //$NON-NLS-1$
                                Float.TYPE });
                mSetWindowOpacity.invoke(null, new Object[] { f, .5f });
            } catch (NoSuchMethodException ex) {
                ex.printStackTrace();
            } catch (SecurityException ex) {
                ex.printStackTrace();
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (InvocationTargetException ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * A little graphic for the picture, with a check box for keeping the image
     * stored.
     */
    class ThumbNail extends JPanel implements IDragSource, IUpdatable {
        /**
         * The image this thumbnail draws, drags and toggles; the pane's transfer handler reads it
         * directly.
         */
        private SubxImage image;
        JPanel imagePanel;
        CheckBox persist;

        /**
         * Fixed 64 by 48 box for the picture; the image panel's preferred size and the scaling in
         * paintComponent both use it.
         */
        int defaultIconWidth = 64;
        int defaultIconHeight = 48;

        ThumbNail(SubxImage image) {
            setLayout(new BorderLayout());
            this.image = image;
            imagePanel = getImagePanel();
            add(imagePanel, BorderLayout.CENTER);
            // The check box reads and writes the image's stored flag through this action, so
            // toggling it changes the image itself.
            persist = new CheckBox(new AbstractSimpleInspectorAction<Boolean>(
                    Messages.getString("ImagePane_StoredLabel")) { //$NON-NLS-1$

                @Override
                public Boolean getValue() {
                    return image.getStored();
                }

                @Override
                public void setValue(Boolean value) {
                    image.setStored(value);
                }
            });
            persist.setToolTipText(Printf.format(
                    Messages.getString("ImagePane_Tooltip"), new Object[] { image.getSource() })); //$NON-NLS-1$
            persist.setSelected(image.getStored());

            add(persist, BorderLayout.SOUTH);

            // Mouse events go to the pane's shared handler, which casts getComponent back to
            // ThumbNail.
            addMouseListener(mouseHandler);
        }

        private JPanel getImagePanel() {
            return new JPanel() {
                {
                    setBorder(new SoftBevelBorder(BevelBorder.RAISED));
                    setBackground(Color.WHITE);
                    setTransferHandler(new FromTransferHandler());
                }

                @Override
                public Dimension getPreferredSize() {
                    return new Dimension(defaultIconWidth, defaultIconHeight);
                }

                @Override
                public void paintComponent(java.awt.Graphics g) {
                    super.paintComponent(g);

                    int imageWidth = image.getWidth();
                    int imageHeight = image.getHeight();

                    // Fits the image into the 64 by 48 box keeping its aspect ratio, led by the
                    // larger ratio, and centres it. E.g. 200 by 100 gives ratios 3.125 and about
                    // 2.08, so width 64, height 100/200*64 = 32, drawn at x 0, y (48-32)/2 = 8.
                    double widthRatio = (double) imageWidth / defaultIconWidth;
                    double heightRatio = (double) imageHeight / defaultIconHeight;
                    int height, width;
                    if (widthRatio > heightRatio) {
                        height = (int) ((double) imageHeight / imageWidth * defaultIconWidth);
                        width = defaultIconWidth;
                    } else {
                        width = (int) ((double) imageWidth / imageHeight * defaultIconHeight);
                        height = defaultIconHeight;
                    }

                    int x = Math.max(0, (defaultIconWidth - width) / 2);
                    int y = Math.max(0, (defaultIconHeight - height) / 2);
                    g.drawImage(image.getImage(), x, y, width, height, null);
                }
            };
        }

        @Override
        public void addNotify() {
            // Drag support exists only while the thumbnail is in a displayed hierarchy and is torn
            // down on removal, which covers the thumbnails that rebuild discards.
            super.addNotify();
            SubxDragSupport.setupDragSource(this);
        }

        @Override
        public void removeNotify() {
            super.removeNotify();
            SubxDragSupport.teardownDragSource(this);
        }

        String getSource() {
            return image.getSource().toString();
        }

        /**
         * Check to see if I was last selected or the source was the last
         * update source and update accordingly.
         */
        @Override
        public void update() {
            // A lowered border marks the clicked thumbnail or the one whose source equals
            // lastSource; the check box is also resynced with the stored flag, picking up changes
            // made outside it.
            if (lastSelected == this
                    || image.getSource().equals(lastSource)) {
                imagePanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
            } else {
                imagePanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
            }
            imagePanel.repaint();
            persist.setSelected(image.getStored());
        }

        public JComponent getDragSourceComponent() {
            return this;
        }

        public SubxTransferHandler createTransferHandler() {
            return new FromTransferHandler();
        }

        /**
         * Make sure a mousePressed is followed by a mouseDragged before a
         * drag is initiated.
         */
        boolean seenMousePressed = false;

        /**
         * Only the event right after a press is judged: a drag then starts the transfer, any other
         * event resets the flag. E.g. press then drag returns false then true; press then release
         * returns false twice.
         */
        public boolean shouldInitiateDrag(InputEvent event) {
            if (seenMousePressed) {
                seenMousePressed = false;
                if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
                    return (true);
                }

                return (false);
            }

            if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                seenMousePressed = true;
            } else if (event.getID() == MouseEvent.MOUSE_RELEASED) {
                seenMousePressed = false;
            }

            return (false);
        }
    }

    /**
     * Exports a thumbnail's image as a SubxImageTransferable for copy or move; it casts the given
     * component to ThumbNail.
     */
    class FromTransferHandler extends SubxTransferHandler {
        @Override
        public int getSourceActions(JComponent comp) {
            return (TransferHandler.COPY_OR_MOVE);
        }

        @Override
        public Transferable createTransferable(JComponent comp) {
            ThumbNail thumbNail = (ThumbNail) comp;
            SubxImageTransferable transferable = new SubxImageTransferable(
                    thumbNail.image);
            return (transferable);
        }
    }

    /* Scrollable support, no column wrap */
    public Dimension getPreferredScrollableViewportSize() {
        return new Dimension(50, 50); // Arbitrary
    }

    public int getScrollableUnitIncrement(java.awt.Rectangle visibleRect,
            int orientation, int direction) {
        return 50; // Arbitrary
    }

    public int getScrollableBlockIncrement(java.awt.Rectangle visibleRect,
            int orientation, int direction) {
        return 50; // Arbitrary
    }

    /**
     * Tracking the viewport width sizes the panel to the visible width, so the FlowLayout wraps
     * thumbnails into rows and only the height can exceed the viewport.
     */
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    /**
     * Provide a preferred size that accounts for the height as well
     * as the width of the components in the layout.
     */
    @Override
    public Dimension getPreferredSize() {
        // Row height is taken from the first component alone, with all thumbnails treated as the
        // same size; with no components the height is just two vertical gaps.
        Component[] comp = getComponents();
        int num = getComponents().length;
        int rows, cols, wid = 0;
        int height = 0;
        if (num > 0) {
            wid = comp[0].getPreferredSize().width + 2
                    * ((FlowLayout) getLayout()).getHgap();
            if (wid > 0) {
                // E.g. thumbnails 74 pixels wide with gaps in a 300 pixel pane give 4 columns, and
                // 10 thumbnails give (10 + 3) / 4 = 3 rows.
                cols = getSize().width / wid;
                // Zero columns, when the pane is narrower than one thumbnail or not yet sized,
                // counts one row per thumbnail.
                if (cols > 0)
                    rows = (num + cols - 1) / cols;
                else
                    rows = num;
                // FlowLayout also puts its gap between the rows.
                height = rows * comp[0].getPreferredSize().height + (rows - 1) * ((FlowLayout) getLayout()).getVgap();
            }
        }
        // The width is the layout's own preferred width; only the height is recomputed, with one
        // vertical gap added above and one below.
        return new Dimension(super.getPreferredSize().width, height + 2
                * ((FlowLayout) getLayout()).getVgap());
    }
}
