package unnamed;

public final class RunnableTask extends Task {
    public final Runnable block;

    public RunnableTask(final Runnable block, final long submissionTime, final TaskContext taskContext) {
        super(submissionTime, taskContext);
        this.block = block;
    }

    @Override
    public void run() {
        // The task context is notified even if the block throws, and the exception still
        // propagates to the caller.
        try {
            block.run();
        } finally {
            taskContext.afterTask();
        }
    }

    @Override
    public String toString() {
        return "Task[" + DebugUtils.getClassSimpleName(block) + "@" + DebugUtils.getHexAddress(block) + ", " + submissionTime + ", " + taskContext + "]";
    }
}
