/*
 * Holds the settings of one network request as public fields, filled in only by the nested
 * Builder. The Builder starts from defaults (REST, GET, JSON response and post, three threads). In
 * build() it copies its fields onto a new task, settles the transaction ID and creates the VO from
 * a given instance or class. createCommonHeaders() gathers app, device, locale and operator data
 * for callers that ask for it through addCommonHeader(). RoavOkhttpClient reads threadCount,
 * timeOutSecs, type, progressListener, localPath and socketFactory to choose and configure its
 * OkHttp client.
 */
package com.nortetia.roav.base.netnew;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;

import com.nortetia.roav.base.ui.BaseApplication;
import com.nortetia.roav.base.util.DeviceUtil;
import com.nortetia.roav.base.vo.BaseVo;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.SocketFactory;

/**
 * 网络请求对象, 封装单个网络请求的参数.
 */
public class NetworkTask<V extends BaseVo, X extends BaseResponse> {

    public static final int PRIORITY_HIGHT = -100;

    public static final int PRIORITY_NORMAL = 0;

    public static final int PRIORITY_LOW = 100;

    /**
     * 单线程
     */
    public static final int DEFAULT_THREAD_SINGLE = 1;

    /**
     * 默认的多线程线程数目
     */
    public static final int DEFAULT_THREAD_MULTIPLE = 3;

    /**
     * 网络连接类型
     */
    public NetType type;

    /**
     * 请求方式
     */
    public Method method;

    /**
     * 响应数据格式
     */
    public RespType respDataType;

    /**
     * POST数据格式
     */
    public PostType postType;

    /**
     * 优先级.
     */
    public int priority;

    /**
     * 并发连接线程数目.
     */
    public int threadCount;

    /**
     * 任务失败重试次数.
     */
    public int retryCount;

    /**
     * 超时时间.
     */
    public int timeOutSecs;

    /**
     * 资源服务器地址
     */
    public String url;

    /**
     * 上传/下载的文件路径.
     */
    public String localPath;

    /**
     * 响应数据的Class.
     */
    public Class<X> call;

    /**
     * 进度回调监听器.
     */
    public ProgressListener progressListener;

    /**
     * 拦截器, 可对Response的结果数据进行处理.
     */
    public IResponseInterceptor<V, X> interceptor;

    /**
     * 请求单元ID.
     */
    public String transaction;

    /**
     * 请求头.
     */
    public Map<String, String> headers;

    /**
     * FORM表单形式参数.
     */
    public Map<String, String> formHeaders;

    /**
     * 所属请求.
     */
    public BaseRequest request;

    /**
     * 请求中的VO实体
     */
    public V vo;

    /**
     * 额外绑定信息.
     */
    public Object extra;

    /**
     * When non-null it is installed on the OkHttp client. It also counts in RoavOkhttpClientParam
     * equality, so a different factory instance causes a client rebuild.
     */
    public SocketFactory socketFactory;

    /**
     * Package-private, so code outside this package gets instances only from Builder.build().
     */
    NetworkTask() {
    }

    /**
     * For Upload with a listener, RoavOkhttpClient adds an upload progress interceptor. For
     * Download with an empty localPath, it wraps the response body for progress.
     */
    public enum NetType {
        Rest,
        Download,
        Upload
    }

    public enum RespType {
        Json,
        Xml
    }

    public enum PostType {
        Json,
        FORM
    }

    public enum Method {
        Get,
        Post
    }

    /**
     * Setters only store values and return the builder for chaining; nothing is checked until
     * build(). Repeated build() calls give new tasks that share the same header and form maps.
     */
    public static class Builder<V extends BaseVo, X extends BaseResponse> {
        /**
         * Keys written by createCommonHeaders(); ANDROID and CHANNEL_GOOGLE_PLAY are the fixed
         * values it sends for os_type and chid.
         */
        public static final String HEADER_LANGUAGE = "language";

