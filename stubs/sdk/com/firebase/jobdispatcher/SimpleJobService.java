// Stand-in for the job dispatcher's simple service (com.firebase.jobdispatcher.SimpleJobService):
// runs onRunJob on a background thread and finishes the job with its result (0 success, 1 retry,
// 2 give up).
package com.firebase.jobdispatcher;

public abstract class SimpleJobService extends JobService {

    private static final int RESULT_FAIL_RETRY = 1;

    public abstract int onRunJob(JobParameters job);

    @Override
    public boolean onStartJob(final JobParameters job) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                jobFinished(job, onRunJob(job) == RESULT_FAIL_RETRY);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
