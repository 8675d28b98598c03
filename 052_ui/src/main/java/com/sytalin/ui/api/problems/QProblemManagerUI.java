/*
 * Lets UI code refresh the shown problems and reach the underlying problem manager.
 */
package com.sytalin.ui.api.problems;

import com.sytalin.core.api.problems.QProblemManager;

public interface QProblemManagerUI
{
    void refreshProblems(boolean rebuild);

    QProblemManager getProblemManager();
}
