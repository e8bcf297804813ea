package unnamed;

class TagJob extends agk {
    private String jobTag;

    public TagJob(String jobTag) {
        this.jobTag = jobTag;
    }

    @Override
    protected b a(a params) {
        LogManager.initialize(i());
        ErrorTracker.init(i());
        TaskResult result = JobScheduler.getInstance(i()).runTask(jobTag);

        switch (result) {
            case SUCCESS:
                return b.SUCCESS;
            case FAIL:
                return b.FAILURE;
            case RESCHEDULE:
                return b.RESCHEDULE;
        }

        return b.FAILURE;
    }
}
