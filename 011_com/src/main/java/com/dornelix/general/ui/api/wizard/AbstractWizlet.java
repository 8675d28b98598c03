/*
 * Drives one section of a wizard: a run of WizardPanes that starts at first, with current as the
 * pane on show and visitedPanes holding the panes advanced past. advance, goBack and finish ask
 * the current pane to transition, and the pane's accept or veto callback either commits the move
 * or rolls it back. An accepted move sets current and tells parentWizard to show the new pane.
 * When this section runs out of panes, control passes to the chained next wizlet through
 * advanceToFirst, and back to previous once the stack is empty. setInitialPane must be called
 * before advanceToFirst.
 */
package com.dornelix.general.ui.api.wizard;

import java.util.Stack;

public abstract class AbstractWizlet implements IWizlet
{
    protected XWizard parentWizard;
    private IWizlet previous;
    private IWizlet next;
    
    protected WizardPane first;
    protected WizardPane current;
    /**
     * The pane most recently advanced past is on top; goBack pops it.
     */
    private Stack<WizardPane> visitedPanes = new Stack<WizardPane>();
    
    public AbstractWizlet()
    {
    }
    
    public AbstractWizlet(XWizard parent)
    {
        this.parentWizard = parent;
    }
    
    public void setParentWizard(XWizard wizard)
    {
        this.parentWizard = wizard;
    }
    
    public void setInitialPane(WizardPane initialPane)
    {
        first = initialPane;
        if (first != null)
            first.setWizardContext(this);
    }
    
    public WizardPane getFirst()
    {
        return first;
    }
    
    public WizardPane getCurrent()
    {
        return current;
    }
    
    /**
     * False when there is no pane, when the pane refuses, or when the last pane has no chained
     * wizlet to move on to.
     */
    public boolean canAdvance()
    {
        if (current == null)
            return false;
        if (!current.canAdvance())
            return false;
        // if current pane has no next and no wizlet has been chained, then we can't advance
        if ((current.getNextPane() == null) && (next == null))
            return false;
        return true;
    }

    public void advance()
    {
        WizardPane nextPane = current.getNextPane();
        // current is pushed before the pane is asked, so a veto can pop it back into current and
        // keep the stack and current consistent.
        visitedPanes.push(current);
        if (nextPane == null)
        {
            if (next != null)
            {
                // At the end of this section, the next wizlet shows its own first pane; veto
                // restores the pane pushed above.
                current.transition(true, new XWizard.Transition()
                {
                    public void accept()
                    {
                        next.advanceToFirst(AbstractWizlet.this);
                    }
                    
                    public void veto()
                    {
                        current = visitedPanes.pop();
                    }
                });
            }
            else
            {
                // With no next pane and no chained wizlet, advancing finishes the wizard.
                finish();
            }
        }
        else
        {
            transitionTo(nextPane, true);
        }
    }
    
    public boolean canGoBack()
    {
        // Going back is possible if a pane was visited here or the previous wizlet can still go
        // back.
        if (visitedPanes.isEmpty()
                && ((previous == null) || !previous.canGoBack()))
            return false;
        return true;
    }
    
    public void goBack()
    {
        if (visitedPanes.isEmpty())
        {
            // Nothing is visited in this section, so current is cleared and the previous wizlet
            // pops its own stack.
            current = null;
            if (previous != null)
                previous.goBack();
        }
        else
        {
            WizardPane pane = visitedPanes.pop();
            // On a veto of this backward move, transitionTo pushes the pane back onto the stack.
            transitionTo(pane, false);
        }
    }
    
    public boolean canFinish()
    {
        if (current == null)
            return false;
        // WizardPane.canFinish also checks every following pane, and any chained wizlet must agree
        // as well.
        if (!current.canFinish())
            return false;
        // a chained wizlet must also be able to finish
        if ((next != null) && !next.canFinish())
            return false;
        return true;
    }
    
    public void finish()
    {
        // Finishing walks the chain, so the last wizlet's pane gets the transition and reports
        // itself to parentWizard.
        if (next != null)
        {
            next.finish();
        }
        else
        {
            current.transition(true, new XWizard.Transition()
            {
                public void accept()
                {
                    parentWizard.finish(AbstractWizlet.this);
                }
                
                public void veto()
                {
                }
            });
        }
    }
    
    public boolean canCancel()
    {
        // TODO give panes a chance to veto cancellation
        return true;
    }
    
    public void cancel()
    {
        // TODO we need to support reverse transitions since we can't just unchain the wizard
        current.transition(false, new XWizard.Transition()
        {
            public void accept()
            {
            }

            public void veto()
            {
            }
        });
    }
    
    public void advanceToFirst(IWizardContext previousContext)
    {
        // Only valid while nothing has been advanced past in this wizlet.
        if (!visitedPanes.isEmpty())
            throw new IllegalStateException("Already transitioned past the first wizard pane");
        
        transitionTo(first, true);
    }
    
    /**
     * Example: with panes A then B and current A, advance pushes A and asks A.transition; accept
     * makes B current and shows it, and a forward veto pops A back into current. With no current
     * pane, accept runs at once.
     */
    private void transitionTo(final WizardPane newPane, final boolean next)
    {
        XWizard.Transition transition = new XWizard.Transition()
        {
            public void accept()
            {
                current = newPane;
                current.setWizardContext(AbstractWizlet.this);
                current.willTransitionTo(next);
                parentWizard.transition(newPane, AbstractWizlet.this);
            }
            
            public void veto()
            {
                if (next)
                {
                    if (!visitedPanes.isEmpty())
                    {
                        current = visitedPanes.pop();
                    }
                }
                else
                {
                    visitedPanes.push(newPane);
                }
            }
        };
        if (current != null)
        {
            current.transition(next, transition);
        }
        else
        {
            transition.accept();
        }
    }

    public IWizlet getNext()
    {
        return next;
    }

    public void setNext(IWizlet wizlet)
    {
        this.next  = wizlet;
    }

    public IWizlet getPrevious()
    {
        return previous;
    }

    public void setPrevious(IWizlet wizlet)
    {
        this.previous  = wizlet;
    }
    
    public void paneContentsChanged(WizardPane pane)
    {
        // Dropped when no parent wizard is set.
        if (parentWizard != null)
            parentWizard.paneContentsChanged(pane);
    }

    public void showMessageDialog(String message, String title, int type)
    {
        if (parentWizard != null)
            parentWizard.showMessageDialog(message, title, type);
    }

    public XWizard getWizard()
    {
        return parentWizard;
    }

    public void dispose()
    {
        // Only current is cleared; the stack and the chain links stay.
        current = null;
    }
}
