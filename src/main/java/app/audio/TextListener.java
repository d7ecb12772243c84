/*
 * Callback interface whose one method receives changed text.
 */
package app.audio;

public interface TextListener {
    void onTextChanged(String text);
}