        public static final String HEADER_COUNTRY = "country";

        public static final String HEADER_TIMEZONE = "timezone";

        public static final String HEADER_APP_VER = "app_version";

        public static final String HEADER_OS_TYPE = "os_type";

        public static final String ANDROID = "android";

        public static final String HEADER_OS_VERSION = "os_version";

        public static final String HEADER_PHONE_MODEL = "phone_model";

        public static final String HEADER_OPENUDID = "openudid";

        public static final String HEADER_UID = "uid";

        public static final String HEADER_NET_TYPE = "net_type";

        public static final String CHANNEL_GOOGLE_PLAY = "10";

        public static final String HEADER_CHID = "chid";

        public static final String HEADER_MCC = "mcc";

        public static final String HEADER_MNC = "mnc";

        /**
         * These defaults, with priority 0 (equal to PRIORITY_NORMAL) and three threads, are what
         * build() copies when no setter is called. timeOutSecs and retryCount start at 0.
         */
        protected NetType type = NetType.Rest;
        protected Method method = Method.Get;
        protected Class<V> voClass;
        protected String transaction;

        /**
         * Passed unchanged by RoavOkhttpClient as the connect, read and write timeout in seconds.
         */
        protected int timeOutSecs;
        protected int priority = 0;
        protected int threadCount = DEFAULT_THREAD_MULTIPLE;
        protected int retryCount;

        protected String url;
        protected String localPath;

        protected Class<X> call;

        protected V vo;
        protected BaseRequest request;

        protected Map<String, String> headers;
        protected Map<String, String> formHeaders;

        protected RespType respDataType = RespType.Json;
        protected PostType postType = PostType.Json;
        protected ProgressListener progressListener;
        protected IResponseInterceptor<V, X> interceptor;

        protected Object extra;

        protected SocketFactory socketFactory;

        public Builder() {
        }

        public Builder type(NetType type) {
            this.type = type;
            return this;
        }

        public Builder method(Method method) {
            this.method = method;
            return this;
        }

        public Builder respType(RespType respType) {
            this.respDataType = respType;
            return this;
        }

