package com.dornelix.general.ui.api.wizard;

import com.dornelix.general.core.iapi.document.DocumentHeightCalculator;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.widgets.TextArea;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

public abstract class WizardPane extends UpdatablePanel implements IUpdatable
{
	// Layout spacing
	public static final int cWidgetShimY = 4;	// Space between components
	public static final int cWidgetShimX = 4;
	/**
	 * Groups are spaced one more than widgets, so 4 becomes 5 in each direction.
	 */
	public static final int cGroupShimY = cWidgetShimY+1;
	public static final int cGroupShimX = cWidgetShimX+1;

	protected boolean inUpdate = false;

    /** Context. */
    private IWizardContext wizardContext;

    public WizardPane()
    {
        super();
        setName("WizardPane");
    }

    public boolean canAdvance()
    {
        return true;
    }
    
    /**
     * Return the pane following this one.  Generally, only the very last pane
     * returns null.  Infinite loops are possible, of course.
     */
    public abstract WizardPane getNextPane();
    
    /**
     * Accepts at once by default. Subclasses may override to validate and call veto() instead, or
     * accept later.
     */
    public void transition(boolean next, XWizard.Transition transition)
    {
        transition.accept();
    }
    
    public void willTransitionTo(boolean fromNext)
    {
        // Entering a pane always refreshes it, whichever direction it was entered from.
        update();
    }
    
    public boolean canFinish()
    {
        // This recurses through every following pane, so the chain must reach a pane whose next
        // pane is null. The result is true only if this pane and all following panes can advance.
        if (getNextPane() != null)
        {
            return canAdvance() && getNextPane().canFinish();
        }
        return canAdvance();
    }

    /**
     * Final so that the nested updatables, the subclass hook _update and the
     * context notification always run; subclasses override _update.
     */
    public final void update()
    {
        // inUpdate blocks re-entry, for example when paneContentsChanged leads back into update on
        // this pane.
        if (!inUpdate)
        {
            try
            {
                inUpdate = true;
                // Order: nested updatables first, then the subclass hook, then the context is told
                // the contents changed.
                super.update();
                _update();
                if (wizardContext != null)
                    wizardContext.paneContentsChanged(this);
            }
            finally
            {
                inUpdate = false;
            }
        }
    }

	protected void _update()
	{
	}

    /**
     * Get the context we belong to.
     */
    public IWizardContext getWizardContext()
    {
        return wizardContext;
    }

    /**
     * This should be called before the contents are edited or the transition from the
     * pane occurs.
     * @param _context
     */
    public void setWizardContext(IWizardContext _context)
    {
        wizardContext = _context;
    }

    /**
     * Get the wizard of the context, or null if there is no context.
     */
    public XWizard getWizard()
    {
        return wizardContext != null ? wizardContext.getWizard() : null;
    }

    /**
     * Delegate to the wizard context, or null if there is no context.
     */
    public Object getState()
    {
        if (wizardContext != null)
            return wizardContext.getState();
        return null;
    }
    
    /**
     * The preferred size of this pane is the maximum of the preferred size
     * of its parent and its next panes.  We do actual recursion here to get
     * accurate values.
     */
    public Dimension getPreferredSize()
    {
        Dimension mySize = super.getPreferredSize();
        // Each next pane's size already includes its own successors, so the maximum covers the
        // whole remaining chain. For example, 300x200 here and 400x150 next gives 400x200.
        WizardPane[] candidates = getAllNextPanes();
        for (WizardPane element : candidates)
        {
            Dimension size = element.getPreferredSize();
            mySize.width=Math.max(mySize.width,size.width);
            mySize.height=Math.max(mySize.height,size.height);
        }
        return(mySize);
    }

    /**
     * Return a list of all panels which might follow this one.  This helps us express more intelligent layout rules
     * with fancy transitions.
     * @return An array of the following panes, empty if there is none.
     */
    public WizardPane[] getAllNextPanes()
    {
        WizardPane nextPane = getNextPane();
        if (nextPane == null)
            return(new WizardPane[0]);
        return(new WizardPane[]{nextPane});
    }
    
    public boolean canGoBack()
    {
        return true;
    }

    /**
     * Create a read-only, word-wrapping text area for help text whose preferred
     * size is calculated for the given width.
     * @param text the help text
     * @param defaultWidth the width used to calculate the preferred size
     * @param background the background color
     * @return the text area
     */
    public static JTextArea getHelpArea(String text, final int defaultWidth, Color background)
    {
        JTextArea area = new TextArea()
        {
        	private String cacheText = null;
        	@Override
        	public Dimension getPreferredSize()
        	{
        		String text = getText();
        		// When the text is unchanged, the size stored by setPreferredSize on the last
        		// calculation is returned.
        		if ( ObjectUtilities.equals(text,cacheText) ) {
        			// if text hasn't changed, use cached size to avoid repeated calculation
        			return( super.getPreferredSize() );
        		}
        		
        		cacheText = text;
    			// Dimension size is based on the width passed to getHelpArea.
            	Dimension size = DocumentHeightCalculator.calculatePreferredSize( getText(),
            	                                                                  getFont(),
            	                                                                  defaultWidth );

            	// Storing the size makes the parent's getPreferredSize return it on later calls
            	// with the same text. The minimum is set too, so layouts do not squeeze the text
            	// below its calculated height.
            	setPreferredSize( size );
            	setMinimumSize( size );

            	return( size );
            }
        };
        
        area.setBorder( BorderFactory.createEmptyBorder() );
        area.setBackground( background );
        area.setWrapStyleWord( true );
        area.setLineWrap( true );
        area.setEditable( false );
        area.setText( text );
        
        return( area );
    }
}
