/*
 * Signals that a matrix passed its cell limit, with a localized message and title. The message is
 * a MessageFormat pattern filled at read time with the name given to setMatrixName, or a generic
 * matrix name when none was set.
 */
package com.sytalin.engine.internal.matrix;

import com.dornelix.general.core.api.OperationFailedException;

import java.text.MessageFormat;

public class MatrixSizeLimitExceededException extends OperationFailedException {
    private String matrixName;

    public MatrixSizeLimitExceededException() {
        super(Messages.getString("MatrixSizeLimitExceededException_CellLimitExceeded"),
                Messages.getString("MatrixSizeLimitExceededException_Title"));
    }

    public void setMatrixName(String matrixName) {
        this.matrixName = matrixName;
    }

    @Override
    public String getMessage() {
        return MessageFormat.format(super.getMessage(),
                matrixName == null ? Messages.getString("MatrixSizeLimitExceededException_GenericMatrixName")
                        : matrixName);
    }
}
