package j5;

/**
 * Stand-in for the face SDK's verification listener.
 */
public interface c_2 {
    void a(k5.c_2 result);
}
