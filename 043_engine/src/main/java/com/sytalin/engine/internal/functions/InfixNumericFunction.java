/*
 * Abstract base for binary functions that adds nothing to BinaryFunction.
 */
package com.sytalin.engine.internal.functions;

public abstract class InfixNumericFunction extends BinaryFunction {}
