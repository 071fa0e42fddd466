package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task: a task that has already finished, with a result or
 * with the exception it failed with.
 */
public class Task<TResult>
{
    private final TResult mResult;
    private final Exception mException;

    public Task(TResult result, Exception exception)
    {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful() { return mException == null; }

    public TResult getResult()
    {
        if (mException != null)
            throw new IllegalStateException(mException);
        return mResult;
    }

    /** Throws the task's exception when it is an X. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X
    {
        if (exceptionType.isInstance(mException))
            throw exceptionType.cast(mException);
        return getResult();
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener)
    {
        // Runs the listener at once, on the caller's thread; Play services posts it to the main
        // thread.
        listener.onComplete(this);
        return this;
    }
}
