package com.dornelix.general.ui.iapi.autocomplete;

/**
 * Description of an auto completion.
 */
public interface AutoCompletion
{
    /**
     * Count of characters before the caret that the completion already contains.
     */
    int getPrefixLength();
    String getCompletion();
    /**
     * Text written on commit; it may differ from the text shown in the list.
     */
    String getCommitCompletion();
}
