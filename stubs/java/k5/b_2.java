/*
 * The constructor takes the domain first, yet a() returns the code, b() the description, c() the
 * domain and d() the reason.
 */
package k5;

/**
 * Stand-in for the face SDK's error: code, description, domain and reason.
 */
public class b_2 {
    private final String code;
    private final String desc;
    private final String domain;
    private final String reason;

    public b_2(String domain, String code, String desc, String reason) {
        this.domain = domain;
        this.code = code;
        this.desc = desc;
        this.reason = reason;
    }

    public String a() {
        return code;
    }

    public String b() {
        return desc;
    }

    public String c() {
        return domain;
    }

    public String d() {
        return reason;
    }

    @Override
    public String toString() {
        return "WbFaceError{domain='" + domain + "', code='" + code + "', desc='" + desc + "', reason='" + reason + "'}";
    }
}
