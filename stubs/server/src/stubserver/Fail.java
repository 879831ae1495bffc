package stubserver;

/**
 * A refused request: answered with success:false, the given code (default -1) and this message.
 */
final class Fail extends RuntimeException {

    private static final long serialVersionUID = 1L;

    final int code;

    Fail(String message) {
        this(-1, message);
    }

    Fail(int code, String message) {
        super(message);
        this.code = code;
    }
}
