/*
 * Builds OkHttp calls from NetworkTask descriptions and delivers their results. createNetworkCall
 * turns a task's URL, headers and POST payload into a Call from RoavOkhttpClient; the payload is
 * either JSON from task.request or a multipart form carrying a file. doNetworkCall then enqueues
 * Rest and Upload calls with a NetworkCallback, or runs Download calls on a background pool
 * through doDownloadFile. Both paths call removeTask with the transaction. Each then lets an
 * IResponseInterceptor handle the outcome, and posts the VO or an ErrorVo on the default EventBus
 * if the interceptor is absent or returns false. Error codes are 10000 for transport failure,
 * 10001 for a bad status, unparsable body or failed download, and 10010 for a cancelled download.
 */
package com.nortetia.roav.base.netnew.impl.okhttp;

import com.arasthel.asyncjob.AsyncJob;
import com.google.gson.Gson;
import com.dortevex.base.infra.log.Log;
import com.nortetia.roav.base.netnew.BaseResponse;
import com.nortetia.roav.base.netnew.IResponseInterceptor;
import com.nortetia.roav.base.netnew.NetworkTask;
import com.nortetia.roav.base.netnew.ProgressListener;
import com.nortetia.roav.base.netnew.converter.DataConverterFactory;
import com.nortetia.roav.base.netnew.impl.NetworkProcessor;
import com.nortetia.roav.base.netnew.thread.ThreadManager;
import com.nortetia.roav.base.util.FileUtil;
import com.nortetia.roav.base.vo.BaseVo;
import com.nortetia.roav.base.vo.ErrorVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * http 框架实现类
 */

public class RoavOkhttpProcessor extends NetworkProcessor<Call> {

    final static String TAG = RoavOkhttpProcessor.class.getSimpleName();

    /**
     * NETWORK_ERROR goes with code 10000 when the call fails at transport level; SERVER_ERROR goes
     * with 10001 and with both download failure codes.
     */
    final static String NETWORK_ERROR = "Network Error";
    final static String SERVER_ERROR = "Server Error";

    /**
     * JSON is the content type of POST bodies serialised from task.request; MULTIPART_FORM is the
     * content type of the file part in form uploads.
     */
    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    static final MediaType MULTIPART_FORM = MediaType.parse("multipart/form-data");

    public RoavOkhttpProcessor() {
    }

    @Override
    public <V extends BaseVo, X extends BaseResponse> Call createNetworkCall(NetworkTask<V, X> task) {
        Request.Builder builder = new Request.Builder();
        builder.url(task.url);
        /* add header*/
        Set<Map.Entry<String, String>> entrySet = null;
        if (task.headers != null) {
            entrySet = task.headers.entrySet();
        }
        // The try wraps the whole loop, so when addHeader rejects a name or value with
        // IllegalArgumentException, the remaining entries are skipped and the request is built
        // with the headers already added; entries with a null key or value are dropped silently.
        if (entrySet != null) {
            try {
                Iterator<Map.Entry<String, String>> iter = entrySet.iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    if (entry.getKey() != null && entry.getValue() != null) {
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            } catch (IllegalArgumentException exception) {
                Log.e(TAG, "add header error, " + exception.getMessage());
            }
        }
        /* add body */
        if (task.method == NetworkTask.Method.Post) {
            if (task.postType == NetworkTask.PostType.FORM) {   /*form*/
                Log.d(TAG, "Network Request, url:" + task.url + ", formHeader=" + task.formHeaders);
                RequestBody requestBody = buildRequestBodyForForm(task);
                builder.post(requestBody);
            } else { /*json*/
                // A fresh Gson serialises task.request, so a null request is sent as the JSON text
                // null.
                String json = new Gson().toJson(task.request);
                Log.d(TAG, "Network Request, url:" + task.url + ", json=" + json);
                builder.post(RequestBody.create(JSON, json));
            }
        }

        return RoavOkhttpClient.getClient(task).newCall(builder.build());
    }

    /**
     * Every non-null formHeaders entry becomes a text field, except the key "file", whose value
     * becomes the filename of the part carrying task.localPath's content. For example {"file":
     * "a.jpg", "id": "7"} yields a part named file with filename a.jpg plus a field id=7. Without
     * a "file" key the file is still appended as an unnamed part, so the upload always includes
     * it.
     */
    private RequestBody buildRequestBodyForForm(NetworkTask task) {
        // The file is only read when OkHttp writes the body, so a missing path surfaces as an
        // IOException during the call rather than here.
        File file = new File(task.localPath);
        String keyDefualtName = "file";
        boolean isBodyAdded = false;
        RequestBody requestBody = RequestBody.create(MULTIPART_FORM, file);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        /* add form header */
        Set<Map.Entry<String, String>> formHeadersSet = null;
        if (task.formHeaders != null) {
            formHeadersSet = task.formHeaders.entrySet();
        }
        if (formHeadersSet != null) {
            try {
                Iterator<Map.Entry<String, String>> iter = formHeadersSet.iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    if (entry.getKey() != null && entry.getValue() != null) {
                        // the "file" key carries the file body
                        if (entry.getKey().equals(keyDefualtName)) {
                            isBodyAdded = true;
                            multipartBuilder.addPart(
                                    MultipartBody.Part.createFormData(entry.getKey(), entry.getValue(), requestBody)
                            );
                        } else {
                            multipartBuilder.addPart(
                                    MultipartBody.Part.createFormData(entry.getKey(), entry.getValue())
                            );
                        }
                    }
                }
            } catch (IllegalArgumentException exception) {
                Log.e(TAG, "add form header error, " + exception.getMessage());
            }
        }
        if (!isBodyAdded) {
            multipartBuilder.addPart(requestBody);
        }
        RequestBody body = multipartBuilder.build();
        return body;
    }

