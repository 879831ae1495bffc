package stubserver;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;

import stubserver.Db.BrandRec;
import stubserver.Db.CounterRec;
import stubserver.Db.SellerRec;

/**
 * Seller login, password change and nickname change (key login_and_verify).
 */
final class AuthApi {

    private AuthApi() {
    }

    static void register(Map<String, Reply.Handler> routes) {
        routes.put("/privates/auth/counter/login", AuthApi::login);
        routes.put("/privates/auth/updatePwd", AuthApi::updatePassword);
        routes.put("/privates/auth/seller/update", AuthApi::updateSeller);
    }

    /** #1: username + password; the reply's data is the User of api.md §3 (no "id": the app keeps its own). */
    static Reply login(Db db, Params p) {
        String username = p.text("username");
        String password = p.str("password");
        if (username.isEmpty() || password == null || password.isEmpty()) {
            return Reply.fail(-1, "请输入账号和密码");
        }
        SellerRec s = db.sellerByName(username);
        if (s == null || !s.password.equals(password)) {
            return Reply.fail(-1, "账号或密码错误");
        }
        CounterRec c = db.counters.get(s.counterId);
        BrandRec b = c == null ? null : db.brands.get(c.brandId);
        if (c == null || b == null) {
            return Reply.fail(-1, "该账号未绑定专柜，请联系管理员");
        }
        s.token = UUID.randomUUID().toString().replace("-", "");
        JSONObject u = Views.obj();
        u.put("sellerId", s.id);
        u.put("username", s.username);
        u.put("nickName", s.nickName);
        u.put("nickPhoto", s.nickPhoto);
        u.put("type", s.type);
        u.put("token", s.token);
        u.put("storeId", c.storeId);
        u.put("storeName", db.store.name);
        u.put("counterId", c.id);
        u.put("counterIdList", List.of(c.id));
        u.put("brand", Views.brand(b));
        return Reply.ok(u, "登录成功");
    }

    /** #2: the old password must match; the new one must be confirmed and differ from the old one. */
    static Reply updatePassword(Db db, Params p) {
        String username = p.text("username");
        if (username.isEmpty()) {
            username = p.text("creator");
        }
        SellerRec s = db.sellerByName(username);
        if (s == null) {
            return Reply.fail(-1, "账号不存在");
        }
        String old = p.str("password");
        String newPwd = p.str("newPwd");
        String confirm = p.str("confirmPwd");
        if (old == null || old.isEmpty()) {
            return Reply.fail(-1, "请输入旧密码");
        }
        if (newPwd == null || newPwd.isEmpty()) {
            return Reply.fail(-1, "请输入新密码");
        }
        if (!s.password.equals(old)) {
            return Reply.fail(-1, "旧密码错误");
        }
        if (!newPwd.equals(confirm)) {
            return Reply.fail(-1, "新密码和确认密码不一致");
        }
        if (newPwd.equals(old)) {
            return Reply.fail(-1, "新密码不能与旧密码相同");
        }
        s.password = newPwd;
        return Reply.done("修改密码成功");
    }

    /** #3: sellerId + nickName (trimmed, 1..20 characters). */
    static Reply updateSeller(Db db, Params p) {
        int sellerId = p.requiredInt("sellerId");
        SellerRec s = db.sellers.get(sellerId);
        if (s == null) {
            return Reply.fail(-1, "导购不存在：" + sellerId);
        }
        String nick = p.text("nickName");
        if (nick.isEmpty()) {
            return Reply.fail(-1, "昵称不能为空");
        }
        if (nick.codePointCount(0, nick.length()) > 20) {
            return Reply.fail(-1, "昵称不能超过20个字");
        }
        for (int i = 0; i < nick.length(); ) {
            int cp = nick.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp) || Character.getType(cp) == Character.OTHER_SYMBOL && cp >= 0x2600) {
                return Reply.fail(-1, "昵称不能包含表情符号");
            }
            i += Character.charCount(cp);
        }
        s.nickName = nick;
        return Reply.done("修改成功");
    }
}
