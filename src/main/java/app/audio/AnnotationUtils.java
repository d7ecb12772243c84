package app.audio;

public class AnnotationUtils
{
    /**
     * Returns null, not an empty array, when the resource class has no Tags annotation.
     */
    public static String[] getAnnotationValues(final ResolvableResource resource)
    {
        // Get the annotation
        final Tags tagAnnotation = resource.getClass().getAnnotation(Tags.class);
        if (tagAnnotation != null)
            return tagAnnotation.values();

        return null;
    }
}
