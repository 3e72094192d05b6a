package mk.advanced.computing.test;

/**
 * Interface for testing targets
 */
public interface ISelfTest {
    /**
     * The context is passed as Object so that non-Android callers can pass null.
     */
    void selfTest(Object context);
}
