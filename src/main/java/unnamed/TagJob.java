/*
 * The job the scheduler library runs for a tag: it sets up logging and error tracking, runs the
 * task registered under that tag through EventBus, and maps the TaskResult to the library's
 * Result.
 */
package unnamed;

import com.evernote.android.job.Job;

class TagJob extends Job {
    private String jobTag;

    public TagJob(String jobTag) {
        this.jobTag = jobTag;
    }

    @Override
    protected Result onRunJob(Params params) {
        LogManager.initialize(getContext());
        ErrorTracker.init(getContext());
        TaskResult result = EventBus.getInstance(getContext()).runTask(jobTag);

        switch (result) {
            case SUCCESS:
                return Result.SUCCESS;
            case FAIL:
                return Result.FAILURE;
            case RESCHEDULE:
                return Result.RESCHEDULE;
        }

        // Reached only when no case matches.
        return Result.FAILURE;
    }
}
