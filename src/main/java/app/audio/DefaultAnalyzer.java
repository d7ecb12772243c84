package app.audio;

/**
 * Fixed buffer created with size zero.
 */
class DefaultAnalyzer extends FixedByteBuffer {

    DefaultAnalyzer() {
        super(0);
    }

}
