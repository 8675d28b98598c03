/*
 * Returns a fresh random UUID string as each key, so no counter is kept.
 */
package com.sytalin.datapush.core.iapi;

import java.util.UUID;

public class PrimaryKeyGeneratorString
implements QPrimaryKeyGenerator<String>
{
  public PrimaryKeyGeneratorString()
  {
  }

  public String nextKey()
  {
    return UUID.randomUUID().toString();
  }

}
