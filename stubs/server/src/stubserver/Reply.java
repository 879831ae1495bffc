package stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * The envelope every call answers with: {success, code, message, timestamp, data}.
 */
final class Reply {

    /** One endpoint: reads the parameters, works on the data, answers. Runs while {@link Db#LOCK} is held. */
    interface Handler {
        Reply handle(Db db, Params p);
    }

    final boolean success;
    final int code;
    final String message;
    final Object data;
    final boolean withData;

    private Reply(boolean success, int code, String message, Object data, boolean withData) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
        this.withData = withData;
    }

    static Reply ok(Object data) {
        return new Reply(true, 0, "操作成功", data, true);
    }

    static Reply ok(Object data, String message) {
        return new Reply(true, 0, message, data, true);
    }

    /** Success without a data key. */
    static Reply done(String message) {
        return new Reply(true, 0, message, null, false);
    }

    static Reply fail(int code, String message) {
        return new Reply(false, code, message, null, false);
    }

    /** A reply with its own success flag and code (used by the order verification, whose codes carry meaning). */
    static Reply of(boolean success, int code, String message) {
        return new Reply(success, code, message, null, false);
    }

    JSONObject toJson() {
        JSONObject o = new JSONObject(true);
        o.put("success", success);
        o.put("code", code);
        o.put("message", message == null ? "" : message);
        o.put("timestamp", System.currentTimeMillis());
        if (withData) {
            o.put("data", data);
        }
        return o;
    }
}
