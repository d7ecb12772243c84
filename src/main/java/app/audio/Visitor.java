package app.audio;

/**
 * Visitor with one visit overload each for StreamInfo and ByteArrayBuilder.
 */
public interface Visitor {
    void visit(StreamInfo chunk);
    void visit(ByteArrayBuilder buffer);
}
