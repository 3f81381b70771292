package app.device;

import android.os.Environment;

import analytics.util.GlobalConfig;
import analytics.util.prefs.Prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The storage id: a random id kept in the SDK preferences and, once storage may be written, in a
 * file on shared storage, so that it outlives a reinstall.
 */
public class DeviceIdStore {
    private static final String KEY = "storage_id";
    private static final String FILE_NAME = ".analytics_storage_id";

    /** The id from shared storage, else the kept one, else a new one (kept from now on). */
    public static synchronized String getStorageId() {
        String id = readFile();
        if (id == null) {
            id = Prefs.getString(KEY, null);
        }
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        Prefs.putString(KEY, id);
        return id;
    }

    /** Writes the id to shared storage; without the permission nothing is written. */
    public static synchronized void persist() {
        String id = getStorageId();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file());
            out.write(id.getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
            // shared storage not writable: the id stays in the preferences only
        } finally {
            close(out);
        }
    }

    private static String readFile() {
        File file = file();
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) Math.min(file.length(), 64)];
            int n = in.read(data);
            String id = n > 0 ? new String(data, 0, n, Charset.forName("UTF-8")).trim() : "";
            return id.isEmpty() ? null : id;
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static File file() {
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null) {
            dir = GlobalConfig.getContext().getFilesDir();
        }
        return new File(dir, FILE_NAME);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
