/*
 * Wraps a Runnable as a scheduler Task that carries a submission time and task context, and runs
 * it so that the context is told when the task is done.
 */
package unnamed;

import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.scheduling.Task;
import kotlinx.coroutines.scheduling.TaskContext;

public final class RunnableTask extends Task {
    public final Runnable block;

    public RunnableTask(final Runnable block, final long submissionTime, final TaskContext taskContext) {
        super(submissionTime, taskContext);
        this.block = block;
    }

    @Override
    public void run() {
        // afterTask sits in finally, so the context is notified even when block throws, and the
        // exception still propagates.
        try {
            block.run();
        } finally {
            taskContext.afterTask();
        }
    }

    @Override
    public String toString() {
        return "Task[" + DebugStringsKt.getClassSimpleName(block) + "@" + DebugStringsKt.getHexAddress(block) + ", " + submissionTime + ", " + taskContext + "]";
    }
}
