package app.audio;

/**
 * Transforms a {@link SpectrumFrame} into a result.
 * @param <T> the result type
 */
public interface AudioProcessor<T>
{

	/**
	 * Processes the {@link SpectrumFrame}.
	 * 
	 * @param frame
	 *            The <code>SpectrumFrame</code> to process.
	 * @return The processed <code>SpectrumFrame</code>.
	 */
	public T transform(SpectrumFrame frame);

} // AudioProcessor
