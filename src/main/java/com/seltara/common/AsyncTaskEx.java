package com.seltara.common;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.LinkedHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * <pre>
 * 建议：
 *      1.publishProgress(Progress...)方法改为{@link AsyncTaskEx#publishProgress(Object...)}
 * </pre>
 * 
 * An enhanced version of {@link AsyncTask}.<br/>
 * You can handle the specified type of exception.<br/>
 * How to use:<br/>
 * <ol>
 *      <li>Implement {@link AsyncTaskEx#doInBackground(Object...)}</li>
 *      <li>Call {@link AsyncTaskEx#error(String)} when want to quit manually.</li>
 *      <li>Handling exception:
 *      <ul>
 *          <li>If the specific handler can't satisfied, you can override {@link AsyncTaskEx#onSetExceptionHandlers()} and
 *          call {@link AsyncTaskEx#addExceptionHandler(ExceptionHandler)} to add another one.</li>
 *          <li>Override {@link AsyncTaskEx#onCancelled(Exception)} of course.</li>
 *      </ul></li>
 * </ol>
 * 
 * @param <Params> the type of the parameters sent to the task upon execution
 * @param <Progress> the type of the progress units published during the background computation
 * @param <Result> the type of the result of the background computation
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {
    /** Default exception for cancel-action */
    private static final CancellationException DEFAULT_CANCELLATION_EXCEPTION = new CancellationException("");
    /** {@link ExceptionHandler} mapping */
    private final LinkedHashMap<Class<? extends Exception>, ExceptionHandler<? extends Exception>> handlers = new LinkedHashMap<Class<? extends Exception>, ExceptionHandler<? extends Exception>>();
    /** Execution body */
    private final AsyncTaskDelegate asyncTaskDelegate = new AsyncTaskDelegate();
    /** Association context */
    private final Activity context;
    
    /**
     * Invocation this constructor. And the exception handlers should be not register.
     * 
     * @param context Context
     */
    protected AsyncTaskEx(Activity context) {
        this.context = context;
    }
    
    public final boolean isCancelled() {
        return asyncTaskDelegate.isCancelled();
    }
    
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return asyncTaskDelegate.cancel(mayInterruptIfRunning);
    }
    
    public final Result get() throws InterruptedException, ExecutionException {
        return asyncTaskDelegate.get();
    }
    
    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return asyncTaskDelegate.get(timeout, unit);
    }
    
    public final AsyncTask.Status getStatus() {
        return asyncTaskDelegate.getStatus();
    }
    
    /**
     * Executes the task with the specified parameters. The task returns itself (this) so that the caller can keep a reference to it.
     * 
     * @param params The parameters of the task.
     * @return
     */
    public final AsyncTaskEx<Params, Progress, Result> execute(Params... params) {
        asyncTaskDelegate.execute(params);
        return this;
    }
    
    /**
     * Indicate progress.
     * 
     * @param values The progress values to update the UI with.
     */
    protected final void publishProgress(Progress... values) {
        asyncTaskDelegate.publishProgressInternal(values);
    }
    
    /**
     * Add an exception handler to {@link AsyncTaskEx#handlers}.
     * 
     * @param handler {@link ExceptionHandler}
     */
    protected final void addExceptionHandler(ExceptionHandler<? extends Exception> handler) {
        handlers.put(handler.getExceptionType(), handler);
    }
    
    /**
     * Throw the specified error message {@link CancellationException} to try to cancel {@link AsyncTaskEx} executing. <b>
     * (Attention: This method only invocation in
     * {@link AsyncTaskEx#doInBackground(Object...)} is valid.)
     * 
     * @param <T> Generic object
     * @param msg Error message
     * @throws java.util.concurrent.CancellationException
     */
    protected final <T> T error(String msg) throws CancellationException {
        throw new CancellationException(msg);
    }
    
    protected final Activity getContext() {
        return context;
    }
    
    /**
     * The method hooked to initialize all of the {@link ExceptionHandler}'s which will be used to handling specified exceptions. Also be used to setting spread
     * exception.<br/>
     * This method invoked in {@link AsyncTask#onPreExecute()}.<br/>
     * You can overwrite the method and set another exception or specification exception.<br/>
     * 
     * @see AsyncTaskEx#addExceptionHandler(ExceptionHandler)
     */
    protected void onSetExceptionHandlers() {
        addExceptionHandler(new ExceptionHandler<CancellationException>() {
            @Override
            protected void handleInternal(Activity context, CancellationException e) {
                UIUtil.showDialog(AsyncTaskEx.this.context, e.getMessage());
            }
        });
        
        addExceptionHandler(new ExceptionHandler<InvocationException>() {
            @Override
            protected void handleInternal(Activity context, InvocationException e) {
                onCancelled(e.getCause());
            }
        });
        
        addExceptionHandler(ExceptionHandler.NET_ERROR);
        
        addExceptionHandler(ExceptionHandler.DATA_ERROR);
        
        addExceptionHandler(ExceptionHandler.TIMEOUT);
    }
    
    /**
     * Runs on the UI thread before {@link #doInBackground}.
     * 
     * @see AsyncTaskEx#onPostExecute
     * @see AsyncTaskEx#doInBackground
     */
    protected void onPreExecute() {
    }
    
    /**
     * Runs on the UI thread after {@link AsyncTaskEx#doInBackground}. The specified result is the value returned by {@link AsyncTaskEx#doInBackground}.
     * 
     * @param result The result of the operation computed by {@link AsyncTaskEx#doInBackground}.
     * @see AsyncTaskEx#onPreExecute
     * @see AsyncTaskEx#doInBackground
     * @see AsyncTaskEx#onCancelled(Exception)
     */
    protected void onPostExecute(Result result) {
    }
    
    /**
     * Runs on the UI thread after {@link AsyncTaskEx#publishProgress} is invoked. The specified values are the values passed to
     * {@link AsyncTaskEx#publishProgress}.
     * 
     * @param values The values indicating progress.
     * @see AsyncTaskEx#publishProgress
     * @see AsyncTaskEx#doInBackground
     */
    protected void onProgressUpdate(Progress... values) {
    }
    
    /**
     * <p>
     * Applications should preferably override this method in order to handle task cancellation within their own thread.
     * </p>
     * <p>
     * Runs on the UI thread after {@link #cancel(boolean)} is invoked and {@link AsyncTaskEx#doInBackground(Object...)} has finished. The default implementation
     * doesn't do anything except {@link ExceptionHandler} handling ; Subclass should override this method to implement specified function.
     * </p>
     * 
     * <p>
     * Type the subclass of {@link ExceptionHandler} generic. You can do something to handling the generic type exception.
     * </p>
     * 
     * @see AsyncTaskEx#isCancelled()
     * @see AsyncTaskEx#cancel(boolean)
     */
    protected void onCancelled(Exception e) {
        for (ExceptionHandler<? extends Exception> handler : handlers.values()) {
            if (handler.handle(context, e)) {
                break;
            }
        }
    }
    
    /**
     * The method be hooked to handling what to do in the background thread, this type of operation can last a few seconds, even minutes if necessary.
     * 
     * @param args The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @throws Exception The exception in background.
     * @see android.os.AsyncTask#doInBackground(Object...)
     */
    protected abstract Result doInBackground(Params... args) throws Exception;
    
    /**
     * Get the instance of the {@link AsyncTask}.<br/>
     * Then you can use the methods of {@link AsyncTask}.
     * 
     * @return {@link AsyncTask}
     */
    public final AsyncTask<Params, Progress, Result> toAsyncTask() {
        return asyncTaskDelegate;
    }
    
    /**
     * The {@link AsyncTask} that runs this task and forwards its callbacks.
     */
    private final class AsyncTaskDelegate extends AsyncTask<Params, Progress, Result> {
        /** Saved all of exceptions which are thrown by subclass. */
        private Exception exception;
        
        /** To publish progress:publishProgress(Progress...); */
        private void publishProgressInternal(Progress... values) {
            publishProgress(values);
        }
        
        /**
         * Performs a computation on a background thread. The result will return to the specified thread.
         * 
         * @see AsyncTask#doInBackground(Object[])
         * @see AsyncTaskEx#doInBackground(Object...)
         * @see AsyncTaskEx#error(String)
         */
        @Override
        protected Result doInBackground(Params... params) {
            Result result = null;
            try {
                result = AsyncTaskEx.this.doInBackground(params);
                if (this.isCancelled()) {
                    AsyncTaskEx.this.error("");
                }
            }
            catch (Exception e) {
                // Save exception to specified value.
                exception = e;
                // Do cancellation at this thread to notify that the background thread achieve its end.
                this.cancel(false);
                result = null;
            }
            return result;
        }
        
        /**
         * Runs on the UI thread before {@link AsyncTaskEx#doInBackground(Object...)}.
         * 
         * @see AsyncTask#onPreExecute()
         * @see AsyncTaskEx#onSetExceptionHandlers()
         */
        @Override
        protected void onPreExecute() {
            AsyncTaskEx.this.onSetExceptionHandlers();
            if (!AsyncTaskEx.this.handlers.containsKey(Exception.class)) {
                AsyncTaskEx.this.addExceptionHandler(ExceptionHandler.UNKNOWN);
            }
            
            AsyncTaskEx.this.onPreExecute();
        }
        
        /**
         * Runs on the UI thread after {@link AsyncTaskEx#doInBackground(Object...)}. The specified result is the value returned by {@link AsyncTaskEx#doInBackground(Object...)}.
         * 
         * @see AsyncTask#onPostExecute(Object)
         * @see AsyncTaskEx#onPostExecute(Object)
         * @see AsyncTaskEx#doInBackground(Object...)
         */
        @Override
        protected void onPostExecute(Result result) {
            AsyncTaskEx.this.onPostExecute(result);
        }
        
        /**
         * Runs on the UI thread after {@link AsyncTaskEx#publishProgress(Object...)} is invoked.
         * 
         * @see AsyncTask#onProgressUpdate(Object[])
         */
        @Override
        protected void onProgressUpdate(Progress... values) {
            AsyncTaskEx.this.onProgressUpdate(values);
        }
        
        /**
         * Runs on the UI thread after {@link #cancel(boolean)} is invoked and {@link AsyncTaskEx#doInBackground(Object...)} has finished.
         * 
         * @see AsyncTask#onCancelled()
         * @see AsyncTaskEx#onCancelled(Exception)
         * @see AsyncTaskEx#isCancelled()
         * @see AsyncTaskEx#cancel(boolean)
         */
        @Override
        protected void onCancelled() {
            // This global exception will never be null.
            if (exception == null) {
                exception = DEFAULT_CANCELLATION_EXCEPTION;
            }
            AsyncTaskEx.this.onCancelled(exception);
        }
    }
}
