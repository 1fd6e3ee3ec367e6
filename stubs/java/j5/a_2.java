package j5;

import k5.b_2;

/**
 * Stand-in for the face SDK's login listener: a() on success, b(error) on failure.
 */
public interface a_2 {
    void a();

    void b(b_2 error);
}
