package errors;

/**
 * Stands in for BouncyCastle's DecoderException (kind 1) and EncoderException (kind 2), whose
 * constructors are package-private. Like them, it is an IllegalStateException.
 */
public class CodecException extends IllegalStateException {
    public CodecException(String message, Throwable cause, int kind) {
        super(message, cause);
    }
}
