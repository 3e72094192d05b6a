package mk.advanced.computing.util;

/**
 * Implementations return a readable description of the given objects; the varargs parameter lets
 * callers pass none, one or several objects.
 */
public interface IDump {

    /**
     * Get detail information of specified object
     *
     * @param obj object need to be dump
     * @return string object described in detail
     */
    String getDumpMessage(Object... obj);
}
