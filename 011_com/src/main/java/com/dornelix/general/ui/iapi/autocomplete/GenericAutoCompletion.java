/*
 * Holds fixed completion data. The two-argument constructor uses the completion text as the commit
 * text as well.
 */
package com.dornelix.general.ui.iapi.autocomplete;

public class GenericAutoCompletion
    implements AutoCompletion
{

    String completion;
    String commit;
    /**
     * Characters of the completion the user has already typed. It must not exceed the completion's
     * length, since the harness inserts the substring after it and subtracts it from the caret to
     * find where the word starts.
     */
    int prefixLength;

    public GenericAutoCompletion(String completion, int prefixLength)
    {
        this(completion, completion, prefixLength);
    }
    
    public GenericAutoCompletion(String completion, String commit, int prefixLength)
    {
        this.completion = completion;
        this.commit = commit;
        this.prefixLength = prefixLength;
    }

    public int getPrefixLength()
    {
        return this.prefixLength;
    }
    
    public String getCompletion()
    {
        return this.completion;
    }
    
    public String getCommitCompletion()
    {
        return this.commit;
    }

}
