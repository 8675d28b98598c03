/*
 * Watches for documents being opened. When the check-on-load preference is on and the run is not
 * automated, it scans a model document's problems in a background task, and if any problem has
 * ERROR level it installs a warning banner on the frame and passes the same banner to the frame's
 * problem manager. One shared instance is created in the static initializer and registered through
 * listen.
 */
package com.sytalin.ui.internal.problems;

import com.sytalin.core.api.problems.Problem;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.SytalinPreferences;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.document.ui.api.XDocumentApplicationUI;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.ui.api.async.AbstractAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;

import java.security.AccessController;
import java.util.Iterator;
import java.util.List;

public class ErrorWarning extends XDocumentApplicationUI.ListenerAdapter
{
    /**
     * Set once by the static initializer; instance returns it.
     */
    private static ErrorWarning sInstance;

    public static ErrorWarning instance()
    {
        return sInstance;
    }

    public void listen(QApplicationUI application)
    {
        // Registers the shared instance, not the receiver.
        application.addListener(sInstance);
    }

    static
    {
        sInstance = new ErrorWarning();
    }

    public ErrorWarning()
    {
    }

    public void uiApplicationDocumentOpened(XDocumentApplicationUI sender, XDocumentFrame docFrame)
    {
        if(!(new SytalinPreferences(SubxPreferences.instance().getUserPreferences())).isCheckOnLoad()) {
            return;
        }
        // When the test.automated system property reads true, no check runs; the property is read
        // inside doPrivileged.
        Boolean automated = AccessController.doPrivileged(Priv.getBooleanSystemProperty("test.automated"));
        if (automated.booleanValue()) {
            return;
        }
        if(docFrame instanceof QModelDocumentFrame)
        {
            final QModelDocumentFrame frame = (QModelDocumentFrame)docFrame;
            // The scan runs through AsyncUtilities under a titled progress, and success receives
            // its result.
            AsyncUtilities.run(frame.getFrame(), Messages.getString("ErrorWarning_ProgressTitle"), new AbstractAsyncTask<Boolean>(true) {

                public Boolean run()
                    throws Exception
                {
                    // The cast requires the frame to be a ModelFrame.
                    ProblemManager problemManager = ((ModelFrame)frame).getProblemManager();
                    List<Problem> problems = problemManager.getProblems();
                    Iterator iterator = problems.iterator();
                    do
                    {
                        if(!iterator.hasNext())
                            break;
                        Problem problem = (Problem)iterator.next();
                        // Stops at the first ERROR-level problem; warnings alone lead to false.
                        if(Problem.Level.ERROR.equals(problem.getLevel()))
                            return Boolean.valueOf(true);
                    } while(true);
                    return Boolean.valueOf(false);
                }

                public void success(Boolean value)
                {
                    // Only a true result shows the banner; the one panel goes to both the frame
                    // and the problem manager.
                    if(value.booleanValue())
                    {
                        ErrorWarningPanel panel = new ErrorWarningPanel(frame);
                        frame.setBannerComponent(panel);
                        ((ModelFrame)frame).getProblemManager().setBannerComponent(panel);
                    }
                }
            });
        }
    }

}
