/*
 * Defines handlers that each take one exception type, read at construction from the type argument
 * a direct subclass gives, and decide from an exception's runtime class whether they apply.
 * AsyncTaskEx keys its handler map by getExceptionType, so a later handler of the same type
 * replaces an earlier one. Its onCancelled offers the exception to each handler in insertion order
 * and stops at the first whose handle returns true. Four shared static instances show a short
 * toast through UIUtil with one of the message constants.
 */
package com.seltara.common;

import android.app.Activity;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

/**
 * Handle the specified exception.
 * 
 * @param <T> the generic exception type.
 */
public abstract class ExceptionHandler<T extends Exception> {
    
    /** Create the default toast message for raising {@link SocketException}. */
    public static final String   NET_ERROR_MESSAGE = "";
    
    /** Create the default toast message for raising {@link SocketTimeoutException}. */
    public static final String   TIMEOUT_MESSAGE   = "";
    
    /** Create the default toast message for raising {@link JSONException}. */
    public static final String   DATA_ERROR_MESSAGE   = "";
    
    /** Create the default toast message for raising {@link Exception}. */
    public static final String   UNKNOWN_MESSAGE   = "";
    
    /** <PRE>
     * Simple handle:
     * Make a short time toast to notify the network error.
     * </PRE>
     * @see ExceptionHandler#NET_ERROR_MESSAGE
     */
    public static final ExceptionHandler<SocketException> NET_ERROR = new ExceptionHandler<SocketException>() {
        @Override
        protected void handleInternal(Activity context, SocketException e) {
            UIUtil.toast(context, NET_ERROR_MESSAGE);
        }
    };
    
    public static final ExceptionHandler<SocketTimeoutException> TIMEOUT = new ExceptionHandler<SocketTimeoutException>() {
        @Override
        protected void handleInternal(Activity context, SocketTimeoutException e) {
            UIUtil.toast(context, TIMEOUT_MESSAGE);
        }
    };
    
    public static final ExceptionHandler<JSONException> DATA_ERROR = new ExceptionHandler<JSONException>() {
        @Override
        protected void handleInternal(Activity context, JSONException e) {
            UIUtil.toast(context, DATA_ERROR_MESSAGE);
        }
    };
    
    /**
     * Its type is Exception, so with subclass handling on it accepts any Exception; AsyncTaskEx
     * appends it last when no Exception handler was registered, which makes it the fallback.
     */
    public static final ExceptionHandler<Exception> UNKNOWN = new ExceptionHandler<Exception>() {
        @Override
        protected void handleInternal(Activity context, Exception e) {
            UIUtil.toast(context, UNKNOWN_MESSAGE);
        }
    };
    
    /**
     * Lists the four shared handlers, broadest type last.
     */
    public static final ExceptionHandler<? extends Exception>[] DEFAULTS = new ExceptionHandler<?>[] {NET_ERROR, TIMEOUT, DATA_ERROR, UNKNOWN};
    
    /** Class flag / Key / Exception type. */
    private final Class<T> exceptionType;
    
    private final boolean handleSubclass;
    
    /**
     * Defaults to also handling subclasses of the type argument.
     */
    protected ExceptionHandler() {
        this(true);
    }
    
    protected ExceptionHandler(boolean handleSubclass) {
        // Runs in the constructor, so a subclass whose type argument can't be resolved fails here
        // with IllegalArgumentException before it can be used.
        exceptionType = getGenericTypeClassInstance();
        this.handleSubclass = handleSubclass;
    }
    
    /** DO NOT rewrite the method. */
    public final boolean handle(Activity context, Exception e) {
        boolean flag = false;
        if (isHandleableTo(e)) {
            // The cast cannot fail here because isHandleableTo has already checked that the class
            // of e is the type or, with subclass handling, a subtype of it.
            handleInternal(context, exceptionType.cast(e));
            flag = true;
        }
        return flag;
    }
    
    @SuppressWarnings("unchecked")
    private Class<T> getGenericTypeClassInstance() {
        Class<?> thisClass = getClass();
        // Only the immediate superclass is read: an anonymous new
        // ExceptionHandler<SocketException>() {...} yields a parameterized type whose argument is
        // SocketException, while a class extending an already concrete handler gets a plain Class
        // back and is rejected.
        Type superClass = thisClass.getGenericSuperclass();
        if (superClass instanceof Class<?>) {
            throw new IllegalArgumentException("Missing type parameter.");
        }
        
        ParameterizedType superGenericClass = (ParameterizedType) superClass;
        Type typeArgument = superGenericClass.getActualTypeArguments()[0];
        if (typeArgument instanceof Class<?>) {
            Class<?> typeArgumentCls = (Class<?>) typeArgument;
            if (typeArgumentCls.isArray()) {
                // String array
                throw new IllegalArgumentException("Type-argument cannot be array-type");
            }
            
            if (!Exception.class.isAssignableFrom(typeArgumentCls)) {
                throw new IllegalArgumentException("Type-argument can just use the subclass of Exception");
            }
            
            return (Class<T>) typeArgumentCls;
        }
        else if (typeArgument instanceof ParameterizedType) {
            // ArrayList<String>, Not support.
            throw new IllegalArgumentException("Type-argument cannot be ParameterizedType");
        }
        else if (typeArgument instanceof GenericArrayType) {
            // T[], V[], Not support.
            throw new IllegalArgumentException("Type-argument cannot be GenericArrayType");
        }
        else if (typeArgument instanceof WildcardType) {
            // ？，Not support.
            throw new IllegalArgumentException("Type-argument cannot be WildcardType");
        }
        else {
            // Reached for a type variable, such as a generic subclass that passes its own
            // parameter through.
            throw new IllegalArgumentException("Type-argument cannot determine a known type");
        }
    }
    
    public final Class<T> getExceptionType() {
        return exceptionType;
    }
    
    public final boolean isHandleSubclass() {
        return handleSubclass;
    }
    
    public final boolean isHandleableTo(Exception e) {
        // && binds tighter than ||, so an exact class match always passes and a subtype passes
        // only with handleSubclass; for example a SocketException handler built with false ignores
        // any subclass of SocketException. A null e throws NullPointerException.
        return exceptionType.equals(e.getClass()) || exceptionType.isAssignableFrom(e.getClass()) && handleSubclass;
    }
    
    protected abstract void handleInternal(Activity context, T e);
}
