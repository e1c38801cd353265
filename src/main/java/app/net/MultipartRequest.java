/*
 * Volley POST request that builds a multipart/form-data body in memory: one part per text field,
 * then at most one file part, then the closing boundary. The boundary is generated once in the
 * constructor and shared by getBody and getBodyContentType, so the header and the body always
 * agree. The server response is decoded as UTF-8 and handed to the success listener, while build
 * and decode failures go to Volley's error path. The whole file is copied into the body array
 * before sending.
 */
package app.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 适用于多表单上传的 Volley 自定义请求
 * 支持文本字段和文件字段，且请求成功后将服务器响应作为字符串回调
 */
public class MultipartRequest extends Request<String> {

    /**
     * Receives the decoded response body in deliverResponse.
     */
    private final Response.Listener<String> listener;

    // 请求体中的数据分隔符
    private final String boundary;

    // 用于存储表单中的所有文本字段（key-value 形式）
    private final Map<String, String> formFields = new HashMap<>();

    // 文件字段的字段名（例如：file）
    private final String fileFieldName;

    // 要上传的文件对象
    private final File file;

    // 文件的 MIME 类型，如 image/jpeg、application/octet-stream 等
    private final String fileContentType;

    /**
     * 构造函数
     *
     * @param url              请求地址（POST）
     * @param params           文本字段（key-value 形式）
     * @param fileFieldName    文件字段名（如：file）
     * @param file             要上传的文件
     * @param fileContentType  文件的 MIME 类型（可为 null，默认使用 application/octet-stream）
     * @param listener         请求成功回调
     * @param errorListener    请求失败回调
     */
    public MultipartRequest(String url,
                            Map<String, String> params,
                            String fileFieldName,
                            File file,
                            String fileContentType,
                            Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);

        // 保存文本字段
        if (params != null) {
            // The caller's map is copied into a HashMap, so later changes to it do not affect the
            // body and the order of text parts is not guaranteed.
            formFields.putAll(params);
        }

        this.fileFieldName = fileFieldName;
        this.file = file;

        // 如果未指定文件类型，则使用通用二进制流类型
        this.fileContentType = (fileContentType != null) ? fileContentType : "application/octet-stream";

        this.listener = listener;

        // 使用唯一的 boundary，防止与文件内容冲突
        this.boundary = "----AndroidFormBoundary" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 构造 Multipart 请求体
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // 写入文本字段
            for (Map.Entry<String, String> entry : formFields.entrySet()) {
                writeTextPart(bos, entry.getKey(), entry.getValue());
            }

            // 写入文件字段
            if (file != null && file.exists() && file.isFile()) {
                writeFilePart(bos, fileFieldName, file, fileContentType);
            }

            // 写入请求结束标志
            bos.write(("--" + boundary + "--\r\n").getBytes());
            return bos.toByteArray();
        } catch (IOException e) {
            // Any read error fails the request instead of sending a partial body.
            throw new AuthFailureError("Failed to build multipart body", e);
        }
    }

    /**
     * 设置 Content-Type，带上 boundary 分隔符
     */
    @Override
    public String getBodyContentType() {
        // Has to use the same boundary that getBody writes, or the server cannot split the parts.
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * 写入一个文本字段到请求体
     */
    private void writeTextPart(ByteArrayOutputStream bos, String name, String value) throws IOException {
        // Each text part is a boundary line, a Content-Disposition line, a text/plain header, a
        // blank line, the value, then CRLF.
        bos.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
        bos.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n").getBytes("UTF-8"));
        bos.write("Content-Type: text/plain; charset=UTF-8\r\n".getBytes("UTF-8"));
        bos.write("\r\n".getBytes("UTF-8"));
        // A null value is sent as an empty part, not left out.
        bos.write((value == null ? "" : value).getBytes("UTF-8"));
        bos.write("\r\n".getBytes("UTF-8"));
    }

    /**
     * 写入文件字段到请求体
     */
    private void writeFilePart(ByteArrayOutputStream bos, String fieldName, File f, String contentType) throws IOException {
        bos.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
        // Only the last path segment of the file is sent as the filename.
        bos.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + f.getName() + "\"\r\n").getBytes("UTF-8"));
        bos.write(("Content-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8"));

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            // Copies the file in 8192-byte chunks; a read error propagates to getBody, which turns
            // it into an AuthFailureError.
            byte[] buffer = new byte[8192]; // 可以根据大文件需求适当调整
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            if (fis != null) {
                try {
                    // A failure to close is ignored because the data has already been copied by
                    // then.
                    fis.close();
                } catch (IOException ignore) {
                    // 忽略关闭流时的异常
                }
            }
        }
        // The CRLF ends the file data before the next boundary line.
        bos.write("\r\n".getBytes());
    }

    protected boolean useFrameworkEncryption() {
        // 关闭框架加密
        return false;
    }

    /**
     * 解析服务器响应结果，默认转为字符串
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String str = new String(response.data, "utf-8");
            // The cache headers are parsed from the response so Volley can apply its cache rules
            // to this entry.
            return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // A decoding failure reaches the error listener as a ParseError instead of the success
            // listener.
            return Response.error(new ParseError(e));
        }
    }

    /**
     * 请求成功后回调服务器返回结果
     */
    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
