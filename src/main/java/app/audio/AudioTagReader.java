/*
 * Reads an audio file's metadata tag with jaudiotagger and copies selected fields into a new
 * TagCollection, each wrapped in an OptionalValue so that absent fields stay unset. Text values
 * are trimmed, and numeric fields go through Integer.parseInt; a value that fails to parse is
 * skipped rather than aborting the read. The String overload only guards against an empty path and
 * then delegates to the File overload. Callers get an empty collection when the file has no tag
 * and null when reading fails.
 */
package app.audio;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

public class AudioTagReader {

	public static TagCollection read(final String path) {
		// An empty path returns null before any file access, which is the same result as a failed
		// read.
		if (path.isEmpty()) return null;
		return AudioTagReader.read(new File(path));
	}

	public static TagCollection read(final File file) {
		TagCollection collection=new TagCollection();
		try {
			final AudioFile audioFile=AudioFileIO.read(file);
			final Tag tag=audioFile.getTag();
			// A file without a tag yields an empty collection, not null, so callers can tell "no
			// metadata" apart from "unreadable file".
			if (tag==null) return collection;
			if (tag.hasField(FieldKey.ALBUM_ARTIST)) {
				final List<String> values=tag.getAll(FieldKey.ALBUM_ARTIST);
				// Trims every album-artist entry in place in the list from getAll before copying
				// the list into the array.
				for (int i=0;i<values.size();i++) {
					values.set(i,values.get(i).trim());
				}
				collection.setAlbumArtists(new OptionalValue<String[]>(values.toArray(new String[values.size()])));
			}
			if (tag.hasField(FieldKey.ALBUM)) {
				String value=tag.getFirst(FieldKey.ALBUM);
				collection.setAlbum(new OptionalValue<String>(value.trim()));
			}
			if (tag.hasField(FieldKey.DISC_NO)) {
				// The raw value is not trimmed, so forms such as "3/12" or " 3" throw
				// NumberFormatException and leave the disc number unset.
				try {
					String value=tag.getFirst(FieldKey.DISC_NO);
					collection.setDiscNumber(new OptionalValue<Integer>(Integer.parseInt(value)));
				}catch (final NumberFormatException ignore) {
				}
			}
			if (tag.hasField(FieldKey.GENRE)) {
				String value=tag.getFirst(FieldKey.GENRE);
				collection.setGenre(new OptionalValue<String>(value.trim()));
			}
			if (tag.hasField("LABEL")) {
				String value=tag.getFirst("LABEL");
				collection.setLabel(new OptionalValue<String>(value.trim()));
			}
			// Must run after the LABEL block, because PRODUCER fills the label only when no LABEL
			// value was stored.
			if (tag.hasField(FieldKey.PRODUCER) && !collection.getLabel().isPresent()) {
				String value=tag.getFirst(FieldKey.PRODUCER);
				collection.setLabel(new OptionalValue<String>(value.trim()));
			}
			if (tag.hasField(FieldKey.DISC_TOTAL)) {
				try {
					String value=tag.getFirst(FieldKey.DISC_TOTAL);
					collection.setDiscTotal(new OptionalValue<Integer>(Integer.parseInt(value)));
				}catch (final NumberFormatException ignore) {
				}
			}
			if (tag.hasField(FieldKey.TRACK_TOTAL)) {
				try {
					String value=tag.getFirst(FieldKey.TRACK_TOTAL);
					collection.setTrackTotal(new OptionalValue<Integer>(Integer.parseInt(value)));
				}catch (final NumberFormatException ignore) {
				}
			}
			if (tag.hasField(FieldKey.YEAR)) {
				try {
					String value=tag.getFirst(FieldKey.YEAR);
					collection.setYears(new OptionalValue<Integer>(Integer.parseInt(value)));
				}catch (final NumberFormatException ignore) {
				}
			}
			if (tag.hasField(FieldKey.ARTIST)) {
				final List<String> values=tag.getAll(FieldKey.ARTIST);
				for (int i=0;i<values.size();i++) {
					values.set(i,values.get(i).trim());
				}
				collection.setArtists(new OptionalValue<String[]>(values.toArray(new String[values.size()])));
			}
			if (tag.hasField(FieldKey.TITLE)) {
				String value=tag.getFirst(FieldKey.TITLE);
				collection.setTitles(new OptionalValue<String>(value.trim()));
			}
			if (tag.hasField(FieldKey.TRACK)) {
				try {
					String value=tag.getFirst(FieldKey.TRACK);
					collection.setTrackNumber(new OptionalValue<Integer>(Integer.parseInt(value)));
				}catch (final NumberFormatException ignore) {
				}
			}
			if (tag.hasField(FieldKey.COMPOSER)) {
				String value=tag.getFirst(FieldKey.COMPOSER);
				collection.setComposer(new OptionalValue<String>(value.trim()));
			}
			return collection;
		}catch (final CannotReadException|IOException|TagException|ReadOnlyFileException|InvalidAudioFrameException|KeyNotFoundException ignore) {
		}
		// Reached only when one of the caught read or tag exceptions occurs.
		return null;
	}

}
