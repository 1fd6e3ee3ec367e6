package m5;

/**
 * Stand-in for the face SDK's settings holder; only the verification mode is used.
 */
public class a_2 {
    /** Verification mode. */
    public enum a_3 {
        GRADE
    }
}
