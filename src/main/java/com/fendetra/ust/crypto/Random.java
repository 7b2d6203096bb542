/*
 * Returns random bytes from the shared justoolkit.engine, after checking that the engine exists
 * and that the requested length is not zero.
 */
package com.fendetra.ust.crypto;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.MalformedDataException;
import com.fendetra.justoolkit;

public class Random
{
  public Random()
    throws InitializeException
  {
    if (justoolkit.engine == null)
      throw new InitializeException();
  }

  public byte[] generateRandom(int length)
    throws Exception
  {
    // Only zero is rejected here, with the length as message text. Other values, including
    // negatives, go to engine.random as given.
    if (length == 0)
      throw new MalformedDataException(String.valueOf(length));
      return justoolkit.engine.random(length);
    }

    public String getDebugErrorMSG()
      throws Exception
    {
      return justoolkit.engine.getDebugErrorMessage();
    }

    public int getErrorCode()
    {
        return justoolkit.engine.getErrorCode();
    }

    public String getErrorMSG()
      throws Exception
    {
        return justoolkit.engine.getErrorMessage();
    }
}
