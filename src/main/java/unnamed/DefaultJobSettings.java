/*
 * Supplies fallback job settings in code by implementing the JobSettings annotation type, so an
 * instance can go wherever a JobSettings value is expected, such as
 * JobConfig.Builder.applyDefaults.
 */
package unnamed;

import java.lang.annotation.Annotation;

public class DefaultJobSettings implements JobSettings {
    @Override
    public long windowEnd() {
        return 30;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        // Any class implementing an annotation interface must report that interface here.
        return JobSettings.class;
    }

    @Override
    public long windowStart() {
        return 0;
    }

    @Override
    public long interval() {
        // An interval of 0 makes GcmJobScheduler build a one-off job; together these values
        // describe a job that needs charging but no network.
        return 0;
    }

    @Override
    public long delay() {
        return 0;
    }

    @Override
    public int retries() {
        return 3;
    }

    @Override
    public boolean persisted() {
        return false;
    }

    @Override
    public boolean requiresNetwork() {
        return false;
    }

    @Override
    public boolean requiresCharging() {
        return true;
    }
}
