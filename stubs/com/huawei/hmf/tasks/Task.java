// Stand-in for the Huawei HMS account SDK (HUAWEI ID sign-in service), which is not rebuilt here.
// Only the members the app calls are provided.
package com.huawei.hmf.tasks;

/**
 * An already finished task: either a result or an exception.
 */
public final class Task<T> {

    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> success(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> failure(Exception exception) {
        return new Task<>(null, java.util.Objects.requireNonNull(exception, "exception"));
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; null when the task failed. */
    public T getResult() {
        return result;
    }

    /** The exception; null when the task succeeded. */
    public Exception getException() {
        return exception;
    }
}
