/*
 * Login credentials plus a fixed client key, passed to the authenticated BaseServerAPI calls.
 */
package com.teltavo.poipocket.serverapi;

public class AuthenticationData {
    public AuthenticationData(String login, String password) {
        super();
        Login = login;
        Password = password;
    }

    public String Login;
    public String Password;
    public String APIClientKey = "abc";
}
