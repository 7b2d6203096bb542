package com.valnevel.codec.error;

public class ReadException extends Exception
{
}
