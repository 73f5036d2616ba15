// Stand-in for the job dispatcher's service (com.firebase.jobdispatcher.JobService): a platform
// JobScheduler service that hands each start and stop on to the dispatcher-style callbacks.
package com.firebase.jobdispatcher;

public abstract class JobService extends android.app.job.JobService {

    /** True when work goes on in the background; jobFinished must then be called. */
    public abstract boolean onStartJob(JobParameters job);

    /** True when the job should be tried again. */
    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(job.platformParameters, needsReschedule);
    }

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }
}
