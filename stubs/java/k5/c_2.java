/*
 * Holds one verification outcome: f() success, a() error, b() liveRate, c() sign, d() similarity.
 */
package k5;

/**
 * Stand-in for the face SDK's verification result.
 */
public class c_2 {
    private final boolean success;
    private final String sign;
    private final String liveRate;
    private final String similarity;
    private final b_2 error;

    public c_2(boolean success, String sign, String liveRate, String similarity, b_2 error) {
        this.success = success;
        this.sign = sign;
        this.liveRate = liveRate;
        this.similarity = similarity;
        this.error = error;
    }

    public b_2 a() {
        return error;
    }

    public String b() {
        return liveRate;
    }

    public String c() {
        return sign;
    }

    public String d() {
        return similarity;
    }

    public boolean f() {
        return success;
    }
}
