package mk.app.service.pic;

/**
 * Reports task results, either plainly or tagged with a task type and job id.
 */
public interface TaskResultCallBack
{
    /**
     * Invoked when a task was finished
     *
     * @param resp The task result object
     */
    void taskFinished(Object resp);

    void taskFinishedForId(String taskType, int jobID, Object resp);
    
    void taskFinishedForId(String taskType, Object jobID);
}
