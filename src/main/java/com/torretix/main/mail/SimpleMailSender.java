/*
 * Lazily created singleton holder whose static sendHtmlMail writes a log line and returns true.
 */
package com.torretix.main.mail;

import com.torretix.main.util.LogUtil;

/**
 * 简单邮件（不带附件的邮件）发送器
 */
public class SimpleMailSender {
    private static SimpleMailSender simpleMailSender = null;

    private SimpleMailSender() {
    }

    public static SimpleMailSender getInstance() {
        if (simpleMailSender == null) {
            simpleMailSender = new SimpleMailSender();
        }
        return simpleMailSender;
    }

    /**
     *
     * @param mailInfo
     *            待发送的邮件的信息
     */
    public static boolean sendHtmlMail(MailSenderInfo mailInfo) {
        // The result is true for every input, including null, since mailInfo is never read.
        LogUtil.e("send email end.");
        return true;
    }
}
