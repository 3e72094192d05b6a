package mk.advanced.computing.util;

/**
 * Logging abstraction with one method per level, so shared code can log without binding to a
 * platform logger.
 */
public interface ILog {
    /**
     * Send a DEBUG log message
     *
     * @param tag
     * @param msg
     */
    void d(String tag, String msg);

    /**
     * Send a ERROR log message
     *
     * @param tag
     * @param msg
     */
    void e(String tag, String msg);

    /**
     * Send a INFO log message
     *
     * @param tag
     * @param msg
     */
    void i(String tag, String msg);

    /**
     * Send a VERBOSE log message
     *
     * @param tag
     * @param msg
     */
    void v(String tag, String msg);

    /**
     * Send a WARNING log message
     *
     * @param tag
     * @param msg
     */
    void w(String tag, String msg);
}
