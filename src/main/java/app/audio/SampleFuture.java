/*
 * Wraps a frame that has already been computed. get is overridden to return it at once, without
 * waiting for the base future to complete.
 */
package app.audio;

import com.google.common.util.concurrent.AbstractFuture;

import java.util.concurrent.ExecutionException;

public class SampleFuture extends AbstractFuture<SpectrumFrame> {
    private final SpectrumFrame value;

    SampleFuture(SpectrumFrame value) {
        this.value = value;
    }

    public SpectrumFrame getValue() throws InterruptedException, ExecutionException {
        return value;
    }

    @Override
    public SpectrumFrame get() throws InterruptedException, ExecutionException {
        return getValue();
    }
}