    /**
     * Rest and Upload run asynchronously via enqueue, with task.call passed to NetworkCallback as
     * the class to parse into. Download runs the call on a background pool sized by
     * task.threadCount. The switch has no default branch, so any other type starts nothing.
     */
    @Override
    public <V extends BaseVo, X extends BaseResponse> void doNetworkCall(final Call call, final NetworkTask<V, X> task) {
        Log.d(TAG, "do NetworkCall, type=" + task.type + ", threadCount=" + task.threadCount + ", url=" + task.url);
        switch (task.type) {
            case Rest:
            case Upload:
                NetworkCallback<V, X> callback = new NetworkCallback<V,
                        X>(task.transaction, task.type, task.respDataType, task.vo, task.call, task.interceptor);
                call.enqueue(callback);
                break;
            case Download:
                downloadFile(task, call);
                break;
        }
    }

    @Override
    public void cancelNetworkCall(Call call) {
        call.cancel();
    }

    /**
     * Holds what one call needs to route its result: the transaction, the VO to fill and post, its
     * class name for ErrorVo, and an optional interceptor whose true return suppresses the
     * EventBus post.
     */
    class NetworkCallback<V extends BaseVo, T extends BaseResponse> implements Callback {
        private String transaction;
        private NetworkTask.NetType type;
        private NetworkTask.RespType respDataType;
        private V vo;
        private String voClsName;
        private Class<T> cls;
        private IResponseInterceptor<V, T> handler;

        public NetworkCallback(String transaction, NetworkTask.NetType type,
                               NetworkTask.RespType respDataType, V vo, Class<T> cls, IResponseInterceptor<V, T> handler) {
            this.transaction = transaction;
            this.type = type;
            this.respDataType = respDataType;
            this.vo = vo;
            this.voClsName = vo == null ? "" : vo.getClass().getName();
            this.cls = cls;
            this.handler = handler;
        }

        /**
         * A non-2xx status and an unparsable body both report 10001 with SERVER_ERROR. A parsed
         * response is routed by its own isSuccess: success posts the VO with the response
         * attached, otherwise an ErrorVo carries res_code, message and the parsed response.
         */
        @Override
        public void onResponse(Call call, Response response) {
            removeTask(transaction);
            Log.d(TAG, "onResponse, response=" + response + ", isSuccess=" + response.isSuccessful());
            if (!response.isSuccessful()) {
                /* give up on failed response */
                if (handler == null || !handler.onFail(10001, SERVER_ERROR)) {
                    EventBus.getDefault().post(new ErrorVo<V>(transaction, voClsName,
                            10001, SERVER_ERROR, null));
                }
            } else {
                /* parse http response */
                if (type == NetworkTask.NetType.Download || type == NetworkTask.NetType.Upload) {
                    if (handler != null) {
                        handler.onResponse(vo, null);
                    }
                } else {
                    String resultText = null;
                    try {
                        // If reading the body fails, resultText stays null and is still passed to
                        // the converter, whose result then decides the null branch below.
                        resultText = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    T resp = DataConverterFactory.getDataConverter(respDataType).convert(resultText, cls);
                    Log.d(TAG, "onResponse, type=" + type + ", resultText=" + resultText + ", resp=" + resp);
                    if (resp == null) {
                        /* parse data error */
                        if (handler == null || !handler.onFail(10001, SERVER_ERROR)) {
                            EventBus.getDefault().post(new ErrorVo<V>(transaction, voClsName, 10001, SERVER_ERROR, null));
                        }
                    } else {
                        T bresp = resp;
                        // The transaction is stamped on the parsed response so the posted VO or
                        // ErrorVo carries it there as well.
                        bresp.transaction = transaction;
                        if (bresp.isSuccess()) {
                            /* parse success */
                            if (handler == null || !handler.onResponse(vo, resp)) {
                                // With no VO there is nothing to post, so a success with neither
                                // handler nor VO produces no event.
                                if (vo != null) {
                                    vo.response = bresp;
                                    EventBus.getDefault().post(vo);
                                }
                            }
                        } else {
                            if (handler == null || !handler.onFail(bresp.res_code, bresp.message)) {
                                /* parse failed */
                                EventBus.getDefault().post(new ErrorVo<V>(transaction, voClsName,
                                        bresp.res_code, bresp.message, bresp));
                            }
                        }
                    }
                }
            }
            response.close();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Log.d(TAG, "onFailure, type=" + type + ", ioException=" + e);
            removeTask(transaction);
            if (handler != null) {
                boolean bInterupt = handler.onFail(10000, NETWORK_ERROR);
                if (bInterupt) {
                    return;
                }
            }
            EventBus.getDefault().post(new ErrorVo<V>(transaction, voClsName, 10000, NETWORK_ERROR, null));
        }
    }

