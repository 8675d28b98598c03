/*
 * Defines a fixed set of summary kinds, each pairing a display name looked up through Messages
 * with a function name string. The constructor is private, so these static constants are the only
 * instances. summaryTypeForFunctionName maps a function name back to its constant by scanning
 * cAllSummaries.
 */
package com.sytalin.engine.iapi;

public class SummaryType {

    protected String name;
    protected String functionName;

    private SummaryType(String n, String fn) {
        name = n;
        functionName = fn;
    }
    
    public String getName() {
        return name;
    }
    
    public String getFunctionName() {
        return functionName;
    }

    public static final SummaryType cSumSummary = new SummaryType(Messages.getString("SummaryType0"), "sum"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final SummaryType cAverageSummary = new SummaryType(Messages.getString("SummaryType2"), "average"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final SummaryType cCountSummary = new SummaryType(Messages.getString("SummaryType4"), "count"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final SummaryType cCountASummary = new SummaryType(Messages.getString("SummaryType5"), "countA"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final SummaryType cMaxSummary = new SummaryType(Messages.getString("SummaryType6"), "max"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final SummaryType cMinSummary = new SummaryType(Messages.getString("SummaryType8"), "min"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final SummaryType cProductSummary = new SummaryType(Messages.getString("SummaryType10"), "product"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * This array's order, not the declaration order, is what the lookup scans and what callers
     * iterating it see; average comes after countA here.
     */
    public static SummaryType[] cAllSummaries = new SummaryType[] {
                                    cSumSummary, cCountSummary, cCountASummary, cAverageSummary, cMaxSummary, 
                                    cMinSummary, cProductSummary,
    };

    /**
     * Matching uses String.equals, so it is exact and case-sensitive: "countA" matches but
     * "counta" does not. An unknown name, or null, returns null.
     */
    public static SummaryType summaryTypeForFunctionName(String fn) {
        for (SummaryType st : cAllSummaries) {
            if (st.getFunctionName().equals(fn)) {
                return st;
            }
        }
        return null;        
    }

}
