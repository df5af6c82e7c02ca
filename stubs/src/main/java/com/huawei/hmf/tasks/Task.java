// Stand-in for Huawei's hmf Task (com.huawei.hmf:tasks, not served here): the later answer of a
// Health Kit call. The work runs on the main thread after the caller has added its listeners, and
// a listener added after the answer is still told.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Task<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean done;
    private T result;
    private Exception error;

    /** The stand-in's controllers answer through this. */
    public static <T> Task<T> call(Callable<T> work) {
        Task<T> task = new Task<>();
        MAIN.post(() -> {
            try {
                task.finish(work.call(), null);
            } catch (Exception e) {
                task.finish(null, e);
            }
        });
        return task;
    }

    private void finish(T result, Exception error) {
        List<OnSuccessListener<? super T>> ok;
        List<OnFailureListener> failed;
        synchronized (this) {
            this.result = result;
            this.error = error;
            done = true;
            ok = new ArrayList<>(successListeners);
            failed = new ArrayList<>(failureListeners);
        }
        if (error == null) for (OnSuccessListener<? super T> l : ok) l.onSuccess(result);
        else for (OnFailureListener l : failed) l.onFailure(error);
    }

    public synchronized Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (!done) successListeners.add(listener);
        else if (error == null) MAIN.post(() -> listener.onSuccess(result));
        return this;
    }

    public synchronized Task<T> addOnFailureListener(OnFailureListener listener) {
        if (!done) failureListeners.add(listener);
        else if (error != null) MAIN.post(() -> listener.onFailure(error));
        return this;
    }
}
