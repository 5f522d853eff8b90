/*
 * JavaMail Authenticator that answers each authentication request with the user name and password
 * given to its constructor.
 */
package com.torretix.main.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * SMTP user name and password for the mail session.
 */
public class MyAuthenticator extends Authenticator {
    private String userName;
    private String password;

    public MyAuthenticator(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Returns the same stored credentials whichever host or protocol asks.
        return new PasswordAuthentication(userName, password);
    }
}
