/*
 * Declares a reader that returns a file's info summary and text.
 */
package mk.app.service.system;

public interface IFileReader {
    String getInfo();
    String getText();
}
