package com.sytalin.datalink.core.internal;

import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.api.change.Change;

/**
 * A change for editing a DataLinkMatrix, which mainly serves
 * to make sure that the matrix gets dirty when the edit is
 * undone or redone
 */
public class DirtyEdit extends Change 
{
	/**
	 * The related table
	 */
	QInternalMatrix table;
	
	/**
	 * The model
	 */
	QInternalModel model;
	
	/**
	 * Whether to dirty on just redo or undo
	 */
	boolean dirtyOnRedo;
	
	/**
	 * Constructor
	 * @param aMatrix the matrix being edited
	 */
	public DirtyEdit(QInternalMatrix aMatrix, boolean aDirtyOnRedo)
	{
		table = aMatrix;
		// The matrix must already belong to a model when the edit is created.
		model = table.getModel();
		dirtyOnRedo = aDirtyOnRedo;
	}
	
	/**
	 * Dirty the matrix
	 */
	protected void dirty()
	{
		table.dirtyRange(table.getFullRange(), null);
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.core.api.change.Change#redo()
	 */
	public void redo() 
	{
		// Exactly one direction dirties the full table range: redo when dirtyOnRedo is true, undo
		// otherwise.
		if (dirtyOnRedo)
		{
			dirty();
		}
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.core.api.change.Change#undo()
	 */
	public void undo() 
	{
		if (!dirtyOnRedo)
		{
			dirty();
		}
	}

}
