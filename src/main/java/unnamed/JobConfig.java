/*
 * Holds job settings in boxed fields, so null means "not set". The Builder edits one JobConfig in
 * place: merge copies each non-null field of another config over the current values, and
 * applyDefaults fills only the fields still null from a JobSettings. build returns the same object
 * the builder keeps editing, so builder calls made after build still change it.
 */
package unnamed;

public class JobConfig {
    private Long windowEnd;
    private Long windowStart;
    private Long interval;
    private Long delay;
    private Integer retries;
    private Boolean persisted;
    private Boolean requiresNetwork;
    private Boolean requiresCharging;

    public Long getWindowEnd() {
        return windowEnd;
    }

    public Long getWindowStart() {
        return windowStart;
    }

    public Long getInterval() {
        return interval;
    }

    public Long getDelay() {
        return delay;
    }

    public Integer getRetries() {
        return retries;
    }

    public Boolean getPersisted() {
        return persisted;
    }

    public Boolean getRequiresNetwork() {
        return requiresNetwork;
    }

    public Boolean getRequiresCharging() {
        return requiresCharging;
    }

    public static class Builder {
        /**
         * A single instance, created in the constructor and returned by build.
         */
        private JobConfig config;

        public Builder() {
            config = new JobConfig();
        }

        public Builder setPersisted(Boolean persisted) {
            config.persisted = persisted;
            return this;
        }

        public Builder setRetries(Integer retries) {
            config.retries = retries;
            return this;

        }

        public Builder setWindowEnd(Long windowEnd) {
            config.windowEnd = windowEnd;
            return this;

        }

        /**
         * No copy is made; later setter, merge or applyDefaults calls change the returned config.
         */
        public JobConfig build() {
            return this.config;
        }

        /**
         * Example: with only interval set to 5000 and DefaultJobSettings, windowEnd becomes 30,
         * windowStart 0, delay 0 and retries 3; persisted and requiresNetwork become false,
         * requiresCharging becomes true, and interval stays 5000.
         */
        public void applyDefaults(JobSettings defaults) {
            JobConfig newConfig = this.config;

            if (newConfig.getWindowEnd() == null)
                setWindowEnd(defaults.windowEnd());

            if (newConfig.getWindowStart() == null)
                setWindowStart(defaults.windowStart());

            if (newConfig.getInterval() == null)
                setInterval(defaults.interval());

            if (newConfig.getDelay() == null)
                setDelay(defaults.delay());

            if (newConfig.getRetries() == null)
                setRetries(defaults.retries());

            if (newConfig.getPersisted() == null)
                setPersisted(defaults.persisted());

            if (newConfig.getRequiresNetwork() == null)
                setRequiresNetwork(defaults.requiresNetwork());

            if (newConfig.getRequiresCharging() == null)
                setRequiresCharging(defaults.requiresCharging());
        }

        /**
         * Null fields of configToMerge leave current values unchanged, so merge can never clear a
         * field; a null configToMerge throws NullPointerException.
         */
        public void merge(JobConfig configToMerge) {

            if (configToMerge.getWindowEnd() != null)
                setWindowEnd(configToMerge.getWindowEnd());

            if (configToMerge.getWindowStart() != null)
                setWindowStart(configToMerge.getWindowStart());

            if (configToMerge.getInterval() != null)
                setInterval(configToMerge.getInterval());

            if (configToMerge.getDelay() != null)
                setDelay(configToMerge.getDelay());

            if (configToMerge.getRetries() != null)
                setRetries(configToMerge.getRetries());

            if (configToMerge.getPersisted() != null)
                setPersisted(configToMerge.getPersisted());

            if (configToMerge.getRequiresNetwork() != null)
                setRequiresNetwork(configToMerge.getRequiresNetwork());

            if (configToMerge.getRequiresCharging() != null)
                setRequiresCharging(configToMerge.getRequiresCharging());
        }

        public Builder setRequiresNetwork(Boolean requiresNetwork) {
            config.requiresNetwork = requiresNetwork;
            return this;
        }

        public Builder setWindowStart(Long windowStart) {
            config.windowStart = windowStart;
            return this;

        }

        public Builder setRequiresCharging(Boolean requiresCharging) {
            config.requiresCharging = requiresCharging;
            return this;
        }

        /**
         * The interval is in milliseconds; a positive value makes GcmJobScheduler build a periodic
         * job, and zero or a negative value a one-off job.
         */
        public Builder setInterval(Long ms) {
            config.interval = ms;

            return this;
        }

        public Builder setDelay(Long ms) {
            config.delay = ms;

            return this;
        }
    }
}