        public Builder postType(PostType postType) {
            this.postType = postType;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder threadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public Builder retries(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder timeOut(int seconds) {
            this.timeOutSecs = seconds;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder localPath(String filePath) {
            this.localPath = filePath;
            return this;
        }

        /**
         * Builds a fresh common-header map on each call. If headers already exist, the common
         * values are put into that map and overwrite same-named keys; otherwise the new map
         * becomes the headers.
         */
        public Builder addCommonHeader() {
            Map<String, String> headers = createCommonHeaders();
            if (this.headers == null) {
                this.headers = headers;
            } else {
                this.headers.putAll(headers);
            }
            return this;
        }

        /**
         * The first map is kept by reference, not copied, so later headers() or addCommonHeader()
         * calls put entries into the caller's own map. A null first argument leaves headers null,
         * and the next call adopts its map.
         */
        public Builder headers(Map<String, String> headers) {
            if (this.headers == null) {
                this.headers = headers;
            } else {
                this.headers.putAll(headers);
            }
            return this;
        }

        /**
         * Unlike headers(), replaces any earlier form map instead of merging into it.
         */
        public Builder formHeaders(Map<String, String> headers) {
            this.formHeaders = headers;
            return this;
        }

        public Builder transaction(String transaction) {
            this.transaction = transaction;
            return this;
        }

        public Builder request(BaseRequest request) {
            this.request = request;
            return this;
        }

        public Builder vo(V vo) {
            this.vo = vo;
            return this;
        }

        public Builder voClass(Class<V> voClass) {
            this.voClass = voClass;
            return this;
        }

        public Builder progressListener(ProgressListener listener) {
            this.progressListener = listener;
            return this;
        }

        public Builder interceptor(IResponseInterceptor<V, X> interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder respClass(Class<X> clazz) {
            this.call = clazz;
            return this;
        }

        public Builder extra(Object extra) {
            this.extra = extra;
            return this;
        }

        public Builder socketFactory(SocketFactory socketFactory) {
            this.socketFactory = socketFactory;
            return this;
        }

        public NetworkTask build() {
            NetworkTask<V, X> task = new NetworkTask<>();

            task.type = type;
            task.method = method;

            task.timeOutSecs = timeOutSecs;
            task.threadCount = threadCount;

            task.respDataType = respDataType;
            task.postType = postType;
            task.priority = priority;
            task.retryCount = retryCount;

            task.url = url;
            task.localPath = localPath;

            task.transaction = transaction;
            task.headers = headers;
            task.formHeaders = formHeaders;
            task.request = request;

            task.progressListener = progressListener;
            task.call = call;
            task.interceptor = interceptor;
            task.extra = extra;
            task.socketFactory = socketFactory;

            // An explicit transaction() value wins over the request's. Example: transaction null
            // and request.transaction "r1" gives "r1".
            if (null != request) {
                task.transaction = transaction == null ? request.transaction : transaction;
            }
            // With neither source set, the ID becomes the current epoch milliseconds as text. Two
            // such tasks built in the same millisecond therefore share one key in
            // NetworkProcessor's call map.
            if (null == task.transaction) {
                task.transaction = String.valueOf(System.currentTimeMillis());
            }
            task.vo = getVo();
            return task;
        }

        /**
         * A supplied vo is returned as is and voClass is ignored. Otherwise voClass is created
         * through its no-argument constructor. Returns null when neither is set or creation
         * throws.
         */
        protected V getVo() {
            V result = null;

            if (null != vo) {
                result = vo;
            } else if (null != voClass) {
                try {
                    result = voClass.newInstance();
                    // Takes the builder's own transaction field, not task.transaction. It is null
                    // when only the request or the timestamp supplied the task's ID.
                    result.transaction = transaction;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
            }
            return result;
        }

        /**
         * Null here, so the uid header carries a null value unless a subclass overrides this
         * method.
         */
        protected String getUid() {
            return null;
        }

        /**
         * Needs BaseApplication.getContext() and its telephony service to be non-null, since
         * methods are called on both without checks.
         */
        protected Map<String, String> createCommonHeaders() {

            Context context = BaseApplication.getContext();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getNetworkOperator();
            // getNetworkOperator() gives the MCC digits followed by the MNC digits. A null or
            // empty operator gives length 0, which leaves mcc and mnc null below.
            int length = operator == null ? 0 : operator.length();

            Map<String, String> headers = new ArrayMap<String, String>(12);
            headers.put(HEADER_APP_VER, DeviceUtil.getVersionName(context));
            headers.put(HEADER_OS_TYPE, ANDROID);
            // Sends the numeric API level, not the release name.
            headers.put(HEADER_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
            headers.put(HEADER_PHONE_MODEL, Build.MODEL);
            headers.put(HEADER_COUNTRY, Locale.getDefault().getCountry());
            headers.put(HEADER_LANGUAGE, Locale.getDefault().getLanguage());
            // Short standard-time name, ignoring daylight saving, formatted for the default
            // locale.
            headers.put(HEADER_TIMEZONE, TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
            headers.put(HEADER_OPENUDID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure
                    .ANDROID_ID));
            headers.put(HEADER_UID, getUid());
            headers.put(HEADER_NET_TYPE, DeviceUtil.getNetworkType(context));
            headers.put(HEADER_CHID, CHANNEL_GOOGLE_PLAY);
            // Splits after three characters: "12345" gives mnc "45" and mcc "123". Any operator
            // shorter than three characters gives null for both.
            headers.put(HEADER_MNC, length < 3 ? null : operator.substring(3));
            headers.put(HEADER_MCC, length < 3 ? null : operator.substring(0, 3));
            return headers;
        }
    }
}
