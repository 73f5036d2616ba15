// Stand-in for a job's parameters (com.firebase.jobdispatcher.JobParameters): wraps the platform
// JobScheduler's parameters of the running job.
package com.firebase.jobdispatcher;

public final class JobParameters {

    final android.app.job.JobParameters platformParameters;

    JobParameters(android.app.job.JobParameters platformParameters) {
        this.platformParameters = platformParameters;
    }
}
