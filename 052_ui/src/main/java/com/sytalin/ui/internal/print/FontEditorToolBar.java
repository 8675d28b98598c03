/*
 * Builds a Swing toolbar that edits the text format of one mutable target and, optionally, the
 * background of a second target. It holds a font face combo, a size combo, bold and italic
 * buttons, a text colour chooser and, when a background target exists at construction, a fill
 * colour chooser. Each control is driven by an action that is also kept in the toolbar's list of
 * updatables. Edits flow from a widget through its action's perform step into the current target.
 * update() flows the other way, pushing the target's current values back into every registered
 * control. The text target can be swapped at any time through setTextTarget, which refreshes all
 * controls.
 */
package com.sytalin.ui.internal.print;

import com.sytalin.ui.internal.general.Images;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasTextFormat;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.SubxColors;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.swing.ToolBar;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarButton;
import com.dornelix.general.ui.iapi.widgets.PaintChooserPopup;
import com.dornelix.general.ui.iapi.widgets.PaintChooserToolbarButton;
import com.dornelix.general.ui.iapi.widgets.ToolbarComboBox;

import java.awt.Color;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class FontEditorToolBar extends ToolBar implements IUpdatable
{
    // members
    IHasTextFormat.Mutable textTarget;
    /**
     * Its value when construct() runs decides whether a fill colour button is built at all;
     * BackgroundColorAction reads it directly as an inner class.
     */
    IHasBackground.Mutable backgroundTarget;
    
    /// the actions
    ArrayList<IUpdatable> actions = new ArrayList<IUpdatable>();
    
    // constants
    private static final String iconPath = "/com/sytalin/ui/images/";	
	
    // construction
    public FontEditorToolBar(IHasTextFormat.Mutable target,IHasBackground.Mutable ihbTarget)
    {
    	super(Messages.getString("FontEditorToolBar0")); //$NON-NLS-1$
        // Both targets must be assigned before construct(), because construct checks the
        // background target and its final update() reads the text target through the actions.
        backgroundTarget = ihbTarget;
        textTarget = target;
        construct();
    }
    
    // set the target 
    public void setTextTarget(IHasTextFormat.Mutable target)
    {
        textTarget = target;
        // Refreshing after the swap makes every control show the new target's values, or become
        // disabled when the new target is null.
        update();
    }
    
    protected void construct()
    {
        // font face
        AbstractWidgetAction<String> faceAction = new FontFaceAction(this);
        // Registering the action here is what lets update() refresh this combo; an action left out
        // of the list would keep showing stale values.
        actions.add(faceAction);
        ComboBox<String> fontFaceCombo = (ComboBox)new ToolbarComboBox(faceAction,186);
        fontFaceCombo.setName("FontCombo"); //$NON-NLS-1$
        // Unfocusable toolbar combos do not take keyboard focus away from the edited component
        // when clicked.
        fontFaceCombo.setFocusable(false);
        
        fontFaceCombo.setEditable(false);
        fontFaceCombo.setBackground(Color.white);
        add(fontFaceCombo);
        
        // spacer
        add(Box.createHorizontalStrut(5));
        
        
        // font size
        FontSizeAction sizeAction = new FontSizeAction(this);
        actions.add(sizeAction);
        ComboBox<Number> fontSizeCombo = (ComboBox)new ToolbarComboBox(sizeAction,50);
        fontSizeCombo.setName("SizeCombo"); //$NON-NLS-1$
        fontSizeCombo.setFocusable(false);
        fontSizeCombo.setEditable(false);
        fontSizeCombo.setBackground(Color.white);
        add(fontSizeCombo);
        
        add(Box.createHorizontalStrut(5));
        
        // bold
        FontBoldAction boldAction = new FontBoldAction(this);
        actions.add(boldAction);
        InspectorToolBarButton button = new InspectorToolBarButton(boldAction);
        button.setName("Bold"); //$NON-NLS-1$
        add(button);
        
        // italic
        FontItalicAction italicAction = new FontItalicAction(this);
        actions.add(italicAction);
        button = new InspectorToolBarButton(italicAction);
        button.setName("Italic"); //$NON-NLS-1$
        add(button);

        add(Box.createHorizontalStrut(5));
        
        // color
        AbstractInspectorAction<Color> colorAction = new FontColorAction(this);
        actions.add(colorAction);
        PaintChooserPopup<Color> popup = PaintChooserPopup.createPopup(Color.class,this,false,false);
        popup.setName("ColorCombo"); //$NON-NLS-1$
        PaintChooserToolbarButton popupButton = new PaintChooserToolbarButton(colorAction,popup);
        popupButton.setColorPaintRect(Images.sColorPaintRect);
        add(popupButton);

        // If there is a background target, add a fill color button.
        if (this.backgroundTarget != null)
        {
            // fill color
            AbstractInspectorAction<SubxPaint> backgroundAction = new BackgroundColorAction(this);
            actions.add(backgroundAction);
            PaintChooserPopup<SubxPaint> pColorPopup = PaintChooserPopup.createPopup(SubxPaint.class,this,false,true);
            pColorPopup.setName("ColorCombo"); //$NON-NLS-1$
            PaintChooserToolbarButton pColorPopupButton = new PaintChooserToolbarButton(backgroundAction,pColorPopup);
            pColorPopupButton.setColorPaintRect(Images.sColorPaintRect);
            add(pColorPopupButton);
        }
        
        // filler
        add(Box.createHorizontalGlue());
        
        // Runs once every control exists and is registered, so each control starts in step with
        // the initial targets.
        update();
    }

    public void selectionChanged(){update();}
    /**
     * The toolbar has no action of its own to expose through IUpdatable, so it returns null.
     */
    public AbstractInspectorAction<Void> getAction(){return null;}

    public void update()
    {
        // Refresh order follows registration order: face, size, bold, italic, text colour, then
        // fill colour when present.
        Iterator<IUpdatable> iter = actions.iterator();
        for (;iter.hasNext();)
            iter.next().update();
    }
    
    // images
    public static Icon getIcon(String iconName)
    {
    	// For example, "TextBold.png" resolves to "/com/sytalin/ui/images/TextBold.png"; the
    	// leading slash makes getResource search from the classpath root rather than this package.
    	String path =  new StringBuilder(iconPath).append(iconName).toString();
    	URL url = FontEditorToolBar.class.getResource(path);
    	// getResource yields null for a missing resource, so a wrong name fails here with the full
    	// path rather than later as an empty icon.
    	if (url == null)
    		throw new RuntimeException(new StringBuilder("Icon url not found for ").append(path).toString()); //$NON-NLS-1$
    	return new ImageIcon(url);
    }
    
    //--------------------------
    // abstract base action
    public static abstract class FontEditAction<T> extends AbstractWidgetAction<T>
    {
        /**
         * The toolbar is read on every call instead of caching its target, so actions follow
         * setTextTarget without being rebuilt.
         */
        private FontEditorToolBar editor;
        
        public FontEditAction(FontEditorToolBar editor)
        {
            super(editor);
            this.editor = editor;
        }
        
        public void performAction(IWidget<T> widget)
        {
            // With no text target a click is ignored rather than reaching perform with null.
            if (editor.textTarget != null)
                perform(widget,editor.textTarget);
        }

        protected void updateAction()
        {
            // Disables the control when there is no target and only queries the target when one
            // exists, so update implementations may assume a non-null target.
            this.setEnabled(editor.textTarget != null);
            if (editor.textTarget != null) 
                update(editor.textTarget);
        }
        /**
         * Subclasses copy the target's current value into the control here.
         */
        protected abstract void update(IHasTextFormat.Mutable target);
        /**
         * Subclasses apply the widget's value to the target here; it is called only with a
         * non-null target.
         */
        protected abstract void perform(IWidget<T> widget,IHasTextFormat.Mutable target);
    }   
    
    public static class FontBoldAction extends FontEditAction<Boolean>
    {
        public FontBoldAction(FontEditorToolBar container)
        {
            super(container);
            setTooltip(Messages.getString("FontEditorToolBar9")); //$NON-NLS-1$
            putValue(SMALL_ICON, Images.instance().getIcon("TextBold.png")); //$NON-NLS-1$
            setCurrentOptions(CollectionUtilities.cBooleans);
        }

        /**
         * The widget value is ignored: the new state is derived from the target itself.
         */
        protected void perform(IWidget<Boolean> value, IHasTextFormat.Mutable target)
        {
            boolean bold;
            // A mixed selection raises MultipleValueException and counts as not bold, so pressing
            // the button on text that is partly bold makes all of it bold.
            try{bold = target.isFontBold();}catch(MultipleValueException ex){ bold = false;}
            target.setFontBold(!bold);
        }

        protected void update(IHasTextFormat.Mutable target)
        {
            // A mixed selection shows the button as not pressed, matching the toggle rule in
            // perform.
            try{this.setCurrentValue(target.isFontBold());} catch (MultipleValueException ex){setCurrentValue(false);};
        }
    }
    
    public static class FontItalicAction extends FontEditAction<Boolean>
    {
        public FontItalicAction(FontEditorToolBar container)
        {
            super(container);
            setTooltip(Messages.getString("FontEditorToolBar11")); //$NON-NLS-1$
            putValue(SMALL_ICON, Images.instance().getIcon("TextItalic.png")); //$NON-NLS-1$
            setCurrentOptions(CollectionUtilities.cBooleans);
        }
        
        protected void perform(IWidget<Boolean> value, IHasTextFormat.Mutable target)
        {
            boolean italic;
            // Same toggle rule as bold: partly italic text counts as not italic and becomes fully
            // italic.
            try{italic = target.isFontItalic();}catch(MultipleValueException ex){ italic = false;}
            target.setFontItalic(!italic);
        }

        protected void update(IHasTextFormat.Mutable target)
        {
            try{this.setCurrentValue(target.isFontItalic());} catch(MultipleValueException ex){setCurrentValue(false);};
        }
    } 
    
    public static class FontSizeAction extends FontEditAction<Number>
    {
        public FontSizeAction(FontEditorToolBar container)
        {
            super(container);
            setTooltip(Messages.getString("FontEditorToolBar13")); //$NON-NLS-1$
            setCurrentOptions(UIUtilities.cFontSizes);
        }

        protected void perform(IWidget<Number> value, IHasTextFormat.Mutable target)
        {
            // Any Number option is narrowed to float, e.g. an Integer 12 becomes 12.0f; a null
            // widget value would fail here.
            float fontSize =  value.getValue().floatValue();
            target.setFontSize(fontSize);
        }

        protected void update(IHasTextFormat.Mutable target)
        {
            // A mixed size sets null, so the combo shows no single size rather than one of the
            // differing sizes.
            try{this.setCurrentValue(target.getFontSize());} catch(MultipleValueException ex){ setCurrentValue(null);};
        }
    }  
    
    public static class FontFaceAction extends FontEditAction<String>
    {
        public FontFaceAction(FontEditorToolBar container)
        {
            super(container);
            setTooltip(Messages.getString("FontEditorToolBar14")); //$NON-NLS-1$
            setCurrentOptions(UIUtilities.cFontNames);
        }
        
        protected void perform(IWidget<String> value, IHasTextFormat.Mutable target)
        {
            String fontFace = value.getValue();
            target.setFontFace(fontFace);
        }

        protected void update(IHasTextFormat.Mutable target)
        {
            // As with size, differing font faces across the target leave the combo with no value.
            try{this.setCurrentValue(target.getFontFace());} catch(MultipleValueException  ex){ setCurrentValue(null);};
        }
    }
    
    public static class FontColorAction extends FontEditAction<Color>
    {
        public FontColorAction(FontEditorToolBar container)
        {
            super(container);
            setTooltip(Messages.getString("FontEditorToolBar15")); //$NON-NLS-1$
            putValue(SMALL_ICON, Images.instance().getIcon("TextColor.png")); //$NON-NLS-1$
            // Seeds the recorded colour with black before any colour has been applied.
            putValue("LastSetValue", Color.BLACK); //$NON-NLS-1$
            setCurrentOptions(SubxColors.cColorPalette);
        }
        
        protected void perform(IWidget<Color> value, IHasTextFormat.Mutable target)
        {
            Color lastColor =  value.getValue();
            target.setForegroundColor(lastColor);
            // Recorded only after the target accepts the colour, so "LastSetValue" holds the last
            // colour actually applied through this action.
            putValue("LastSetValue", lastColor); //$NON-NLS-1$
        }

        protected void update(IHasTextFormat.Mutable target)
        {
            // A mixed foreground colour clears the control's current value.
            try{this.setCurrentValue(target.getForegroundColor());} catch (MultipleValueException  ex){setCurrentValue(null);};
        }
    } 

    /**
     * Not a FontEditAction, because it works on the background target; being an inner class, it
     * reads backgroundTarget straight from the enclosing toolbar.
     */
    public class BackgroundColorAction extends AbstractWidgetAction<SubxPaint>
    {
        public BackgroundColorAction(FontEditorToolBar container)
        {
            super(container);
            this.setTooltip(Messages.getString("FontEditorToolBar_BackgroundTooltip"));
            this.putValue(SMALL_ICON, Images.instance().getIcon("FillColor.png"));
            // The recorded value starts as white, unlike the text colour action, which starts as
            // black.
            putValue("LastSetValue", Color.WHITE); //$NON-NLS-1$
        }

        @Override
        protected void performAction(IWidget<SubxPaint> widget)
        {
            // Guards the write so a click does nothing if there is no background target.
            if (backgroundTarget != null)
            {
                SubxPaint lastColor =  widget.getValue();
                backgroundTarget.setBackgroundColor(lastColor);
                putValue("LastSetValue", lastColor); //$NON-NLS-1$
            }
        }

        @Override
        protected void updateAction()
        {
            // Enabled only when a background target exists and reports that its background colour
            // can be set.
            setEnabled(backgroundTarget != null && backgroundTarget.canSetBackgroundColor());
            // The background is read only while the action is enabled, so a disabled button never
            // queries the target.
            if (enabled)
            {
                try
                {
                    this.setCurrentValue(backgroundTarget.getBackgroundColor());
                }
                catch (MultipleValueException  ex)
                {
                    // A background that differs across the target clears the control's value.
                    setCurrentValue(null);
                }
            }
        }
    }
}
