/*
 * Printable views add a print method that takes a flag, and the helpers here suspend dirty-region
 * repaint tracking on a tab view's content pane during printing. Contexts that are not tab views,
 * or an absent repaint manager, make both helpers do nothing, and each prepareToPrint call should
 * be matched by an endPrint.
 */
package com.sytalin.ui.iapi.view;

import com.sytalin.ui.api.view.IViewUI;
import com.sytalin.ui.internal.general.TabView;
import com.dornelix.document.ui.iapi.actions.Printable;
import com.dornelix.general.ui.iapi.swing.SubxRepaintManager;

public interface PrintableView extends Printable {
	/**
	 * ModelDocumentViewUI treats this flag as suppressing the warning shown when nothing can be
	 * printed.
	 */
	public void doPrint(boolean usingDefaults);
	
	
	public static class ViewUtils {
	    public static void prepareToPrint(IViewUI.QViewUIContext context) {
	        if (context instanceof TabView) {
	            SubxRepaintManager dirtyMgr = SubxRepaintManager.getSubxRepaintManager();
	            if (dirtyMgr != null) {
	                // Blocks dirty regions for the tab's content pane. endPrint unblocks the same
	                // pane.
	                dirtyMgr.blockDirtyRects(((TabView)context).getContentPane());
	            }
	        }
	    }
	    public static void endPrint(IViewUI.QViewUIContext context) {
	        if (context instanceof TabView) {
	            SubxRepaintManager dirtyMgr = SubxRepaintManager.getSubxRepaintManager();
	            if (dirtyMgr != null) {
	                dirtyMgr.unblockDirtyRects(((TabView)context).getContentPane());
	            }
	        }
	    }
	}

}
