package com.sytalin.ui.internal.problems;

import com.sytalin.core.api.problems.Problem;
import com.sytalin.core.api.problems.QProblemManager;
import com.sytalin.core.internal.problems.ProblemManager;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.problems.QProblemManagerUI;

import java.util.List;

import javax.swing.SwingUtilities;

/** This class handles displaying of Problems
 */
public class ProblemManagerUI implements QProblemManagerUI {

    private QProblemManager problemManager;
    private QModelDocumentFrame modelFrame;
    private ErrorWarningPanel banner;
    
    public ProblemManagerUI(QModelDocumentFrame modelFrame) {
        this.modelFrame = modelFrame;
        problemManager = modelFrame.getModelDocument().getProblemManager();
    }
    
    @Override
    public QProblemManager getProblemManager() {
        return problemManager;
    }
    
    /**
     * refresh the list of problems, and display the error/warning banner if any
     * errors are found
     * 
     * @param showBannerIfErrors true for the banner to be displayed if any errors are found
     */
    @Override
    public synchronized void refreshProblems(boolean showBannerIfErrors){
        // Refresh first so the list read below is current.
        problemManager.refreshProblems();
        List<Problem> problems = problemManager.getProblems();
        // An empty list collapses the banner; a non-empty list without an ERROR, or with
        // showBannerIfErrors false, leaves the banner as it is.
        if (problems.size() == 0){
            this.hideBanner();
        } else if (showBannerIfErrors){
            for (Problem p : problems){
                // One ERROR-level problem is enough to show the banner.
                if (p.getLevel() == Problem.Level.ERROR){
                    this.showBanner();
                    break;
                }
            }
        }
    }
    
    /**
     * @param bannerPanel the banner panel to cache, if we were able to create a banner
     */
    public void cacheBanner(ErrorWarningPanel bannerPanel){
        this.banner = bannerPanel;
    }
    
    /**
     * Hide the error/warning banner by collapsing it
     */
    public void hideBanner(){
        // hide banner from swing event thread, after any show queued before it
        SwingUtilities.invokeLater(() -> {
            // Before any banner has been cached, hiding does nothing.
            if (this.banner != null){
                banner.setCollapsed(true);
            }
        });
    }
    
    private void showBanner() {
        
        // show banner from swing event thread
        SwingUtilities.invokeLater(() -> {
            // The cached banner is reused only while it is still the frame's banner component;
            // otherwise a new one replaces it both in the cache and in the frame.
            if ( banner != null && modelFrame.getBannerComponent() == banner){
                // banner was already in place - just update it
                banner.setCollapsed(false);
            } else{
                // build a banner
                ErrorWarningPanel banner = new ErrorWarningPanel(modelFrame);
                cacheBanner(banner);
                modelFrame.setBannerComponent(banner);
            }
        });
    }

    /**
     * Make sure the problems have been refreshed.
     */
        void ensureProblemsRefreshed() {
            ((ProblemManager)problemManager).ensureProblemsRefreshed();
        }

}
