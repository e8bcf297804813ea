/*
 * A unit of work that runs with a context and a DataPack and reports a TaskResult.
 */
package unnamed;

import android.content.Context;

public interface Task {
    TaskResult execute(Context context, DataPack bundle);
}
