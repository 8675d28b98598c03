package com.sytalin.ui.iapi.actions;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.actions.SytalinActionUtils;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Internal utility methods for use with the XAction system.
 */
public class ActionUtilities {


    /**
     * Return an object that can be cast to the given class or
     * interface.  The returned object must either be an instance of
     * that class or another that publicly implements that interface,
     * or null.
     *
     * Actions typically attempt to access a capability exposed by the
     * current view, document frame, or other view-oriented class, and
     * use the result to perform some action.  To avoid typing the
     * above described approach over and over for every IAction
     * method, this convenience method provides a succinct alternative.
     *
     * Example: looking for anything providing the
     * QSelectionContext interface:
     *
     * QSelectionContext f =
     *   ActionUtilities.getComponentOfInterface(context, QSelectionContext.class);
     *
     * Looking for the AnnotatedPersistence class:
     *
     * AnnotatedPersistence p =
     *   ActionUtilities.getComponentOfInterface(context, AnnotatedPersistence.class);
     *
     * @param clazz the object's class or interface
     * @return an object of the requested class, or null
     */
    public static <T> T getComponentOfInterface(IActionContext context, Class<T> clazz) {

        // Try to find something that actually implements the class.
        T ret = context.getInterface(clazz);
        // The context's own provider wins; the Swing ancestor search runs only when the context
        // has nothing for clazz.
        if (ret == null) {
            // next best thing: find the nearest component ancestor (in the swing
            // hierarchy) that is assignable to the given class.
            Component c = context.getInterface(Component.class);
            // getAncestorOfClass starts at the parent of c, not c itself, and returns null when
            // nothing matches or there is no Component. clazz.cast then passes null through
            // unchanged.
            ret = clazz.cast(SwingUtilities.getAncestorOfClass(clazz, c));
        }

        // Null when neither the context nor any Swing ancestor supplies clazz.
        return ret;
    }

    /**
     * Return the QModelDocumentFrame for the injected context, or null
     * @param context
     * @return the QModelDocumentFrame at the context, or null
     */
    public static QModelDocumentFrame getModelFrame(IActionContext context) {
        // Uses the same lookup as AbstractBooleanSytalinDocAction.getTarget, so both agree on
        // which frame is current.
        return SytalinActionUtils.instance.getModelFrame(context);
    }

    
}
