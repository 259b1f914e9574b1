/*
 * Registration details: login and password, a fixed client key as in AuthenticationData, and first
 * name, surname and language. The constructor sets each of these except the key.
 */
package com.teltavo.poipocket.serverapi;

public class RegistrationData {
	
    public RegistrationData(String login, String password, String firstname, String surname, String lang) {
        super();
        Login = login;
        Password = password;
        Firstname = firstname;
        Surname = surname;
        Lang = lang;
    }

    public String Login;
    public String Password;
    public String APIClientKey = "abc";
    
    public String Firstname;
    public String Surname;
    public String Lang;
}
