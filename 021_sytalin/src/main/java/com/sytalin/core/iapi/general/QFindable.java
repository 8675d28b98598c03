/*
 * Extends the findable interface with two localized type labels, read once when the interface is
 * initialized.
 */
package com.sytalin.core.iapi.general;

import com.dornelix.general.core.api.find.IFindable;

public interface QFindable extends IFindable
{
	String cNameType = Messages.getString("Findable0"); //$NON-NLS-1$
	String cCommentType = Messages.getString("Findable1"); //$NON-NLS-1$
}
