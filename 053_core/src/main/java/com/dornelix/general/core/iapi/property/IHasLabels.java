package com.dornelix.general.core.iapi.property;

import java.util.List;

/**
 * An object showing several text labels.
 */
public interface IHasLabels
{
	List<String> getLabels();
}
