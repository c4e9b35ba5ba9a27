package com.nortetia.roav.base.netnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortetia.roav.Waiting;
import com.nortetia.roav.base.ui.BaseApplication;
import com.nortetia.roav.base.vo.BaseVo;
import com.nortetia.roav.base.vo.ErrorVo;
import com.nortetia.roav.utils.ServerAddress;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = NetworkCenterTest.App.class)
public class NetworkCenterTest {

    /** Gives NetworkTask's common headers their context, as CustomApplication does. */
    public static class App extends BaseApplication {
        @Override
        protected void init() {
        }
    }

    static class FeedbackRequest extends BaseRequest {
        String content;

        FeedbackRequest(String transaction, String content) {
            super(transaction);
            this.content = content;
        }
    }

    public static class FeedbackVo extends BaseVo {
    }

    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onVo(FeedbackVo vo) {
        events.add(vo);
    }

    @Subscribe
    public void onError(ErrorVo error) {
        events.add(error);
    }

    private static NetworkTask task(String url, String transaction, String content) {
        return new NetworkTask.Builder<FeedbackVo, BaseResponse>()
                .url(ServerAddress.of(url))
                .timeOut(5)
                .method(NetworkTask.Method.Post)
                .addCommonHeader()
                .request(new FeedbackRequest(transaction, content))
                .respClass(BaseResponse.class)
                .voClass(FeedbackVo.class)
                .build();
    }

    @Test
    public void resultReachesSubscribersAsVoOrErrorVo() throws Exception {
        AppServer.start();
        EventBus.getDefault().register(this);
        try {
            NetworkCenter.startTask(task("http://feedback.example/v1/feedback/report", "tx-1", "Charger works"));
            Waiting.until("vo", () -> events.size() == 1);
            FeedbackVo vo = (FeedbackVo) events.get(0);
            assertEquals("tx-1", vo.transaction());
            assertTrue(vo.response.isSuccess());
            List<com.google.gson.JsonObject> received = AppServer.get().feedback();
            assertEquals("Charger works", received.get(received.size() - 1).get("content").getAsString());

            // the server answers with a failing res_code
            NetworkCenter.startTask(task("http://feedback.example/v1/feedback/report", "tx-2", " "));
            Waiting.until("error", () -> events.size() == 2);
            ErrorVo refused = (ErrorVo) events.get(1);
            assertEquals("tx-2", refused.transaction);
            assertEquals(FeedbackVo.class.getName(), refused.vo_class);
            assertEquals(0, refused.code);
            assertEquals("content is empty", refused.message);

            // an HTTP error
            NetworkCenter.startTask(task("http://feedback.example/v1/no_such_call", "tx-3", "x"));
            Waiting.until("http error", () -> events.size() == 3);
            ErrorVo failed = (ErrorVo) events.get(2);
            assertEquals("tx-3", failed.transaction);
            assertEquals(ErrorVo.CODE_SERVER_ERROR, failed.code);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
