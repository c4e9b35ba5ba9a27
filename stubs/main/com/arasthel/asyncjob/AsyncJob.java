/* Stand-in for the AsyncJob library (com.arasthel:asyncjob-library), which no registry served: only the members this app calls. */
package com.arasthel.asyncjob;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

public class AsyncJob {

    public interface OnBackgroundJob {
        void doOnBackground();
    }

    /** Runs the job on the given executor. */
    public static FutureTask doInBackground(final OnBackgroundJob job, ExecutorService executor) {
        FutureTask task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                job.doOnBackground();
            }
        }, null);
        executor.submit(task);
        return task;
    }
}
