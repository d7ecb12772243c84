/*
 * NamedTask's state: RUNNING until interruption ends its loop, then STOPPED.
 */
package app.audio;

public enum RunState {
	RUNNING, STOPPED
}
