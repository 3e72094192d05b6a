package mk.advanced.computing.util;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * File and object-stream access rooted at one directory; read and write operations resolve against
 * the root set by setFileRootDir.
 */
public interface IStorageAccess {
    /**
     * The buffer size used to read/write text stream
     */
    public static int BUFFER_SIZE = 2048;

    /**
     * Charset name suitable for the encoding parameters of the text read and write methods.
     */
    public static String CHARSET_UTF8 = "UTF-8";

    /**
     * Get file root directory
     *
     * @return the root director
     */
    public File getFileRootDir();

    /**
     * Get the label of this helper
     *
     * @return the label of this helper
     */
    public String getLabel();

    /**
     * Read all file content
     *
     * @param encoding the encoding used to read the file
     * @return the string read from the file
     */
    public String readFileText(String encoding);

    /**
     * Read object stream to an integer
     *
     * @param ois the object input stream to read an integer
     * @return
     */
    public int readInteger(ObjectInputStream ois);

    /**
     * Read objects from file
     *
     * @param src   the file to read objects
     * @param count the number of object to read
     * @return the object array read from objects
     */
    public Object[] readObjects(File src, int count);

    /**
     * Read objects from stream
     *
     * @param ois   the object input stream to read objects
     * @param count the number of object to read
     * @return the object array read from stream
     */
    public Object[] readObjects(ObjectInputStream ois, int count);

    /**
     * Read text stream from the file
     *
     * @param encoding the encoding used to read the file content
     * @return the string read from text file
     */
    public String readTextStream(String encoding);

    /**
     * Set file root directory for this helper
     *
     * @param root        root directory
     */
    public void setFileRootDir(File root);

    /**
     * Write string to the file
     *
     * @param exp      the expression to write
     * @param encoding the encoding of written file
     */
    public void writeFileText(String exp, String encoding);

    /**
     * Write integer to object stream
     *
     * @param oos     the object output stream to write integer
     * @param integer the integer to write
     */
    public void writeInteger(ObjectOutputStream oos, int integer);

    /**
     * Write object array to file
     *
     * @param dst     the file to write objects
     * @param objects the object array to write
     */
    public int writeObjects(File dst, Object[] objects);

    /**
     * Write object array to stream
     *
     * @param oos     the object output stream to write objects
     * @param objects the object array to write
     */
    public int writeObjects(ObjectOutputStream oos, Object[] objects);

    /**
     * Write string to the text stream
     *
     * @param exp      the string to write to the stream
     * @param encoding the encoding of written stream
     */
    public void writeTextStream(String exp, String encoding);
}
