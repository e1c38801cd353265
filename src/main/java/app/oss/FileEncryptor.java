package app.oss;

import com.common.common.UserAppHelper;
import com.common.common.utils.DevLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-encrypts a file before upload into the cache folder "oss_encrypt", keeping its file name.
 * The key is the MD5 of the app's package name, which the store finds in the file's remote path.
 */
public class FileEncryptor {

    public static String encrypt(String name, String path) throws Exception {
        File src = new File(path);
        File dir = new File(UserAppHelper.getApplication().getCacheDir(), "oss_encrypt");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        File out = new File(dir, src.getName());
        byte[] key = MessageDigest.getInstance("MD5").digest(UserAppHelper.getApplication().getPackageName().getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        try (InputStream in = new FileInputStream(src);
             OutputStream os = new CipherOutputStream(new FileOutputStream(out), cipher)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
        DevLog.logDebugTagged("OSS_FileEncryptor", name + " encrypted to " + out.getPath());
        return out.getPath();
    }
}
