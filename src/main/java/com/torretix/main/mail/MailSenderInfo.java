/*
 * Mutable holder of the settings for sending one mail through JavaMail. Setters fill in the
 * server, credentials, addresses and message text. getProperties turns host, port and the auth
 * flag into session properties, and the sender reads the rest through getters.
 */
package com.torretix.main.mail;

import java.util.Properties;

/**
 * What a debug mail needs: SMTP server, credentials, addresses, subject and content.
 */
public class MailSenderInfo {
    private String mailServerHost;
    /**
     * Stored as a String and put into the Properties unchanged as mail.smtp.port.
     */
    private String mailServerPort;
    private String fromAddress;
    private String toAddress;
    private String userName;
    private String password;
    /**
     * When true, getProperties turns on mail.smtp.auth, so the session also needs an Authenticator
     * built from userName and password.
     */
    private boolean validate;
    private String subject;
    private String content;

    /**
     * Session properties: host, port and whether SMTP authentication is used.
     */
    public Properties getProperties() {
        // Properties is a Hashtable, so put throws NullPointerException if host or port was never
        // set. Set both before calling.
        Properties p = new Properties();
        p.put("mail.smtp.host", this.mailServerHost);
        p.put("mail.smtp.port", this.mailServerPort);
        // The value goes in as the string "true" or "false", not as a Boolean.
        p.put("mail.smtp.auth", validate ? "true" : "false");
        return p;
    }

    public void setMailServerHost(String mailServerHost) {
        this.mailServerHost = mailServerHost;
    }

    public void setMailServerPort(String mailServerPort) {
        this.mailServerPort = mailServerPort;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
