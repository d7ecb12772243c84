package app.audio;

public class AnnotationUtils
{
    /**
     * Returns null, not an empty array, when the resource class has no FileExtensions annotation.
     */
    public static String[] getAnnotationValues(final ResolvableResource resource)
    {
        // Get the annotation
        final FileExtensions tagAnnotation = resource.getClass().getAnnotation(FileExtensions.class);
        if (tagAnnotation != null)
            return tagAnnotation.values();

        return null;
    }
}
