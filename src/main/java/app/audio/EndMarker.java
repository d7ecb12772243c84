/*
 * A FixedByteBuffer built with size 0.
 */
package app.audio;

class EndMarker extends FixedByteBuffer {

    EndMarker() {
        super(0);
    }

}
