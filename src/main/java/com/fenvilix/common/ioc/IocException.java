package com.fenvilix.common.ioc;

/**
 * Thrown by the Ioc container for a missing, duplicate or unbuildable entry
 */
public class IocException extends RuntimeException
{
    public IocException(String message)
    {
        super(message);
    }

    public IocException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
