package mk.advanced.computing.util.android;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import mk.advanced.computing.util.IStorageAccess;

/**
 * Storage rooted at a device folder: text streams are files named relative to the root, read and
 * written as UTF-8; without a given folder the root is the device's main storage.
 */
public class DeviceFileStorage implements IStorageAccess {
    private final String TAG = DeviceFileStorage.class.getSimpleName();

    private File mRootDir;

    public DeviceFileStorage() {
        this(Environment.getExternalStorageDirectory());
    }

    public DeviceFileStorage(File root) {
        setFileRootDir(root);
    }

    @Override
    public File getFileRootDir() {
        return mRootDir;
    }

    @Override
    public void setFileRootDir(File root) {
        mRootDir = root;
    }

    @Override
    public String getLabel() {
        return TAG;
    }

    protected File openRootFile(String name) {
        return new File(getFileRootDir(), name);
    }

    protected String loadFileTextStream(File file) {
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            // The loop stops on -1 at the end of the stream. The whole file is held in memory
            // before it is decoded as UTF-8.
            for (int read; (read = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, read);
            }
            in.close();
            return data.toString(CHARSET_UTF8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An unreadable file gives "", the same as an empty or missing one.
        return "";
    }

    private void saveFileTextStream(File file, String text) {
        try {
            OutputStream out = new FileOutputStream(file);
            out.write(text.getBytes(CHARSET_UTF8));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String readFileText(String filePath) {
        File file = new File(filePath);
        // Relative paths resolve against the root folder. A missing path or a directory gives "".
        if (!file.isAbsolute()) file = openRootFile(filePath);
        return file.isFile() ? loadFileTextStream(file) : "";
    }

    @Override
    public void writeFileText(String filePath, String text) {
        File file = new File(filePath);
        // Writing replaces any existing content. Failures are only printed, so the caller can't
        // see them.
        saveFileTextStream(file.isAbsolute() ? file : openRootFile(filePath), text);
    }

    @Override
    public String readTextStream(String name) {
        File file = openRootFile(name);
        return file.isFile() ? loadFileTextStream(file) : "";
    }

    @Override
    public void writeTextStream(String name, String text) {
        saveFileTextStream(openRootFile(name), text);
    }

    @Override
    public int readInteger(ObjectInputStream ois) {
        try {
            return ois.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed read gives 0, the same as a stored 0.
        return 0;
    }

    @Override
    public void writeInteger(ObjectOutputStream oos, int integer) {
        try {
            oos.writeInt(integer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object[] readObjects(ObjectInputStream ois, int count) {
        Object[] objects = new Object[count];
        int read = 0;
        try {
            for (; read < count; read++) {
                objects[read] = ois.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Only the objects read before the first failure are returned, so the array length tells
        // how many succeeded.
        return Arrays.copyOf(objects, read);
    }

    @Override
    public int writeObjects(ObjectOutputStream oos, Object[] objects) {
        int count = 0;
        try {
            for (Object object : objects) {
                oos.writeObject(object);
                count++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Counts only the objects written before the first failure.
        return count;
    }

    @Override
    public Object[] readObjects(File src, int count) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(src));
            Object[] objects = readObjects(ois, count);
            ois.close();
            return objects;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A file that can't be opened gives an empty array.
        return new Object[0];
    }

    @Override
    public int writeObjects(File dst, Object[] objects) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(dst));
            int count = writeObjects(oos, objects);
            oos.close();
            return count;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Gives 0 when the file can't be created or the stream header can't be written.
        return 0;
    }
}
