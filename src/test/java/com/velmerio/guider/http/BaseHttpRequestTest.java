package com.velmerio.guider.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.R;
import com.velmerio.guider.act.UpdateNicknameAct;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.vo.LoginVo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's http classes against the stand-in backend, and against a reply that is not JSON. */
public class BaseHttpRequestTest extends AppTestCase {

    @Test
    public void loginAnswersWithTheSellerOrTheServersRefusal() throws Exception {
        LoginVo vo = (LoginVo) loginReply(SELLER, PASSWORD);
        assertTrue(vo.success);
        User user = vo.data;
        assertEquals(SELLER, user.getUsername());
        assertEquals(501, user.getSellerId());
        assertEquals(Integer.valueOf(4), user.getType());
        assertEquals(101, user.getCounterId());
        assertEquals(Arrays.asList(101), user.getCounterIdList());
        assertEquals(12, user.getStoreId());
        assertEquals("曼妮 MANNI", user.getBrand().name);
        assertFalse(user.getToken().isEmpty());

        vo = (LoginVo) loginReply(SELLER, "654321");
        assertFalse(vo.success);
        assertEquals("账号或密码错误", vo.message);
        assertNull(vo.data);
    }

    @Test
    public void aReplyThatIsNotJsonReachesTheScreenAsAFailure() throws Exception {
        login(SELLER, PASSWORD);
        // A Wi-Fi portal answers every request with its own page.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] page = "<html><body>请先登录WiFi</body></html>".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                exchange.sendResponseHeaders(200, page.length);
                OutputStream out = exchange.getResponseBody();
                out.write(page);
                out.close();
            }
        });
        portal.start();
        try {
            metaData("login_and_verify", "http://127.0.0.1:" + portal.getAddress().getPort());
            final UpdateNicknameAct editor = launch(UpdateNicknameAct.class,
                    new Intent(RuntimeEnvironment.getApplication(), UpdateNicknameAct.class).putExtra("nickname", "王店长"));
            type(editor, R.id.et_nickname, "小王");
            click(editor, R.id.actionBarRightBtn);
            waitUntil("the failure to be shown", new Check() {
                @Override
                public boolean holds() {
                    return editor.getString(R.string.net_error_msg).equals(toast());
                }
            });
            assertFalse(editor.isLoadingDialogShowing());
            assertFalse(editor.isFinishing());
        } finally {
            portal.stop(0);
        }
    }

    /** One login through LoginHttpReq, as LoginAct sends it; the reply as the listener gets it. */
    private static Object loginReply(String username, String password) throws Exception {
        RequestParams params = new RequestParams();
        params.add("username", username);
        params.add("password", password);
        Answer answer = new Answer();
        new LoginHttpReq(answer).Login(RuntimeEnvironment.getApplication(), params);
        return answer.await("the login reply");
    }
}