    /**
     * The blocking execute inside doDownloadFile runs on an AsyncJob background pool chosen by
     * task.threadCount, so the calling thread does not wait.
     */
    private void downloadFile(final NetworkTask task, final Call downloadCall) {
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                doDownloadFile(task.transaction, task.localPath, task.vo, task.interceptor, task.progressListener, downloadCall);
            }
        }, ThreadManager.getThreadPoll(task.threadCount));
    }

    final static int DOWNLOAD_CHUNK_SIZE = 2048;

    /**
     * Streams the response to filePath chunk by chunk. Success requires no exception, no
     * cancellation and at least one byte; otherwise the partial file is deleted and the failure is
     * reported with 10010 if the call was cancelled, else 10001. The interceptor receives an empty
     * message, while the posted ErrorVo uses SERVER_ERROR.
     */
    void doDownloadFile(String transaction, String filePath, BaseVo vo, IResponseInterceptor interceptor, ProgressListener listener, Call downloadCall) {
        String voClsName = vo == null ? "" : vo.getClass().getName();
        long bytesRead = 0, contentLength = 0;
        boolean success = true;
        Response response = null;
        FileOutputStream fos = null;
        try {
            response = downloadCall.execute();
            if (!response.isSuccessful()) {
                // A non-2xx status is turned into an exception so it shares the catch path that
                // sets success to false.
                throw new IOException("download response code " + response.code());
            }
            ResponseBody body = response.body();
            contentLength = body.contentLength();
            int progress = -1;
            byte data[] = new byte[DOWNLOAD_CHUNK_SIZE];
            fos = new FileOutputStream(filePath);
            InputStream inputStream = response.body().byteStream();
            int bufferLength = 0;
            while ((bufferLength = inputStream.read(data)) != -1) {
                // Cancellation is checked after each read, so a cancel stops writing at the next
                // chunk and marks the download failed.
                if (!downloadCall.isCanceled()) {
                    fos.write(data, 0, bufferLength);
                    bytesRead += bufferLength;
                    // Integer percent, e.g. 1024 of 4096 bytes gives 25. The listener fires only
                    // when the percent changes, and the start value of -1 makes the first chunk
                    // always report when the length is known.
                    int currProgress = contentLength > 0 ? (int) (bytesRead * 100 / contentLength) : -1;
                    if (listener != null && progress != currProgress) {
                        progress = currProgress;
                        listener.onProgress(progress);
                    }
                } else {
                    success = false;
                    break;
                }
            }
            // The stream is closed here on the normal path; the close in finally covers the
            // exception path.
            fos.close();
        } catch (Exception e) {
            Log.e(TAG, "download File(" + filePath + ") failed! isCancel=" + downloadCall.isCanceled(), e);
            success = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, "close File(" + filePath + ") failed", e);
                }
            }
            if (response != null) {
                response.close();
            }
        }
        // Cancellation is read again after the streams close, so a cancel during the last read
        // still turns a fully written file into a deleted one with code 10010.
        boolean bCancel = downloadCall.isCanceled();
        Log.d(TAG, "download File(" + filePath + ") , success=" + success + ", cancel=" + bCancel +
                ", bytesRead=" + bytesRead + ", intercepter=" + interceptor);
        /* error occur */
        if (!success || (bCancel || bytesRead == 0)) {
            FileUtil.deleteFile(filePath);
        }
        removeTask(transaction);
        if (success && !bCancel && bytesRead > 0) {
            if (interceptor == null || !interceptor.onResponse(vo, null)) {
                /* post download vo */
                if (null != vo) {
                    EventBus.getDefault().post(vo);
                }
            }
        } else {
            int errorCode = bCancel ? 10010 : 10001;
            if (interceptor == null || !interceptor.onFail(errorCode, "")) {
                /* notify failed */
                EventBus.getDefault().post(new ErrorVo<>(transaction, voClsName, errorCode, SERVER_ERROR, null));
            }
        }
    }

    @Override
    public void cancelAllTasks() {
        super.cancelAllTasks();
        // The base class cancellation runs first, then RoavOkhttpClient's own task list is
        // cleared.
        RoavOkhttpClient.clearTasks();
    }
}
