/*
 * A modal dialog edits a document model's default canvas background: a fill paint, an optional
 * background image with a placement type, and the set of canvases that opt out of the default. The
 * constructor loads the current defaults from the DefaultCanvasBackgroundManager for the
 * document's model and collects every canvas whose use-default flag is off into exclusions. The
 * controls write only into the shared fields fill, imageSource, useImage and exclusions, and
 * update() pushes those fields back to the registered updatables and repaints the preview. The
 * model is changed only when OK is pressed: one undoable operation stores the fill and image and
 * sets each canvas's flag to match exclusions.
 */
package com.sytalin.presentation.ui.iapi.widgets;

import com.sytalin.canvas.core.iapi.DefaultCanvasBackgroundManager;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.presentation.core.api.QPresentationView;
import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.value.SubxImage;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.value.BackgroundImageSource;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.SubxUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractValueAction;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.swing.BackgroundImageRenderer;
import com.dornelix.general.ui.iapi.swing.ImageDialog;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.CheckList;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.PaintComboBox;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class DefaultCanvasBackgroundDialog extends SubxDialog
{
    /**
     * Builds, sizes, centres and shows the dialog for the given context; its result is null on
     * either branch.
     */
    public static String showDialog(IActionContext context)
    {
        DefaultCanvasBackgroundDialog dialog = new DefaultCanvasBackgroundDialog(context);
        dialog.setDialogState(new DialogState(null));
        dialog.pack();
        dialog.centerToOwner();
        dialog.setResizable(false);
        dialog.pack();
        dialog.setVisible(true);
        if (dialog.getDialogState().value == ReturnState.State.OK)
        {
            return null;
        }
        return null;
    }

    /**
     * Row of one toggle button per image placement type that works like a radio group over
     * imageSource's placement.
     */
    public class OrientationSelector extends UpdatablePanel
    {
        /**
         * Binds one button to one placement option: it reads as selected when imageSource has that
         * option and it is enabled only while an image is in use.
         */
        private class OptionAction extends AbstractSimpleInspectorAction<Boolean>
        {
            private IHasBackgroundImage.ImageType option;
            public OptionAction(IHasBackgroundImage.ImageType option)
            {
                setIcon(option.getIcon());
                this.option = option;
            }
            @Override
            public Boolean getValue()
            {
                if (imageSource.getImageType() == option )
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            /**
             * The incoming value is ignored, so any click selects this option; the selector is
             * then updated so the highlight border moves to the clicked button.
             */
            @Override
            public void setValue(Boolean value)
            {
                imageSource.setImageType(option);
                DefaultCanvasBackgroundDialog.this.repaint();
                OrientationSelector.this.update();
            }

            public boolean getIsEnabled()
            {
                return useImage;
            }

            public String getTooltip()
            {
                return option.toString();
            }
        }

        public OrientationSelector()
        {
            setLayout(new MigLayout("insets 1"));
            setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            for (IHasBackgroundImage.ImageType type : IHasBackgroundImage.ImageType.values())
            {
                Button<Boolean> button = new Button<Boolean>((AbstractInspectorAction) wire(new OptionAction(type))) {
                    // Evaluated on each paint, so only the button whose option matches imageSource
                    // gets a black line border.
                    @Override
                    public Border getBorder() {
                        if (getAction() == null)
                            return null;
                        return ((OptionAction) getAction()).getValue() ? new LineBorder(Color.black) : null;
                    }
                };
                button.setContentAreaFilled(false);
                button.setFocusPainted(false);
                button.setMargin( new Insets( 0, 0, 0, 0 ) );
                button.setToolTipText(((OptionAction)button.getAction()).getTooltip());
                add( button );
            }
            // Registered so that the dialog's update() re-evaluates getIsEnabled when useImage
            // changes.
            updatables.add(this);
        }
    }

    /**
     * Opens the image chooser on the current image; useImage follows whether an image came back,
     * and a cancelled chooser leaves the image, useImage and the placement as they were.
     */
    private void showSetImagePanel()
    {
        SubxImage curVal = imageSource.getBackgroundImage();
        try
        {
            SubxImage image = ImageDialog.showImgDialog(getParent(), curVal);
            imageSource.setBackgroundImage(image);
            useImage = image != null;
            update();
        }
        catch (OperationCanceledException e)
        {
            // cancelled: keep the current image
        }
    }
    /**
     * This initial source is always replaced in the constructor by the stored default or by a
     * fallback.
     */
    private BackgroundImageSource imageSource = new BackgroundImageSource(); 
    /**
     * Canvases that should not use the default background; the OK action applies this set to each
     * canvas.
     */
    private Set<XCanvas> exclusions = CollectionUtilities.createHashSet();
    private boolean useImage = false;
    private QModelDocument doc;
    private SubxPaint fill;

    /**
     * Controls whose state depends on the dialog fields; update() refreshes each one and then
     * repaints.
     */
    private List<IUpdatable> updatables = CollectionUtilities.createArrayList();


    protected void update()
    {
        for (IUpdatable updatable : updatables)
        {
            updatable.update();
        }
        repaint();
    }

    public DefaultCanvasBackgroundDialog(IActionContext context)
    {
        super(SubxUtilities.findRootFrame(context), Messages.getString("DefaultCanvasBackgroundDialog_DialogTitle"), true);
        this.doc = context.getInterface(QModelDocument.class);
        // A model without a stored fill starts from white.
        this.fill = DefaultCanvasBackgroundManager.getInstance(doc.getModel()).getDefaultFill(); 
        if (this.fill == null)
        {
            this.fill = SubxColor.WHITE;
        }
        // A model without a stored image source starts from an empty source placed UpperLeft.
        this.imageSource = DefaultCanvasBackgroundManager.getInstance(doc.getModel()).getDefaultImage(); 
        if (this.imageSource == null)
        {
            this.imageSource = new BackgroundImageSource(null, IHasBackgroundImage.ImageType.UpperLeft);
        }
        // Whether an image is in use starts from whether the stored source actually holds one.
        this.useImage = (this.imageSource.getBackgroundImage() != null);
        for (XCanvas canvas : getAllCanvases())
        {
            if (!canvas.isUseDefaultBackground())
            {
                exclusions.add(canvas);
            }
        }
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Two centred, growing columns; the gap between them is 10 on non-OSX platforms and the
        // layout default on OSX, for example "[grow, align center]10[grow, align center]".
        setLayout(new MigLayout("insets dialog, gapy 6", "", Printf.format("[grow, align center]{0}[grow, align center]", Platform.isOSX() ? "" : "10")));
        add (new JLabel(Messages.getString("DefaultCanvasBackgroundDialog_FillLabel") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
        add (this.createFillChooser(), "growx, spanx, wrap");
        add (new JLabel(Messages.getString("DefaultCanvasBackgroundDialog_ImageSelectorLabel") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
        // The checkbox and the set-image button share one cell.
        add (createImageCheckBox(), "split 2");
        add (createSetImageButton(context));
        add (new OrientationSelector(), Printf.format("alignx right, wrap{0}", Platform.isOSX() ? ", gapafter 2" : "")  );               

        // The preview has a fixed 340 by 250 size.
        add (createPreviewPanel(), "width 340!, height 250!, alignx center, spanx, wrap");
        add (createButtonPanel(context), "spanx, growx");

        // Initial sync, so that the placement buttons start disabled when no image is in use.
        update();
    }

    private PaintComboBox createFillChooser()
    {
        return new PaintComboBox(new AbstractSimpleInspectorAction<SubxPaint>()
        {
            { updateAction(); }

            @Override
            public SubxPaint getValue()
            {
                return fill; 
            }
            // Only the preview depends on the fill, so a repaint is enough here and no updatables
            // are refreshed.
            @Override
            public void setValue(SubxPaint value)
            {
                fill = value; 
                DefaultCanvasBackgroundDialog.this.repaint();
            }
        }, true, true);
    }

    private CheckBox createImageCheckBox()
    {
        CheckBox checkbox = new CheckBox(new AbstractSimpleInspectorAction<Boolean>()
        {
            @Override
            public Boolean getValue()
            {
                return useImage;
            }

            // Ticking the box with no image opens the chooser at once, and update() then refreshes
            // the checkbox itself, which unticks again if the chooser returned no image.
            @Override
            public void setValue(Boolean value)
            {
                useImage = value; 
                if (useImage && imageSource.getBackgroundImage() == null)
                {
                    showSetImagePanel();
                }
                DefaultCanvasBackgroundDialog.this.update();
            }
        });
        // The checkbox's own action is registered so that it reflects useImage after the chooser
        // changes it.
        updatables.add(checkbox.getInspectorAction());
        checkbox.setFocusPainted(false);
        return checkbox;
    }

    private JButton createSetImageButton(final IActionContext context)
    {
        JButton button = new JButton(new AbstractSimpleAction( Messages.getString("DefaultCanvasBackgroundDialog_SetImageButton") ) //$NON-NLS-1$
        {
            public void perform()
            {
                showSetImagePanel();
            }
        });
        button.setMargin(new Insets(1,4,1,4));
        return button;
    }

    private JPanel createPreviewPanel()
    {
        return new JPanel()
        {
            {
                setBorder(BorderFactory.createLoweredBevelBorder());
            }

            // Fills the whole visible area with the fill first, then draws the image over it using
            // that same area as both the target and the clip bounds.
            @Override
            protected void paintComponent(Graphics g)
            {
                Graphics2D g2 = (Graphics2D)g;
                g2.setPaint(fill);
                g2.fill(getVisibleRect());
                // Drawing the image also requires a non-null image, because useImage can stay true
                // after the chooser is cancelled on an empty source.
                if (useImage && imageSource.getBackgroundImage() != null)
                {
                    BackgroundImageRenderer.renderBackgroundImage(imageSource, g, getVisibleRect(),  getVisibleRect());
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private JPanel createButtonPanel(final IActionContext context)
    {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("insets 0"));
        panel.add(new JButton(new AbstractSimpleAction(Messages.getString("DefaultCanvasBackgroundDialog_ExcludeCanvasesButton")) //$NON-NLS-1$ 
        {
            @Override
            protected void perform()
            {
                setExcludedCanvases(context);
            }
        }), "aligny bottom");
        AbstractWidgetAction<?> okAction =        
            new AbstractWidgetAction<Void>(Messages.getString("DefaultCanvasBackgroundDialog_OKButton"))  //$NON-NLS-1$
            {
                @Override
                protected void performAction(IWidget<Void> widget)
                {
                    // All model changes run inside one operation passed to context.perform under
                    // the undo label.
                    context.perform(Messages.getString("DefaultCanvasBackgroundDialog_SetDefaultBackgroundUndo"), new VoidOperation() //$NON-NLS-1$
                    {
                        @Override
                        public void execute()
                        {
                            DefaultCanvasBackgroundManager manager = DefaultCanvasBackgroundManager.getInstance(doc.getModel());
                            manager.setDefaultFill(fill); 
                            // With the image turned off, null is stored as the default image, so
                            // any earlier default image is dropped.
                            manager.setDefaultImage(useImage ? imageSource : null);
                            for (XCanvas canvas : getAllCanvases())
                            {
                                // The flags are equal only when a canvas's current state disagrees
                                // with the target state (use the default unless excluded), so only
                                // those canvases are written; for example, an excluded canvas that
                                // still uses the default is switched off.
                                if (canvas.isUseDefaultBackground() == exclusions.contains(canvas))
                                {
                                    canvas.setUseDefaultBackground(!exclusions.contains(canvas));
                                }
                            }

                        }
                    });
                    DefaultCanvasBackgroundDialog.this.dispose();
                }
            };
        AbstractWidgetAction<?> cancelAction =        
            new AbstractWidgetAction<Void>(Messages.getString("DefaultCanvasBackgroundDialog_CancelButton"))  //$NON-NLS-1$
            {
                @Override
                protected void performAction(IWidget<Void> widget)
                {
                    DefaultCanvasBackgroundDialog.this.dispose();
                }
            };
        AbstractWidgetAction<?>[] actions = { cancelAction, okAction };
        panel.add(new MigButtonPanel.HorizontalButtonPanel(actions, 0, false, "cancel, ok"), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10"); 
        return panel;
    }
    /**
     * Opens the exclusion dialog; exclusions changes only if that dialog's OK is pressed.
     */
    private void setExcludedCanvases(IActionContext context)
    {
        ExcludeCanvasesDialog dialog = new ExcludeCanvasesDialog(context);
        dialog.setDialogState(new DialogState(null));
        dialog.pack();
        dialog.centerToOwner();
        dialog.setResizable(false);
        dialog.pack();
        dialog.setVisible(true);
    }

    /**
     * Maps each document view to its canvas; views that are not presentation views map to null.
     */
    private List<XCanvas> getAllCanvases()
    {
        return CollectionUtilities.convertToList(this.doc.getViews(), new Converter<QDocumentView, XCanvas>()
        {
            public XCanvas convert(QDocumentView view)
            {
                return view instanceof QPresentationView ? ((QPresentationView)view).getSytalinCanvas().getXCanvas() : null;
            }            
        });
    }
    /**
     * Check list over all canvases that edits a working selection, which replaces exclusions only
     * on OK.
     */
    public class ExcludeCanvasesDialog extends SubxDialog
    {
        private Set<XCanvas> selection;
        
        public ExcludeCanvasesDialog(IActionContext context)
        {
            super(SubxUtilities.findRootFrame(context), Messages.getString("DefaultCanvasBackgroundDialog_ExcludeCanvasesButton"), true); //$NON-NLS-1$ 
            setLayout(new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$ 
            // Starts out sharing the exclusions set, so the list opens with the currently excluded
            // canvases checked.
            selection = exclusions;
            add (new CheckList<XCanvas>(new AbstractValueAction<Collection<XCanvas>>()
            {
                { updateAction(); }

                @Override
                protected void setValue(Collection<XCanvas> values)
                {
                    // Each edit stores a fresh set, so exclusions is not changed before OK.
                    selection = CollectionUtilities.createHashSet(values);
                }
                @Override
                protected Collection<XCanvas> getValue()
                {
                    return selection;
                }
            }, true, true) { { setValueOptions(getAllCanvases()); } }, "w :200:200, wrap"); //$NON-NLS-1$ 
            AbstractWidgetAction<?> okAction =        
                new AbstractWidgetAction<Void>(Messages.getString("DefaultCanvasBackgroundDialog_OKButton"))  //$NON-NLS-1$
                {
                    @Override
                    protected void performAction(IWidget<Void> widget)
                    {
                        exclusions = selection;
                        ExcludeCanvasesDialog.this.dispose();
                    }
                };
            AbstractWidgetAction<?> cancelAction =        
                new AbstractWidgetAction<Void>(Messages.getString("DefaultCanvasBackgroundDialog_CancelButton"))  //$NON-NLS-1$
                {
                    @Override
                    protected void performAction(IWidget<Void> widget)
                    {
                        ExcludeCanvasesDialog.this.dispose();
                    }
                };

            AbstractWidgetAction<?>[] actions = { cancelAction, okAction };
            add(new MigButtonPanel.HorizontalButtonPanel(actions, 0, false, "cancel, ok"), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10, gaptop 0"); 
        }
       
    }
}
