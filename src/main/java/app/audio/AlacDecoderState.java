/*
 * Mutable holder of ALAC decoder parameters and work buffers; the constructor fills all sixteen
 * channelData slots so that none is null.
 */
package app.audio;

class AlacDecoderState {
	public int frameSize;
	public int bitDepth;
	public int channels;
	public int sampleRate;
	public int maxRun;
	public int[] predictBuffer = new int[81920];
	public Counter[] channelData = new Counter[16];
	public int mixBits;
	public int[] coefBuffer;
	public int mixRes;
	public int[] kCoefs = new int[1024];
	public int[] scratch;
	public IntTriple[] predictors;
	public int outputSize;

	public AlacDecoderState() {
		for (int i=0; i < 16; i++) {
			channelData[i] = new Counter();
		}
	}
};
