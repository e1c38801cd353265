/*
 * Implements the OSS upload route by delegating to an OssUploaderProvider looked up from
 * ProviderRouter. Both public methods share onStartUpload. It checks the names, optionally
 * encrypts the local file, builds the remote object name, configures the uploader with bucket
 * settings from DeviceInfo and uploads. The async variant runs this work as a scheduled task and
 * the sync variant runs it on the caller's thread. Each failure caught here goes to the listener's
 * onFailed.
 */
package app.analytics;

import android.text.TextUtils;

import com.common.common.utils.DevLog;
import com.common.common.workmanager.MainThreadTask;
import com.common.common.workmanager.TaskScheduler;
import com.common.route.oss.OSSProvider;

import java.io.File;

import app.oss.DeviceInfo;
import app.oss.FileEncryptor;
import app.oss.OssUploaderProvider;
import router.ProviderRouter;

/**
 * oss 上传
 */
public class OssUploadProvider implements OSSProvider {

    /**
     * One DeviceInfo is reused for every upload, both as the source of bucket config and as an
     * argument to configure.
     */
    private final DeviceInfo uploadHelper = new DeviceInfo();

    @Override
    public void uploadFile(String bucket, String filePath2, String ossfileRealName, String filePath, boolean issencrypt, OnUploadListener onOSSUploadListener) {
        this.onStartUpload(false, bucket, filePath2, ossfileRealName, filePath, issencrypt, onOSSUploadListener);
    }

    @Override
    public void uploadFileAsync(String bucket, String filePath2, String ossfileRealName, String filePath, boolean issencrypt, OnUploadListener onOSSUploadListener) {
        this.onStartUpload(true, bucket, filePath2, ossfileRealName, filePath, issencrypt, onOSSUploadListener);
    }

    /**
     * 开始上传
     *
     * @param isAysnc              异步上传
     * @param bucket               目录
     * @param filePath2            文件上传的路径
     * @param ossfileRealName      oss 上传后的文件路径，保留原名
     * @param filePath             文件路径
     * @param issencrypt           是否要加密
     * @param onOSSUploadListener OSS 上传回调
     */
    private void onStartUpload(boolean isAysnc, String bucket, String filePath2, String ossfileRealName, String filePath, boolean issencrypt, OnUploadListener onOSSUploadListener) {
        // An empty remote name or local path fails through the listener before any lookup. The
        // folder argument may be empty.
        if (TextUtils.isEmpty(ossfileRealName) || TextUtils.isEmpty(filePath)) {
            IllegalArgumentException ex = new IllegalArgumentException("fileName or filePath is null");
            logException(onOSSUploadListener, ex);
            return;
        }

        // The uploader is looked up on every call; if none is registered, the listener gets an
        // IllegalArgumentException.
        OssUploaderProvider uploadPro = ProviderRouter.getInstance().getProvider(OssUploaderProvider.class);
        if (uploadPro == null) {
            IllegalArgumentException ex = new IllegalArgumentException("OssUploaderProvider is null");
            logException(onOSSUploadListener, ex);
            return;
        }

        Runnable runnable = () -> {
            try {
                String filePathTmp = filePath;
                String ossFilePath = filePath2;
                String ossFileName = ossfileRealName;
                if (issencrypt) {
                    // With encryption, the file uploaded is the one FileEncryptor returns, not the
                    // original path.
                    filePathTmp = FileEncryptor.encrypt(ossfileRealName, filePath);
                }
                // 根据路径加上文件原名
                if (!TextUtils.isEmpty(ossFilePath)) {
                    // With a folder, the remote name is the folder plus the local file's own name,
                    // and ossfileRealName is dropped: ApmLog and /data/x/a.log give ApmLog/a.log.
                    // Without a folder, ossfileRealName is used as is.
                    ossFileName = ossFilePath + "/" + new File(filePathTmp).getName();
                }

                uploadPro.configure(bucket, uploadHelper.getBucketConfig(bucket), uploadHelper);
                uploadPro.upload(isAysnc, ossFileName, filePathTmp, issencrypt, onOSSUploadListener);
            } catch (Exception e) {
                // Exceptions from encryption, configure or upload reach the listener instead of
                // the caller.
                logException(onOSSUploadListener, e);
            }

        };
        // Async work is submitted as a MainThreadTask, while the sync path runs the work on the
        // calling thread.
        if (isAysnc) {
            MainThreadTask appInitScheduler = new MainThreadTask("oss-upload-task") {
                @Override
                protected void execute() {
                    runnable.run();
                }
            };
            TaskScheduler.submit(appInitScheduler);
        } else {
            runnable.run();
        }
    }

    /**
     * 记录错误信息
     *
     * @param onOSSUploadListener 回调
     * @param ex                  异常
     */
    private void logException(OnUploadListener onOSSUploadListener, Exception ex) {
        // With a null listener the failure is only logged.
        DevLog.logDebugTagged("OSS_OSSProviderImpl", ex.getMessage());
        if (onOSSUploadListener != null) {
            onOSSUploadListener.onFailed(ex);
        }
    }
}
