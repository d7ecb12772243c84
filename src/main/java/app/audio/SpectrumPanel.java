/*
 * A Swing component that turns a stream of spectrum frames into a scrolling spectrogram with a
 * cut-off readout. Frames arrive through bind, which hands each one to processFrame. That method
 * folds the frame into per-bin maximum, average and minimum power and, when the target row
 * changes, writes the row into nine off-screen images (three statistics times three colour
 * schemes) and into dB history tables. paintComponent draws the image picked by displayMode and
 * colorMode, then adds mouse cursors with dB, time and noise-density labels and the cut-off line.
 * handlePair must run before frames arrive, because it sets the track length and format that
 * decide the row layout; accept, mouse clicks and visit change analysis state, resolution, range
 * and scaling in the shared fields.
 */
package app.audio;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import app.audio.AnalysisManager.AnalysisType;

public class SpectrumPanel extends JComponent implements MouseListener, MouseMotionListener, Runnable
									                   , BatchTrackListener, EntryFilter, PairHandler, SpectrumSink
									                   , Binder<Object>, ValueSupplier, StatusListener, Resettable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Number of frequency bins per row; bin b is drawn at pixel column b+36, so the plot spans x
	 * 36 to 1059 and the 36-pixel left strip holds labels.
	 */
	private final int bufferSize = 1024;
	
	/**
	 * Row the current frame is written to; lastRow holds the row last drawn, and -1 means none
	 * yet, so the first frame always draws.
	 */
	private int                historyRow = 0;
	private int                lastRow = -1;
	private int                mouseX, mouseY;
	/**
	 * Rows the whole track would fill at samplesPerRow per row, set in setFormat; above rowCount
	 * the row is chosen by elapsed fraction, otherwise one row per frame.
	 */
	private int                historyLength;
	private int                samplesPerRow;
	/**
	 * 1 while the mouse is over this component, 0 while it is over the enclosing view; only 1
	 * shows the horizontal cursor and text labels.
	 */
	private int                hoverZone = 0;
	/**
	 * 0 shows maximum, 1 average, any other value minimum; colorMode 0 is green mono, 1 uses
	 * colorMapA, any other value colorMapB.
	 */
	private int                displayMode = 0;
	private int                colorMode = 2;
	
	/**
	 * Seconds-scale factor for the cursor time label, divided by freqScale per row in
	 * paintComponent.
	 */
	private long               timePerRow;
	
	/**
	 * Image height in rows; the history arrays, images and grid are all sized from it.
	 */
	private final int          rowCount = 250;
	
	/**
	 * dB values of each drawn row, indexed [row][bin], read back for the cursor labels; rows 0 to
	 * rowCount are used.
	 */
	private final double[][]   maxDbHistory = new double[rowCount+5][bufferSize+1];
	private final double[][]   avgDbHistory = new double[rowCount+5][bufferSize+1];
	private final double[][]   minDbHistory = new double[rowCount+5][bufferSize+1];
	/**
	 * Power gathered since the last drawn row, per bin; processFrame clears these after writing
	 * each row.
	 */
	private final double[]     maxPower = new double[bufferSize+2];
	private final double[]     avgPower = new double[bufferSize+2];
	private final double[]     minPower = new double[bufferSize+2];
	
	private       double       trackDuration = 0;
	private       double       elapsedSamples = 0;
	/**
	 * Together with dynamicRange, this maps power to colour index; configureFilter picks the pair.
	 */
	private       double       gain = 3e3;
	private       double       dynamicRange = 70.4;
	private       double       scaleFactor = 1;
	private       double       offsetFactor = 1;
	private       double       floorDb = -144;
	private       double       floorPower;
	/**
	 * Row count used to turn mouseY into time; equals historyLength when the track has fewer rows
	 * than the image.
	 */
	private       double       freqScale = rowCount;
	
	private final double       overlapRatio = 0.05;
	
	/**
	 * All nine images are updated together for every row, so switching display or colour mode
	 * shows the full history at once.
	 */
	private final BufferedImage maxMonoImage    = new BufferedImage(bufferSize+36
																   ,rowCount+2
																   ,BufferedImage.TYPE_INT_RGB);
	private final BufferedImage avgMonoImage    = new BufferedImage(bufferSize+36
																   ,rowCount+2
																   ,BufferedImage.TYPE_INT_RGB);
	private final BufferedImage minMonoImage    = new BufferedImage(bufferSize+36
																   ,rowCount+2
																   ,BufferedImage.TYPE_INT_RGB);
	private final BufferedImage maxColorImage   = new BufferedImage(bufferSize+36
																   ,rowCount+2
																   ,BufferedImage.TYPE_INT_RGB);
	private final BufferedImage avgColorImage   = new BufferedImage(bufferSize+36
																   ,rowCount+2
																   ,BufferedImage.TYPE_INT_RGB);
	private final BufferedImage minColorImage   = new BufferedImage(bufferSize+36
																   ,rowCount+2
																   ,BufferedImage.TYPE_INT_RGB);
	private final BufferedImage maxBrightImage  = new BufferedImage(bufferSize+36
																   ,rowCount+2
																   ,BufferedImage.TYPE_INT_RGB);
	private final BufferedImage avgBrightImage  = new BufferedImage(bufferSize+36
																   ,rowCount+2
																   ,BufferedImage.TYPE_INT_RGB);
	private final BufferedImage minBrightImage  = new BufferedImage(bufferSize+36
																   ,rowCount+2
																   ,BufferedImage.TYPE_INT_RGB);
	/**
	 * colorMapA uses all 896 entries; colorMapB fills only 0 to 639, which matches the 639 clamp
	 * in processFrame.
	 */
	private final int[]	       colorMapA        = new int[896];
	private final int[]		   colorMapB        = new int[896];
	
	/**
	 * Set for live input profiles; it adds a white cursor row and wraps drawing back to the top at
	 * track end.
	 */
	private       boolean      isStreaming = false;
	
	private       double       sampleRate = 96000;
	private       double       bitDepth = 24;
	/**
	 * Pixel column of the red cut-off line.
	 */
	private       int          cutOffX = 0;

	private		  boolean      hasCutOff = false;
	private		  boolean      cofEnabled = false;
	private		  boolean      highResolution = false;
	private       boolean      analyzing = false;
	private       boolean      realtimeMode = false;

	
	private       double       cutOffHz = 0;

	/**
	 * logScale and logFactor shape the high-resolution bin lookup; logIndexScale is derived from
	 * them.
	 */
	private final double       logScale = 4096;
	private 	  double       logFactor = 5.0e-3;
	private 	  double       logIndexScale;
	private       boolean      extendedRange = false;
	private final int          minDb = -200;
	
	/**
	 * At 96000 Hz a bin is 96000/2048 = 46.875 Hz, and the offset is 10*log10(1024) ≈ 30.1 dB
	 * whatever the sample rate.
	 */
	private       double       binFrequency = sampleRate/(bufferSize*2);
	private       double       binDbOffset = 10*Math.log10((sampleRate/2)/binFrequency);	// dB (correction factor for frequency-normalized spectrum)
	
	private 	  SpectrumFrame2 	spectrum = new SpectrumFrame2(new double[bufferSize]
															   ,new double[bufferSize]
															   ,new double[bufferSize]
															   ,new double[bufferSize]
															   ,new double[bufferSize]);
	/**
	 * Holds the latest bit-depth analysis; it supplies the cut-off frequency and unused-bit count.
	 */
	private       BitDepthResult    bitDepthResult = new BitDepthResult(0,0);

	
	/**
	 * Must be set through setControlPanel before the resolution or COF clicks, which call it.
	 */
	private BitDepthAnalyzer 		 controlPanel;
	
	
	public SpectrumPanel()
	{
		// Builds the palettes, clears the history and draws the grid so the first paint has valid
		// images.
		resetAnalysis();
	}
		
	
	/**
	 * Runs only when analysis is active and COF is on; it turns the measured cut-off frequency
	 * into a pixel column.
	 */
	private void updateCutOff()
	{
		if(analyzing && cofEnabled)
		{
			hasCutOff = true;
			cutOffHz = bitDepthResult.getCutOffFrequency();
			
			if(cutOffHz != 0)
			{
				// Bin width is (sampleRate/2)/bufferSize; at 96000 Hz that is 46.875 Hz, so 20000
				// Hz gives 36 + round(426.67) = 463.
				cutOffX = 36 + (int) Math.round(cutOffHz / ((sampleRate/2)/bufferSize));
			}
			else
			{
				// A zero result puts the line at the right edge, column 1060.
				cutOffX = bufferSize + 36;
			}
			
			repaint();
		}
	}
	
	
	/**
	 * build color palette tables
	 */
	private synchronized void buildPalettes()
	{
		// colorMapA runs in seven 128-step segments from black through blue, cyan, green and
		// yellow to red, each entry packed as 0xRRGGBB.
		int r=0, g=0, b=0;
		
		
		for(int c=0; c<128; c++)
		{
			colorMapA[c] = (r << 16) | (g << 8) | b;
			b++;
		}
		
		r=0; g=0; b=127; 
		
		for(int c=128; c<256; c++)
		{
			colorMapA[c] = (r << 16) | (g << 8) | b;
			g++;
			b++;
		}
		
		r=0; g=127; b=255; 
		
		for(int c=256; c<384; c++)
		{
			colorMapA[c] = (r << 16) | (g << 8) | b;
			g++;
			b--;
		}
		
		r=0; g=255; b=127;
		
		for(int c=384; c<512; c++)
		{
			colorMapA[c] = (r << 16) | (g << 8) | b;
			r++;
			b--;
		}
		
		r=127; g=255; b=0;
		
		for(int c=512; c<640; c++)
		{
			colorMapA[c] = (r << 16) | (g << 8) | b;
			r++;
		}
		
		r=255; g=255; b=0;
		
		for(int c=640; c<768; c++)
		{
			colorMapA[c] = (r << 16) | (g << 8) | b;
			g--;
		}

		r=255; g=127; b=0;
		
		for(int c=768; c<896; c++)
		{
			colorMapA[c] = (r<< 16) | (g << 8) | b;
			g--;
		}
		
		
		
		
		// colorMapB runs in five segments from black through blue and violet to red and yellow.
		r=0; g=0; b=0; 
		
		for(int c=0; c<128; c++)
		{
			colorMapB[c] = (r << 16) | (g << 8) | b;
			b++;
		}
		
		r=0; g=0; b=127; 
		
		for(int c=128; c<256; c++)
		{
			colorMapB[c] = (r << 16) | (g << 8) | b;
			r++;
			b++;
		}
		
		r=127; g=0; b=255; 
		
		for(int c=256; c<384; c++)
		{
			colorMapB[c] = (r << 16) | (g << 8) | b;
			b--;
			r++;
		}
		
		r=255; g=0; b=127;
		
		for(int c=384; c<512; c++)
		{
			colorMapB[c] = (r << 16) | (g << 8) | b;
			b--;
			g++;
		}
		
		r=255; g=127; b=0;
		
		for(int c=512; c<640; c++)
		{
			colorMapB[c] = (r << 16) | (g << 8) | b;
			g++;
		}
	}
	
	
	/**
	 * Splits seconds into hours, minutes and seconds; for example 3725 gives h=1, m=2, sec=5 and
	 * the text "1:02:05".
	 */
	private String formatTime(long sec)
	{
		int h, m;
		
		
		h = (int) (sec/3600.0);
		m = (int) ((sec/60.0) - (h*60.0));
		sec = (int) (sec-(m*60.0)-(h*3600.0));
		
		return String.format("%d:%02d:%02d", h, m, (int) sec);
	}
	
	
	/**
	 * Clears accumulators, dB history and plot pixels, redraws the grid, and restarts row
	 * tracking; callers are the constructor, status events, reset and RESET_UI.
	 */
	private synchronized void resetAnalysis()
	{
		buildPalettes();			// -> rebuild color palettes
		
		for(int p=0; p<bufferSize+1; p++)
		{
			maxPower[p] = floorPower;
			avgPower[p] = floorPower;
			// Minimum starts at 0 here, while processFrame restarts it at 1 after each row.
			minPower[p] = 0;
			
			for(int r=0; r<rowCount+1; r++)
			{
				maxDbHistory[r][p] = floorDb;
				avgDbHistory[r][p] = floorDb;
				minDbHistory[r][p] = floorDb;
			}
		}
		

		for(int x=0; x<bufferSize; x++)
		{
			for(int y=0; y<rowCount+2; y++)
			{
				maxMonoImage.setRGB(x+36, y, 0);
				avgMonoImage.setRGB(x+36, y, 0);
				minMonoImage.setRGB(x+36, y, 0);
				
				maxColorImage.setRGB(x+36, y, 0);
				avgColorImage.setRGB(x+36, y, 0);
				minColorImage.setRGB(x+36, y, 0);
				
				maxBrightImage.setRGB(x+36, y, 0);
				avgBrightImage.setRGB(x+36, y, 0);
				minBrightImage.setRGB(x+36, y, 0);
			}
		}
		
		
		final int h50 = 50;
		final int gRgb = (h50 << 16) | (h50 << 8) | h50;	// -> grey RGB
		
		
		// horizontal grid lines at 0, 25, 50, 75 and 100 percent
		for(int g=0; g<5; g++)
		{
			// Grid rows are 0, 62, 125, 187 and 250, the 0 to 100 percent marks that
			// paintComponent labels.
			int y = (int) ((g * 25) * 2.5);
			
			for(int x=36; x<1060; x++)
			{
				maxMonoImage.setRGB(x, y, gRgb);
				avgMonoImage.setRGB(x, y, gRgb);
				minMonoImage.setRGB(x, y, gRgb);
				
				maxColorImage.setRGB(x, y, gRgb);
				avgColorImage.setRGB(x, y, gRgb);
				minColorImage.setRGB(x, y, gRgb);
				
				maxBrightImage.setRGB(x, y, gRgb);
				avgBrightImage.setRGB(x, y, gRgb);
				minBrightImage.setRGB(x, y, gRgb);
			}
		}
		
		historyRow = 0;
		lastRow =  -1;
		elapsedSamples = 0;
		
		final double logAddend = 1;	// -> addend (+1) keeps the logarithm positive
		
		// With the defaults this is 1024 / log10(4096*0.005 + 1) = 1024 / log10(21.48) ≈ 768.8.
		logIndexScale = bufferSize / Math.log10(logScale * logFactor + logAddend);
		
		freqScale = rowCount;
		// freqScale is recomputed only here, so a new historyLength from setFormat takes effect at
		// the next reset.
		if(historyLength < rowCount)
		{
			freqScale = (freqScale / rowCount) * historyLength;
		}
		
		hasCutOff = false;
		cutOffHz = 0;
		cutOffX = 0;
		analyzing = false;
		realtimeMode = false;

		repaint();
	}
	

	/**
	 * Stores the pointer position for paintComponent; (0,0) hides the cursor because x must be
	 * above 35.
	 */
	public void setMousePosition(int x, int y)
	{
		mouseX = x;
		mouseY = y;
		
		repaint();
	}
	
	
	/**
	 * sets noise floor and display gain according to current configuration
	 */
	private synchronized void configureFilter()
	{	
		// Every branch sets the same floor of -200 dB and 1e-10 power; only gain and range differ,
		// and each maps full-scale power 1.0 to about 253 to 266 before clamping, e.g. 24-bit
		// gives 42.9 * log10(1e6 + 1) ≈ 257.
		if(extendedRange)
		{
			floorDb         = minDb;
			floorPower      = Math.pow(10.0, -10.0);
			
			gain            = 5e8;
			dynamicRange    = 28.1;
		}
		else
		{
			if(bitDepth       == 16)
			{			
				floorDb         = minDb;
				floorPower      = Math.pow(10.0, -10.0);
				
				gain            = 3e3;
				dynamicRange    = 70.4;
			}
			else
			{
				floorDb         = minDb;
				floorPower      = Math.pow(10.0, -10.0);
				
				gain            = 5e5;
				dynamicRange    = 42.9;
			}
		}	
	}
	
	/**
	 * High resolution makes the bins four times narrower; at 96000 Hz that is 11.72 Hz with an
	 * offset of 10*log10(4096) ≈ 36.1 dB.
	 */
	private void updateFrequencyScale()
	{
		final double two = 2.0;
		final double base10 = 10.0;
		
		
		if(!highResolution)
		{
			binFrequency = sampleRate/(bufferSize*two);
			binDbOffset = base10*Math.log10((sampleRate/two)/binFrequency);	// dB (correction factor for frequency-normalized spectrum)
		}
		else
		{
			final double four = 4.0;
			
			binFrequency = sampleRate/(bufferSize*two*four);
			binDbOffset = base10*Math.log10((sampleRate/two)/binFrequency);	 
		}
	}
	
	/**
	 * trackDuration must already be set, since historyLength and timePerRow are derived from it
	 * here.
	 */
	public void setFormat(int bdepth, int srate)
	{
		
		
		sampleRate = srate;
		bitDepth = bdepth;
		
		configureFilter();
		
		final int four = 4;
		final int eight = 8;
		final int sixteen = 16;
		
		
		final int d16 = 16;
		final int d64 = 64;
		final int d32 = 32;
		final int d6B = 6;
		final double s20 = 20.0;
		
		
		// Base is sampleRate/20, scaled by 4, 8 or 16 for 16, 32 or 64 bits and by 6 otherwise;
		// 44100 Hz at 16 bits gives 2205 * 4 = 8820.
		samplesPerRow = (int) (srate / s20);
			
		if(bdepth == d16)
		{
			samplesPerRow = four * samplesPerRow; 
		}
		else if(bdepth == d32)
		{
			samplesPerRow = eight * samplesPerRow; 
		}
		else if(bdepth == d64)
		{
			samplesPerRow = sixteen * samplesPerRow; 
		}
		else
		{
			samplesPerRow =  d6B * samplesPerRow;
		}
		
		historyLength = (int) (trackDuration / samplesPerRow);
		timePerRow = (long) (((trackDuration / samplesPerRow) * overlapRatio));
		
		updateFrequencyScale();
	}
	
	/**
	 * accumulates the current spectrum frame and draws a new spectrogram row when due
	 */
	public synchronized void processFrame()
	{
		final int zero  = 0;
		final int one   = 1;
		final int two   = 2;
		
		
		final int count = bufferSize;
		
		
		// Advances the track position by one row's worth of samples; row placement and streaming
		// wrap both compare this with trackDuration.
		elapsedSamples += samplesPerRow;
		
// calculate average and peak-level values
		
		double d = zero;
		
		for(int b=0; b<count; b++)
		{
			if(!highResolution)
			{
				d = spectrum.getMagnitudes()[b];
			}
			else
			{
				// Display bin b reads source index (10^(b/logIndexScale) - 1)/logFactor; with
				// defaults b=0 reads 0 and b=1023 reads about 4082, so the magnitude array needs
				// about 4096 entries here.
				d = spectrum.getMagnitudes()[(int) (((Math.pow(10.0
				, (b/logIndexScale)) - one) / logFactor))];
			}
					
			// Clamping to the floor keeps the later log10 calls finite.
			if(d < floorPower)
			{
				d = floorPower;	 
			}
			
			if(maxPower[b] < d) 
			{
				maxPower[b] = d;
			}
			
			// Halves toward each new value, so old frames fade out: 0 then 4 gives 2, another 4
			// gives 3.
			avgPower[b] = (avgPower[b] + d) / two;									
			
			if(minPower[b] > d)
			{
				minPower[b] = d;
			}
		}
		
// update images at a new pixel row
		
		if(trackDuration != zero)
		{
			// Long tracks map position to row, e.g. halfway gives row 125, and several frames may
			// share a row; short tracks advance one row per frame, starting at row 1.
			if(historyLength > rowCount)
			{
				historyRow = (int) (rowCount * (elapsedSamples / trackDuration));
			}
			else
			{
				historyRow += one;
			}
			
			
			if(historyRow > rowCount)
			{
				historyRow = rowCount;
			}
			
			// Rows are written only when the row changes, so the accumulated statistics of all
			// frames mapped to one row land together.
			if(historyRow != lastRow)
			{	
				lastRow = historyRow;
				
				for(int b=0; b < bufferSize; b++)
				{
					// Stored in dB for the cursor readout; these are not affected by gain or
					// scaling.
					maxDbHistory[lastRow][b] = 20.0*Math.log10((maxPower[b]));
					avgDbHistory[lastRow][b] = 20.0*Math.log10((avgPower[b])); 
					minDbHistory[lastRow][b] = 20.0*Math.log10((minPower[b]));
					
					// Colour level is offsetFactor*dynamicRange*log10(2*gain*scaleFactor*power +
					// 1); the +1 keeps the floor power near 0.
					d = offsetFactor * dynamicRange * (Math.log10((maxPower[b] * gain * scaleFactor 
							* two) + (one)));
					
					int c = (int) d;
					
					if(c > 255)
					{
						c = 255;
					}
					
					// Mono uses only the green channel, clamped to 255.
					maxMonoImage.setRGB(b+36, historyRow, (c << 8));

					// The same level scales into each palette; d=100 gives mono 100, colorMapA
					// index 350 and colorMapB index 250.
					c = (int) (3.5 * d); 
					
					if(c > 895)
					{
						c = 895;
					}
										
					maxColorImage.setRGB(b+36, historyRow,colorMapA[c]);

					c = (int) (2.5 * d); 
					
					if(c > 639)
					{
						c = 639;
					}
					
					maxBrightImage.setRGB(b+36, historyRow, colorMapB[c]);

					
					d = offsetFactor * dynamicRange * (Math.log10((minPower[b] * gain * scaleFactor 
										* two) + (one)));
					
					c = (int) d;
					
					if(c > 255)
					{
						c = 255;
					}
					
					minMonoImage.setRGB(b+36, historyRow, (c << 8));
					
					c = (int) (3.5 * d);
					
					if(c > 895)
					{
						c = 895;
					}
									
					minColorImage.setRGB(b+36, historyRow, (colorMapA[c]));
					
					c = (int) (2.5 * d);
					
					if(c > 639)
					{
						c = 639;
					}
						
					minBrightImage.setRGB(b+36, historyRow, (colorMapB[c]));
				
					
					d = offsetFactor * dynamicRange * (Math.log10((avgPower[b] * gain * scaleFactor
								* two) + (one)));
					
					c = (int) d;
					
					if(c > 255)
					{
						c = 255;
					}
					
					avgMonoImage.setRGB(b+36, historyRow, (c<<8));
					
					c = (int) (3.5 * d);
					
					if(c > 895)
					{
						c = 895;
					}
					
					avgColorImage.setRGB(b+36, historyRow, (colorMapA[c]));							
					
					c = (int) (2.5 * d);
					
					if(c > 639)
					{
						c = 639;
					}
					
					avgBrightImage.setRGB(b+36, historyRow, ((colorMapB[c])));
				}
				
				// For live input, the row below the newest one is painted white as a position
				// marker; later rows overwrite it.
				if(historyRow < rowCount && isStreaming)
				{
					final int white = 0xFFFFFF; 
					
					
					for(int b=0; b<count; b++)
					{
						maxMonoImage.setRGB(b+36, historyRow+one, white);
						maxColorImage.setRGB(b+36, historyRow+one, white);
						maxBrightImage.setRGB(b+36, historyRow+one, white);
						
						minMonoImage.setRGB(b+36, historyRow+one, white);
						minColorImage.setRGB(b+36, historyRow+one, white);
						minBrightImage.setRGB(b+36, historyRow+one, white);

						avgMonoImage.setRGB(b+36, historyRow+one, white);
						avgColorImage.setRGB(b+36, historyRow+one, white);
						avgBrightImage.setRGB(b+36, historyRow+one, white);
					}
				}

				repaint();
				
				// Minimum restarts at 1, so only frame powers below 1 lower it.
				for(int b=0; b<count; b++)
				{
					maxPower[b] = 0;
					avgPower[b] = 0;
					minPower[b] = one;
				}
			}
			
			// Live input wraps drawing back to the top once a track length of samples has passed.
			if(isStreaming && elapsedSamples > trackDuration)
			{
				elapsedSamples = 0;
				historyRow = 0;
				lastRow =  -1;
			}
		}
	}
	
	
	/**
	 * Data of the wrong class for its type is ignored; bit-depth results are stored for later, and
	 * spectrum frames are drawn at once.
	 */
	@Override
	public void bind(Object data, AnalysisType type)
	{
		switch(type)
		{
		case BitDepth:

			if(!(data instanceof BitDepthResult))
			{
				return;
			}
			else
			{
				bitDepthResult = (BitDepthResult) data;
			}			
			break;

		case Spectrum:

			if(!(data instanceof SpectrumFrame2))
			{
				return;
			}
			else
			{
				// The frame is wrapped in a new SpectrumFrame2 built from the incoming one before
				// processing.
				spectrum = new SpectrumFrame2((SpectrumFrame2) data);
				processFrame();
			}			
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * spectrum/spectrogram display
	 */
	@Override
	public synchronized void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		FontMetrics fm = g2.getFontMetrics();
		
		
		
		// Draws one of nine images, chosen by statistic and then by colour scheme.
		switch(displayMode)
		{
		// paint maximum-level version
		case 0:
						
			if(colorMode == 0)
			{
				g.drawImage(maxMonoImage,0,0,null);
			}
			else if(colorMode == 1)
			{
				g.drawImage(maxColorImage,0,0,null);
			}
			else
			{
				g.drawImage(maxBrightImage,0,0,null);
			}
			break;
		
		// paint average-level version	
		case 1:

			if(colorMode == 0)
			{
				g.drawImage(avgMonoImage,0,0,null);
			}
			else if(colorMode == 1)
			{
				g.drawImage(avgColorImage,0,0,null);
			}
			else
			{
				g.drawImage(avgBrightImage,0,0,null);
			}
			break;
			
		// paint minimum-level version	
		default:

			if(colorMode == 0)
			{
				g.drawImage(minMonoImage,0,0,null);
			}
			else if(colorMode == 1)
			{
				g.drawImage(minColorImage,0,0,null);
			}
			else
			{
				g.drawImage(minBrightImage,0,0,null);
			}
			break;	
		}
		
		
		// ix is the bin under the pointer, valid from 0 to 1023 only while mouseX is between 36
		// and 1059.
		if(mouseX > 35 && mouseX < bufferSize+37) 
		{
			int ix = mouseX-36;
			
// draw vertical cursor

			g2.setColor(Color.decode("#0000FF"));
					
			g2.drawLine(mouseX, 00, mouseX, rowCount);

			// Labels need a history row, so mouseY must be within 0 to rowCount and the pointer
			// must be on this component.
			if(mouseY >= 0 && mouseY <= rowCount && hoverZone == 1)
			{
				
// draw horizontal cursor
				
				g2.drawLine(mouseX-10, mouseY, mouseX+10, mouseY);
				g2.setColor(Color.decode("#FFFFFF"));
				
// draw label: text

				String nD;
				String time;
				String label;
				
				
				switch(displayMode)
				{
				
				// maximum level display
				case 0:	
					
					// Reads the dB value stored for the row and bin under the pointer, from the
					// table that matches the display mode.
					label = String.valueOf((int) Math.round(maxDbHistory[mouseY][ix])) + " dB";;
					break;
					
				// average level display	
				case 1:	
					label = String.valueOf((int) Math.round(avgDbHistory[mouseY][ix])) + " dB";;
					break;
					
				// minimum level display
				default:	
					label = String.valueOf((int) Math.round(minDbHistory[mouseY][ix])) + " dB";;
					break;	
				};
				
				// Row position times timePerRow, divided by the rows in use, gives seconds into
				// the track.
				time = formatTime((long) (timePerRow * mouseY / freqScale));
				
				// Noise density adds binDbOffset to the average level; -100 dB at normal
				// resolution shows as -70 dB at (46.9 Hz).
				nD = "ND: (" + String.valueOf(Math.round(10.0 * binFrequency) / 10.0) + " Hz) "
						+ String.valueOf((int) Math.round(avgDbHistory[mouseY][ix] + 
								binDbOffset)) + " dB";
								
				
				int yOffset;
				
				// Labels go above the pointer in the lower half and below it in the upper half, so
				// they stay inside the plot.
				if(mouseY > (rowCount/2))
				{
					yOffset = -20;
				}
				else
				{
					yOffset = 30;
				}
				
				int xShift;
				int labelX;
				int timeX;
				int nDX;
				
				
				// Right of the middle bin, labels are right-aligned to the pointer so they do not
				// run past the edge.
				if(ix > bufferSize/2)
				{
					xShift = -35;
					labelX = mouseX - fm.stringWidth(label) + 15;
					timeX = mouseX - fm.stringWidth(time) + 15;
					nDX = mouseX - fm.stringWidth(nD) + 15;
				}
				else
				{
					xShift = 15;
					labelX = mouseX + 5;
					timeX = labelX;
					nDX = labelX;
				}
				
				g2.drawString(label, labelX + xShift, mouseY + yOffset);
				g2.drawString(time, timeX + xShift, mouseY + yOffset - 15);
				g2.drawString(nD, nDX + xShift, mouseY + yOffset + 15);
			}
		}
		// display mode labels
	
		g2.setColor(Color.decode("#666666"));
		g2.drawString("%", 14-fm.stringWidth("%"),10);

		g2.setColor(Color.decode("#00FF00"));
		
		// Label rows 37, 99 and 161 sit inside the y bands that mouseClicked uses to cycle each
		// setting.
		switch(displayMode)
		{
		case 0:
			g2.drawString("MAX", 32-fm.stringWidth("MAX"),37);
			break;

		case 1:
			g2.drawString("AVG", 32-fm.stringWidth("AVG"),37);
			break;

		default:
			g2.drawString("MIN", 32-fm.stringWidth("MIN"),37);
			break;
		}
		
		if(colorMode == 0)
		{
			g2.drawString("MON", 32-fm.stringWidth("MON"),99);
		}
		else if(colorMode == 1)
		{
			g2.drawString("COL", 32-fm.stringWidth("COL"),99);
		}
		else
		{
			g2.drawString("BRY", 32-fm.stringWidth("BRY"),99);
		}
		if(!cofEnabled)
		{
			g2.setColor(Color.decode("#666666"));
		}
		else
		{
			g2.setColor(Color.decode("#00FF00"));
		}
		
		g2.drawString("COF", 32-fm.stringWidth("COF"),161);

// display percentage y axis labels
		
		g2.setColor(Color.decode("#EEEEEE"));
		
		for(int y=0; y<5; y++)
		{
			int v = (int) ((y * 25) * 2.5);
			String text = String.valueOf(25*y);
					
			// The 0 and 100 labels are moved 5 pixels inward so they are not clipped at the plot
			// edges.
			if(v == 0)
			{
				v = 5;
			}
			
			if(v == rowCount)
			{
				v = rowCount-5;
			}
				
			g2.drawString(text, 32-fm.stringWidth(text), v+5);
		}
		
		// The cut-off line is drawn only after updateCutOff has run during an active analysis with
		// COF on.
		if(hasCutOff && cofEnabled && analyzing)
		{
			float lineWidth = 2.0f;
			
			
			g2.setColor(Color.decode("#FF0000"));
			g2.setStroke(new BasicStroke(lineWidth));
			g2.drawLine(cutOffX, 0, cutOffX, rowCount);
		}		
	}
	
	
	@Override
	public void run() 
	{
	}

	/**
	 * Track length comes from the file size and is set before setFormat, which derives the row
	 * layout from it.
	 */
	@Override
	public void handlePair(MediaInfo currentInfo, MediaInfo nextInfo)
	{
		trackDuration = currentInfo.getFileSize();

		setFormat(currentInfo.getFormat().getBitCount(), currentInfo.getSampleRate());
		
		// Audio and TCP input profiles for the next item switch on streaming behaviour.
		if(nextInfo.getProfile() == MediaProfile.AUDIO_IN || nextInfo.getProfile() == MediaProfile.TCP_IN)
		{
			isStreaming = true;
		}
		else
		{
			isStreaming = false;
		}
	}

	@Override
	public void onStatus(String status)
	{
		// Any status message clears the display.
		resetAnalysis();
	}

	@Override
	public void onStateChanged(AnalysisState state)
	{
		if(state == AnalysisState.STOPPED)
		{
			
		}		
	}

	@Override
	public void reset() 
	{
		resetAnalysis();
	}
	
	/**
	 * Clicks on the enclosing view below the plot toggle resolution or range; clicks on this
	 * component cycle the settings in its left label strip.
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		if(e.getSource().getClass() == SpectrumAnalyzerView.class)
		{
			final int limit0 = 36;
			
			
			final int limit1 = 250;
			
			
			int x = e.getX();
			int y = e.getY();
			
			// The x band 37 to 249 below the plot toggles high resolution.
			if(x > limit0 && x < limit1 && y > rowCount)
			{
				if(!highResolution)
				{
					// Turning high resolution on also turns COF off and tells the control panel;
					// in realtime mode it also ends the analysis.
					highResolution = true;
					cofEnabled = false;
					controlPanel.setProcessEnabled(cofEnabled);
					
					if(realtimeMode)
					{
						analyzing = false;
					}
				}
				else
				{
					highResolution = false;
				}	
				
				updateFrequencyScale();
				repaint();
			}	
			
			final int limit3 = 625;
			final int limit4 = 710;
			
			
			// The x band 626 to 709 toggles extended range; configureFilter changes only rows
			// drawn afterwards.
			if(x > limit3 && x < limit4 && y > rowCount)
			{
				if(!extendedRange)
				{
					extendedRange = true;
				}
				else
				{
					extendedRange = false;
				}	
				
				configureFilter();
				repaint();
			}
		}

		
		if(e.getSource() == this)
		{
			final int limit0 = 0;
			
			final int limit1 = 35;
			final int limit2 = 25;
			final int limit3 = 43;
			final int limit4 = 88;
			final int limit5 = 106;
			final int limit6 = 149;
			final int limit7 = 169;
			
			
			int x = e.getX();
			int y = e.getY();
			
			// y 26 to 42 cycles max, average, minimum.
			if(x > limit0 && x < limit1 && y > limit2 && y < limit3)
			{
				switch(displayMode)
				{
				case 0:
					displayMode = 1;
					break;
				case 1:
					displayMode = 2;
					break;
				default:
					displayMode = 0;
					break;
				}
			}
			
			// y 89 to 105 cycles mono, colour, bright.
			if(x > limit0 && x < limit1 && y > limit4 && y < limit5)
			{
				if(colorMode == 0)
				{
					colorMode = 1;
				}
				else if(colorMode == 1)
				{
					colorMode = 2;
				}
				else
				{
					colorMode = 0;
				}
			}
			
			if(x > limit0 && x < limit1 && y > limit6 && y < limit7)
			{
				// COF can be turned on only outside realtime and high resolution, and turned off
				// only outside realtime; the panel is told the result either way.
				if(!cofEnabled && !realtimeMode && !highResolution)
				{
					cofEnabled = true;;
				}
				else if(cofEnabled && !realtimeMode)
				{
					cofEnabled = false;;
				}
				
				controlPanel.setProcessEnabled(cofEnabled);
			}
			
			repaint();
		}
		
		if(e.getSource().getClass() == MeterCanvas.class)
		{
			e.getX();
		}		
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		// Moving the pointer to (0,0) hides both cursors and the labels.
		if(e.getSource() == this || e.getSource().getClass() == SpectrumAnalyzerView.class)
		{
			setMousePosition(0, 0);
		}		
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		if(e.getSource() == this || e.getSource().getClass() == SpectrumAnalyzerView.class)
		{
			setMousePosition(e.getX(), e.getY());
			
			if(e.getSource() == this)
			{
				// hoverZone records which component sent the move, and paintComponent reads it to
				// decide whether to show labels.
				hoverZone = 1;
			}
			else
			{
				hoverZone = 0;
			}
		}
	}

	
	/**
	 * Mode 1 sets the colour-level scale and offset for rows drawn later; mode 2 changes the
	 * high-resolution bin mapping.
	 */
	@Override
	public void visit(double g, double offset, int mode)
	{
// adjust display scaling
			
		if(mode == 1)
		{
			scaleFactor = g;
			offsetFactor = offset;
		}
		else if(mode  == 2)	
		{
			final double logAddend = 1;	// -> addend (+1) keeps the logarithm positive
			
			
			logFactor = g;
			// For example, logFactor 0.01 gives 1024 / log10(41.96) ≈ 631.
			logIndexScale = bufferSize / Math.log10(logScale*logFactor + logAddend);
		}
	}
	
	
	/**
	 * Returns kHz rounded to 0.1 Hz: 19876.54 Hz gives 19.8765; a zero cut-off reports Nyquist,
	 * 48.0 at 96000 Hz, and "---" is returned until a cut-off has been computed.
	 */
	@ReportField(label = "Cut-Off Frequency:", unit = "kHz")
	public Object getCutOffFrequency()
	{
		Object dur;
		
		
		if(hasCutOff)
		{
			final double moveDot = 10.0;
			final double i4 = 1.0e4;
			
			
			if(cutOffHz == 0)
			{
				dur = Math.round((moveDot * sampleRate/2)) / i4;
			}
			else
			{
				dur = Math.round(moveDot * cutOffHz) / i4;
			}
		}
		else
		{
			dur = "---";
		}
		
		return dur;
	}
	
	/**
	 * Effective bits are the format depth minus unused bits, e.g. 24 - 8 = 16; "---" is returned
	 * while the result is disabled.
	 */
	@ReportField(label = "Effective Bits:", unit = "bit", excludedFormats = "DSD")
	public Object getEffectifBitDepth()
	{
		Object format;
		
		
		
		if(bitDepthResult.isEnabled())
		{
			int effectifBits = (int) bitDepth - bitDepthResult.getUnusedBits();
			
			
			format = effectifBits;
		}
		else
		{
			format = "---";
		}
		
		return format;
	}

	
	public SpectrumPanel getPanel()
	{
		return this;
	}


	/**
	 * Both analysis modes set the same flags; STOP clears them, and RESET_UI clears the display.
	 */
	@Override
	public synchronized boolean accept(PlaybackAction reason, Object obj)
	{
		switch(reason) 
		{
		case RESET_UI:
			
			resetAnalysis();
			break;
		case ANALYZE_REALTIME:
			
			realtimeMode = true;
			analyzing = true;
			break;
		case ANALYZE_FAST:
			
			realtimeMode = true;
			analyzing = true;
			break;
		case STOP:
						
			analyzing = false;
			realtimeMode = false;
			break;
		// The cut-off is computed while analyzing is still true, and analyzing stays true
		// afterwards so the line remains drawn.
		case ENDOFTRACK:
						
			updateCutOff();
			
			realtimeMode = false;
			break;
		default:
			break;
		}
			
		// Every action is reported as accepted, including ones with no effect here.
		return true;
	}

	public void setControlPanel(BitDepthAnalyzer controlPanel)
	{
		this.controlPanel = controlPanel;
	}

	@Override
	public Object get()
	{
		return getPanel();
	}
}
