package app.audio;

/**
 * Encapsulates a {@link Job} together with the {@link AnalysisManager.AnalysisType}
 * declared by its {@link AudioProperty} annotation.
 */
public class AnnotatedSourceWrapper {

    /** The source. */
    private final Job source;
    
    /** The mode, or null if the source carries no annotation. */
    private final AnalysisManager.AnalysisType mode;

    /**
     * Instantiates a new annotated source wrapper.
     *
     * @param source
     *            the source
     */
    public AnnotatedSourceWrapper(final Job source) {
        // The annotation is read from the runtime class of the job, so a subclass only carries a
        // mode if the annotation is visible on it; an unannotated job yields a null mode.
        this.source = source;
        final AudioProperty prop = source.getClass().getAnnotation(AudioProperty.class);
        this.mode = prop == null ? null : prop.mode();
    }

    /**
     * Gets the mode.
     *
     * @return the mode
     */
    public AnalysisManager.AnalysisType getMode() {
        return mode;
    }

    /**
     * Gets the source.
     *
     * @return the source
     */
    public Job getSource() {
        return source;
    }

    /**
     * Compares equal to the wrapped job itself or to another wrapper around an
     * equal job.
     *
     * @param o
     *            the o
     * @return true, if successful
     */
    @Override
    public boolean equals(final Object o) {
        // Equality is asymmetric: a wrapper equals its bare job, but the job's own equals decides
        // the reverse. No hashCode override accompanies this.
        if (o instanceof Job) {
            return source.equals(o);
        } else if (o instanceof AnnotatedSourceWrapper) {
            return source.equals(((AnnotatedSourceWrapper) o).source);
        }
        return false;
    }
}
