/*
 * Login reply: the shared header from BaseResult plus a body with token, expiry, user name and
 * user id, all read only through getters.
 */
package com.syvetia.gvg.model;

import com.syvetia.gvg.base.BaseResult;

/**
 * 登录结果：消息头之外带 token、过期时间（秒）、用户名与用户 id
 */
public class LoginModle extends BaseResult {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String token;
        private long expire;
        private String username;
        private String userid;

        public String getToken() {
            return token;
        }

        public long getExpire() {
            return expire;
        }

        public String getUsername() {
            return username;
        }

        public String getUserid() {
            return userid;
        }
    }
}
