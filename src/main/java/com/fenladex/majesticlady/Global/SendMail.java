package com.fenladex.majesticlady.Global;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends an exception report by mail over SMTP, off the main thread. The SMTP host and port are
 * settings (system properties "smtp.host" and "smtp.port") that default to this machine.
 */
public class SendMail extends AsyncTask<Void, Void, Void> {
    private final String email, subject, message;

    public SendMail(Context context, String email, String subject, String message) {
        this.email = email;
        this.subject = subject;
        this.message = message;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("smtp.host", "localhost"));
        props.put("mail.smtp.port", System.getProperty("smtp.port", "3025"));
        try {
            MimeMessage mm = new MimeMessage(Session.getInstance(props));
            mm.setFrom(new InternetAddress("app@localhost"));
            mm.addRecipient(Message.RecipientType.TO, new InternetAddress(email));
            mm.setSubject(subject);
            mm.setText(message);
            Transport.send(mm);
        } catch (MessagingException e) {
            Log.e("SendMail", "report not sent", e);
        }
        return null;
    }
}
