/*
 * Callbacks for the stages of a mouse drag: its start, each move, its end, or its cancellation.
 */
package com.dornelix.canvas.ui.iapi;

import com.dornelix.general.ui.iapi.swing.SubxMouseEvent;

/**
 * A helper that handles a drag.
 *
 */
public interface IDragHandler
{
    public void beginDrag(SubxMouseEvent e);
    public void drag(SubxMouseEvent e);
    public void endDrag(SubxMouseEvent e);
    public void cancelDrag();

    public class NullHandler implements IDragHandler
    {
        public void beginDrag(SubxMouseEvent e)
        {
        }
        public void drag(SubxMouseEvent e)
        {
        }
        public void endDrag(SubxMouseEvent e)
        {
        }
        public void cancelDrag()
        {
        }
    }

    /**
     * Shared handler that ignores every callback, for use where a handler is required but no drag
     * behaviour is wanted.
     */
    public static final IDragHandler cNoHandler = new NullHandler();
}
