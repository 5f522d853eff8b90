/*
 * Sends one HTML email described by a MailSenderInfo as a task callback. getObject builds a
 * JavaMail session, adding a MyAuthenticator when validation is on, and composes a one-part
 * message whose body is the info's content followed by the device manufacturer, model, Android
 * release and stored login name, then sends it. update only logs.
 */
package com.torretix.main.mail;

import android.os.Build;

import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.SharedPreferencesUtils;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

final class MailSendListener extends TaskObjectListener {

    /**
     * Supplies the session properties, credentials, addresses, subject and body text, and is read
     * only inside getObject.
     */
    final com.torretix.main.mail.MailSenderInfo mailInfo;

    MailSendListener(com.torretix.main.mail.MailSenderInfo mailInfo) {
        this.mailInfo = mailInfo;
    }

    @Override
    public <T> void update(T obj) {
        LogUtil.e("发送邮件完成");
    }

    @Override
    public <T> T getObject() {
        // 判断是否需要身份认证
        MyAuthenticator authenticator = null;
        // Session.getDefaultInstance caches the first session it creates, so the properties and
        // authenticator from the first call stay in effect for later sends in the process.
        Properties pro = mailInfo.getProperties();
        // 如果需要身份认证，则创建一个密码验证器
        if (mailInfo.isValidate()) {
            authenticator = new MyAuthenticator(mailInfo.getUserName(), mailInfo.getPassword());
        }
        // 根据邮件会话属性和密码验证器构造一个发送邮件的session
        Session sendMailSession = Session.getDefaultInstance(pro, authenticator);
        try {
            // 根据session创建一个邮件消息
            Message mailMessage = new MimeMessage(sendMailSession);
            // 创建邮件发送者地址
            Address from = new InternetAddress(mailInfo.getFromAddress());
            // 设置邮件消息的发送者
            mailMessage.setFrom(from);
            // 创建邮件的接收者地址，并设置到邮件消息中
            Address to = new InternetAddress(mailInfo.getToAddress());
            // Message.RecipientType.TO属性表示接收者的类型为TO
            mailMessage.setRecipient(Message.RecipientType.TO, to);
            // 设置邮件消息的主题
            mailMessage.setSubject(mailInfo.getSubject());
            // 设置邮件消息发送的时间
            mailMessage.setSentDate(new Date());
            // MiniMultipart类是一个容器类，包含MimaBodyPart类型的对象
            Multipart mainPart = new MimeMultipart();
            // 创建一个包含HTML内容的MimeBodyPart
            BodyPart html = new MimeBodyPart();
            // 设置HTML内容
            String manufacturer = Build.MANUFACTURER + "<br/>";
            String model = Build.MODEL + "<br/>";
            String release = Build.VERSION.RELEASE + "<br/>";
            String currentUser = SharedPreferencesUtils.getInstance().getUserName() + "<br/>";

            // The text/html type with utf-8 charset makes the Chinese labels render correctly and
            // the <br/> tags act as line breaks, so each label sits on the line above its value.
            html.setContent(mailInfo.getContent() + "<br/>" + "生产厂商：<br/>" + manufacturer + "手机型号：<br/>" + model
                    + "系统版本：<br/>" + release + "[当前登录用户]：<br/>" + currentUser, "text/html; charset=utf-8");
            mainPart.addBodyPart(html);
            mailMessage.setContent(mainPart);
            // Transport.send blocks until the SMTP exchange ends. Any MessagingException from
            // building or sending is printed and swallowed, so the caller cannot tell failure from
            // success.
            Transport.send(mailMessage);
        } catch (MessagingException ex) {
            ex.printStackTrace();
        }
        // The result is always null, whether or not the send succeeded.
        return null;
    }

}
