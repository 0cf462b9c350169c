/*
 * Drives two presenters directly, each with a dynamic-proxy view that records every callback as
 * its method name plus arguments, so a test can assert the exact call sequence. It checks that a
 * failed request reports the HTTP status or the connection error and then still calls the finish
 * callback, and that an APK download reports progress up to 100 before handing over the saved
 * file.
 */
package cn.zendelio.pcyn.mvp;

import cn.zendelio.pcyn.AppTest;
import cn.zendelio.pcyn.entity.request.QUserBingCard;
import cn.zendelio.pcyn.mvp.presenter.UpdatePresenter;
import cn.zendelio.pcyn.mvp.presenter.UserRegisterPresenter;
import cn.zendelio.pcyn.mvp.view.UpdateView;
import cn.zendelio.pcyn.mvp.view.UserRegisterView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.Constant;

import static org.junit.Assert.*;

public class PresenterRulesTest extends AppTest {
    final List<String> got = new ArrayList<>();

    <V> V view(Class<V> type) {
        // Every view method returns null here, so the proxy suits only views whose methods are
        // void; a call with arguments is recorded as "Name[a, b]".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> {
                    got.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
                    return null;
                }));
    }

    @Test
    public void failThenFinish() throws Exception {
        // Swapping the /api/ path for /x/ keeps the server running but makes it answer 404.
        Constant.HOST = server.url().replace("/api/", "/x/");
        new UserRegisterPresenter(view(UserRegisterView.class)).GetPhoneSMS("0900000009", "1");
        waitFor(() -> got.size() == 2);
        assertEquals("[GetPhoneSMSCallbackFail[Máy chủ trả về lỗi: HTTP 404], GetPhoneSMSCallbackFinish]", got.toString());
        got.clear();
        // With the server down the second call can only fail at connection level, so only the
        // start and the end of its message are matched.
        server.shutdown();
        QUserBingCard q = new QUserBingCard();
        q.setCardNo("0055");
        new UserRegisterPresenter(view(UserRegisterView.class)).UserBingCard(q);
        waitFor(() -> got.size() == 2);
        assertTrue(got.get(0), got.get(0).matches("UserBingCardCallbackFail\\[Lỗi kết nối máy chủ: .+, 0055]"));
        assertEquals("UserBingCardCallbackFinish", got.get(1));
    }

    @Test
    public void download() {
        UpdatePresenter<UpdateView> p = new UpdatePresenter<>(view(UpdateView.class));
        String files = server.url().replace("/api/", "/files/");
        p.DownloadApk(RuntimeEnvironment.getApplication(), files + "cn.zendelio.pcyn_1.0.1.apk", "a.apk");
        waitFor(() -> got.toString().contains("InstallApk"));
        int n = got.size();
        assertEquals("DownloadProgress[100]", got.get(n - 2));
        assertTrue(got.subList(0, n - 1).stream().allMatch(s -> s.startsWith("DownloadProgress")));
        String last = got.get(n - 1);
        // The last entry has the form "InstallApk[path]": substring(11) skips the ten-letter name
        // and its opening bracket, and dropping the final character removes the closing bracket,
        // leaving the file path, whose size must be 20480 bytes.
        assertEquals(20480, new File(last.substring(11, last.length() - 1)).length());
        got.clear();
        p.DownloadApk(RuntimeEnvironment.getApplication(), files + "none.apk", "b.apk");
        waitFor(() -> !got.isEmpty());
        assertEquals("[DownloadProgressFail[Tải gói cài đặt thất bại: HTTP 404]]", got.toString());
    }
}
