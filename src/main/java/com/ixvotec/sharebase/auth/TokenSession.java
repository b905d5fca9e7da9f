/*
 * Holds an authorization session, giving its token and login state and ending it on logout.
 */
package com.ixvotec.sharebase.auth;

/**
 * 授权session，存储授权信息Token等
 */
public interface TokenSession {

    String getToken();

    boolean isLogin();

    void logout();
}
