/*
 * Runs tasks in two ways: at once on one background thread, or as scheduled jobs. To schedule, it
 * stores a pack with the task class, interval and data in PreferenceStore under "$task_" plus the
 * job tag, then asks GcmJobScheduler to schedule that tag. When the job is due, runTask(String)
 * loads the pack, builds the task by reflection and runs it. cancel removes both the job and the
 * stored pack, so the two stay paired by tag.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's tasks: now, on a background thread, or as jobs of the job scheduler, which run
 * the task stored under the job's tag when the job is due.
 */
public class EventBus {
    private static EventBus instance;
    private Context context;
    private JobScheduler jobScheduler;
    /**
     * A single thread, so tasks given to run or runTask(BaseTask) execute one at a time, in the
     * order they were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private EventBus(Context context) {
        this.context = context;
        jobScheduler = new GcmJobScheduler(context);
    }

    public static synchronized EventBus getInstance(Context context) {
        if (instance == null)
            instance = new EventBus(context.getApplicationContext());
        return instance;
    }

    public void run(BaseTask task) {
        runTask(task);
    }

    public void runTask(final BaseTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Tasks run at once get no data bundle.
                task.execute(context, null);
            }
        });
    }

    public void startTask(Class<? extends Task> taskClass, DataPack data) {
        schedule(taskClass, data);
    }

    public void schedule(Class<? extends Task> taskClass, DataPack data) {
        // Without data the tag is the class name, so scheduling that class again replaces its one
        // job. With data, a random 10-character suffix gives each call its own tag, job and stored
        // pack, so several can wait at once.
        String tag = data == null ? taskClass.getName() : taskClass.getName() + "#" + IdGenerator.randomString(10);
        schedule(tag, taskClass, data, null);
    }

    public void schedule(Class<? extends Task> taskClass, JobConfig config) {
        schedule(taskClass.getName(), taskClass, null, config);
    }

    /**
     * Keeps the task's class and data under the tag and (re)schedules the tag's job with the
     * given config over the task's JobSettings. A periodic job already scheduled for the same
     * task at the same interval is kept, so that its clock runs on.
     */
    public void schedule(String tag, Class<? extends Task> taskClass, DataPack data, JobConfig config) {
        // Values from the explicit config go in first; the annotation, or DefaultJobSettings when
        // there is none, fills in the rest.
        JobConfig.Builder builder = new JobConfig.Builder();
        if (config != null)
            builder.merge(config);
        JobSettings settings = taskClass.getAnnotation(JobSettings.class);
        builder.applyDefaults(settings != null ? settings : new DefaultJobSettings());
        JobConfig jobConfig = builder.build();

        DataPack task = new DataPack();
        task.putString("class", taskClass.getName());
        // An interval of 0, the JobSettings default, makes a one-off job.
        task.put("periodic", jobConfig.getInterval() > 0);
        task.put("interval", jobConfig.getInterval());
        if (data != null)
            task.putPack("data", data);
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        DataPack scheduled = prefs.getPack("$task_" + tag, null);
        // Compared as JSON text, so any change in data or interval reschedules; one-off jobs are
        // always rescheduled.
        if (jobConfig.getInterval() > 0 && scheduled != null && scheduled.toJson().equals(task.toJson())
                && jobScheduler.isScheduled(context, tag))
            return;
        // The pack is stored before the job is scheduled, so runTask can find it as soon as the
        // job fires.
        prefs.putPack("$task_" + tag, task);

        // Cancelling first ensures one tag never has two jobs at once.
        jobScheduler.cancel(context, tag);
        jobScheduler.schedule(context, tag, jobConfig);
    }

    public void cancel(String tag) {
        jobScheduler.cancel(context, tag);
        PreferenceStore.getInstance(context).remove("$task_" + tag);
    }

    /**
     * Runs the task stored under the tag; a one-off task is forgotten unless it asks to be
     * rescheduled.
     */
    public TaskResult runTask(String tag) {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        DataPack task = prefs.getPack("$task_" + tag, null);
        if (task == null) {
            LogManager.warning("No task stored for job " + tag);
            return TaskResult.FAIL;
        }
        Task runnable;
        try {
            // The class needs a public no-argument constructor; if it can't be created the result
            // is FAIL and the pack stays stored.
            runnable = (Task) Class.forName(task.getString("class")).newInstance();
        } catch (ReflectiveOperationException e) {
            LogManager.error("Task of job " + tag + " can not be created", e);
            return TaskResult.FAIL;
        }
        TaskResult result = runnable.execute(context, task.getPack("data"));
        // A periodic pack stays for later runs. A one-off pack is removed after SUCCESS or FAIL
        // but kept after RESCHEDULE for the next attempt.
        if (result != TaskResult.RESCHEDULE && !task.getBoolean("periodic", false))
            prefs.remove("$task_" + tag);
        return result;
    }
}
