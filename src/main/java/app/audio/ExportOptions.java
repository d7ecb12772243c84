/*
 * Holds report export settings: whether values and images are exported and which DsdFileChunk
 * subclass is targeted; only code in app.audio can create or change them, through the
 * package-private constructor and setters.
 */
package app.audio;

public class ExportOptions {

	private boolean valueExport;
	private boolean imageExport;
	/**
	 * Any subclass of DsdFileChunk. Null is not rejected.
	 */
	private Class<? extends DsdFileChunk> target;

	ExportOptions(boolean valueExport,boolean imageExport,Class<? extends DsdFileChunk> target){
		this.valueExport=valueExport;
		this.imageExport=imageExport;
		this.target=target;
	}

	void setValueExport(boolean valueExport) {
		this.valueExport=valueExport;
	}
	void setImageExport(boolean imageExport) {
		this.imageExport=imageExport;
	}
	void setTarget(Class<? extends DsdFileChunk> target) {
		this.target=target;
	}

}
