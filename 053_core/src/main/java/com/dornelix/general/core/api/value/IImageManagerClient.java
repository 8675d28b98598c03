package com.dornelix.general.core.api.value;

/**
 * An owner of images (such as a document): each has its own XImageManager.
 */
public interface IImageManagerClient
{
}
