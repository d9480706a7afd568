// Stand-in for the delivery app's backend server: the code, message and data of one answer.
package stubs.backend;

/**
 * What an endpoint answers; BackendServer wraps it in the ResponseJson envelope
 * {code, ts, data, msg, traceId, execTime}.
 */
public class Reply {
    public static final int OK = 0;

    public final int code;
    public final String msg;
    public final Object data;

    private Reply(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static Reply ok(Object data) {
        return new Reply(OK, "success", data);
    }

    /** Success with another ok code (the track report must answer 200). */
    public static Reply ok(int code, Object data) {
        return new Reply(code, "success", data);
    }

    public static Reply fail(int code, String msg) {
        return new Reply(code, msg, null);
    }
}
