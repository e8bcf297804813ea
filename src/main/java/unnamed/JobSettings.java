/*
 * Read at runtime from the task class by EventBus.schedule; classes without it use
 * DefaultJobSettings instead.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How a task's job is scheduled; values left out keep these defaults.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JobSettings {
    long windowStart() default 0;

    long windowEnd() default 30;

    /**
     * A positive interval makes the job periodic; 0 means it runs once.
     */
    long interval() default 0;

    long delay() default 0;

    int retries() default 3;

    boolean persisted() default false;

    boolean requiresNetwork() default false;

    boolean requiresCharging() default false;
}
