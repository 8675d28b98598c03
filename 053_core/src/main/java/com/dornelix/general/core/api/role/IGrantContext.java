package com.dornelix.general.core.api.role;

/**
 * Marks the object that grants are given in, such as a model.
 */
public interface IGrantContext
{
}
