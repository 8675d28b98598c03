package com.dornelix.general.ui.iapi.autocomplete;

/**
 * Description class for auto completion.
 */
public interface AutoCompleteProvider
{
    /**
     * Return the next set of auto completions for the given input and offset.
     * 
     * @param input the input so far
     * @param offset the offset to auto complete
     * @return an array of AutoCompletions, or null when there are no more options
     */
    AutoCompletion[] complete(String input, int offset);
}
