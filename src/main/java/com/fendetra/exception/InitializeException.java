package com.fendetra.exception;

/**
 * Thrown when a toolkit class is used before the toolkit was initialised (initializeAPI with a valid licence).
 */
public class InitializeException extends USToolkitException
{
    private static final long serialVersionUID = 1L;

    /** When set, each new USToolkitException flips USToolkitException.debugFlag. */
    public static boolean toggleFlag = false;

    public InitializeException()
    {
        super();
    }

    public InitializeException(int errcode, String errtext)
    {
        super(errcode, errtext);
    }

    public InitializeException(String errtext)
    {
        super(errtext);
    }
}
