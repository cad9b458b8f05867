/** Stand-in for commons-io's FileUtils under the app's renamed name q1.a.a.a.d: hands on to the real FileUtils. */
package q1.a.a.a;

import java.io.File;
import java.io.IOException;
import org.apache.commons.io.FileUtils;

public final class d {
    private d() {
    }

    /** Deletes a directory and everything in it (FileUtils.deleteDirectory). */
    public static void a(File directory) throws IOException {
        FileUtils.deleteDirectory(directory);
    }

    /** Copies a file, creating the destination's folders (FileUtils.copyFile). */
    public static void b(File source, File destination) throws IOException {
        FileUtils.copyFile(source, destination);
    }
}
