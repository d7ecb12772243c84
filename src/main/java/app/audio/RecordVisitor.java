/*
 * Callback interface with one method each for metadata blocks, frames and names.
 */
package app.audio;

public interface RecordVisitor {
	void visitPart(FlacMetadataBlock target);
	void visitTarget(FlacFrame target);
	void visitName(String target);
}
