package app.audio;

import java.io.File;

/**
 * An interface for opening audio files and describing their contents.
 */
public interface AudioSourceFactory {

  /**
     * Returns a reader for the specified file, or null if the file cannot be opened.
     */
  ChunkRegistry<?, ?> openReader(File inputFile);

  /**
     * Checks whether the given file can be opened.
     */
  boolean canOpen(File inputFile);

  /*
     * Builds the media information for the given input file, or returns null
     * if the file cannot be opened.
     */
  MediaInfo createHeader(File inputFile);

}
