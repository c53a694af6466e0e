package com.seltara.common;

/**
 * Throws this error to indicate that your application's invocation of some operation or method is not true.
 * <p>
 * It is recommended that exceptions thrown to indicate this problem to be unchecked exceptions.
 * </p>
 * 
 */
public class InvocationException extends RuntimeException {
    
    private static final long serialVersionUID = 1652258228695254543L;
    
    public InvocationException() {
        super();
    }
    
    public InvocationException(String argDetailMessage) {
        super(argDetailMessage);
    }
    
    public InvocationException(Exception argThrowable) {
        super(argThrowable);
    }
    
    public InvocationException(String argDetailMessage, Exception argThrowable) {
        super(argDetailMessage, argThrowable);
    }
    
    @Override
    public final Exception getCause() {
        return (Exception) super.getCause();
    }
}
