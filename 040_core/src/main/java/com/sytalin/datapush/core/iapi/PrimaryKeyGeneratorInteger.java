/*
 * Counts Integer keys upward from one past lastKey: lastKey 7 yields 8, 9, 10.
 */
package com.sytalin.datapush.core.iapi;

public class PrimaryKeyGeneratorInteger
implements QPrimaryKeyGenerator<Integer>
{
  private int nextKey = 1;

  public PrimaryKeyGeneratorInteger()
  {
    this(0);
  }
  
  public PrimaryKeyGeneratorInteger(int lastKey)
  {
    this.nextKey = lastKey + 1;
  }

  public Integer nextKey()
  {
    return nextKey++;
  }

}
