// Stand-in for the OSS storage back end (the maker's cloud file store, not reachable here).
// An upload copies the file into a folder on this machine: <oss.store.dir>/<bucket config>/<remote name>;
// the folder is the system property "oss.store.dir", by default "oss-store" in the temp folder.
package app.oss;

import com.common.route.oss.OSSProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class LocalOssStore implements OssUploaderProvider {
    private volatile String bucketConfig;

    public static File root() {
        return new File(System.getProperty("oss.store.dir", new File(System.getProperty("java.io.tmpdir"), "oss-store").getPath()));
    }

    @Override
    public void configure(String bucket, String bucketConfig, DeviceInfo deviceInfo) {
        this.bucketConfig = bucketConfig;
    }

    @Override
    public void upload(boolean async, String remoteName, String localPath, boolean encrypted, OSSProvider.OnUploadListener listener) {
        final String folder = bucketConfig;
        Runnable work = () -> {
            try {
                File src = new File(localPath);
                if (!src.isFile()) {
                    throw new FileNotFoundException(localPath);
                }
                File dest = new File(new File(root(), folder), remoteName);
                if (!dest.getParentFile().exists() && !dest.getParentFile().mkdirs()) {
                    throw new IOException("cannot create " + dest.getParent());
                }
                Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onFailed(e);
                }
                return;
            }
            if (listener != null) {
                listener.onSuccess();
            }
        };
        if (async) {
            new Thread(work, "oss-standin-upload").start();
        } else {
            work.run();
        }
    }
}
