/*
 * Builds and sends a plain-text email over SMTP with SSL, and can add file attachments, logging in
 * with the stored user and password. Callers set the recipients, sender, subject and body through
 * the setters, and may add attachments first. Then they call send, which builds the session
 * properties, checks the required fields and assembles a MimeMessage. The instance itself is
 * handed to Session.getInstance as the Authenticator, so getPasswordAuthentication supplies the
 * credentials. Attachments and the body part share one Multipart that persists across calls.
 */
package co.briberix.pub.util;

import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class GmailSender extends Authenticator {

	/**
	 * Host, SMTP port and SSL socket port; _setProperties replaces all three when the jego3s.smtp
	 * system property is set.
	 */
	private String _Host = "smtp.gmail.com";
	private String _port = "465";
	private String _sport = "465";
	private String _user = ""; // ID
	private String _pass = ""; // Pass

	private String _from = ""; // sender address
	private String _subject = ""; // Title
	private String _body = ""; // Body
	private boolean _debuggable = false;
	private boolean _auth = true;
	private String[] _to; // recipient addresses

	/**
	 * Collects attachment parts from addAttachment and, during send, the body part; nothing here
	 * removes parts, so everything added before send ends up in the same message.
	 */
	private Multipart _multipart = new MimeMultipart();

	public GmailSender() {
		// Registers content handlers for text, multipart and RFC 822 types on the process-wide
		// default CommandMap, so this changes global state for all later activation use in the
		// process.
		MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
		mc.addMailcap("text/html;; x-Java-content-handler=com.Sun.mail.handlers.text_html");
		mc.addMailcap("text/xml;; x-Java-content-handler=com.Sun.mail.handlers.text_xml");
		mc.addMailcap("text/plain;; x-Java-content-handler=com.Sun.mail.handlers.text_plain");
		mc.addMailcap("multipart/*;; x-Java-content-handler=com.Sun.mail.handlers.multipart_mixed");
		mc.addMailcap("message/rfc822;; x-Java-content-handler=com.Sun.mail.handlers.message_rfc822");
		
		CommandMap.setDefaultCommandMap(mc);
	}

	public GmailSender(String user, String pass) {
		this();

		_user = user;
		_pass = pass;
	}

	public boolean send() throws Exception {

		Properties props = _setProperties();

		// Sends only when user, password, sender, subject and body are non-empty and at least one
		// recipient is set; otherwise it returns false without contacting a server. setTo must be
		// called before send, since _to starts out null.
		if (!_user.equals("") && !_pass.equals("") && _to.length > 0 && !_from.equals("") && !_subject.equals("") && !_body.equals("")) {
			Session session = Session.getInstance(props, this);

			MimeMessage msg = new MimeMessage(session);

			msg.setFrom(new InternetAddress(_from));

			InternetAddress[] toAddresses = new InternetAddress[_to.length];

			for ( int i = 0; i < _to.length; i++ )
			{
				toAddresses[i] = new InternetAddress(_to[i]);
			}

			msg.setRecipients(MimeMessage.RecipientType.TO, toAddresses);  //List To
			msg.setSubject(_subject);
			msg.setSentDate(new Date());

			BodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setText(_body); 			// mail body 
			// The body part is appended after any attachments already added, so it follows them in
			// the message.
			_multipart.addBodyPart(messageBodyPart);
 
			msg.setContent(_multipart);
			// Connection, login or delivery failures surface as exceptions from here rather than
			// as a false return.
			Transport.send(msg);

			return true;
		} else {
			return false;
		}
	}

	// 파일 이름은 경로의 마지막 부분
	public void addAttachment(String filePath) throws Exception {
		// Uses the last path segment as the attachment name, e.g. "/sdcard/a/report.pdf" becomes
		// "report.pdf".
		addAttachment(filePath, new java.io.File(filePath).getName());
	}

	public void addAttachment(String filePath, String fileName) throws Exception {
		BodyPart bp = new MimeBodyPart();
		FileDataSource fds = new FileDataSource(filePath);
		// FileDataSource reads the file only when the message is written, so the file must still
		// exist when send runs.
		bp.setDataHandler(new DataHandler(fds));
		bp.setFileName(fileName);
		_multipart.addBodyPart(bp);
	}

	// Authenticate
	@Override
	public PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(_user, _pass);
	}

	private Properties _setProperties() {
		Properties props = new Properties();

		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.host", "smtp.gmail.com");    // Host (Google)
		// 시스템 속성 jego3s.smtp(예: 127.0.0.1:2465)가 있으면 고정 호스트 대신 그 메일 서버로 보낸다
		String smtp = System.getProperty("jego3s.smtp");
		if (smtp != null) {
			_Host = smtp.substring(0, smtp.lastIndexOf(':'));
			_port = _sport = smtp.substring(smtp.lastIndexOf(':') + 1);
			props.setProperty("mail.host", _Host);
		}
 
 
		props.put("mail.smtp.auth", "true");// SMTP

		props.put("mail.smtp.port", _port); // (SSL 465)

		props.put("mail.smtp.socketFactory.port", _sport); //Send Port (SSL 465)

		// SSL socket factory with fallback disabled, so a failed SSL connection is not retried as
		// a plain socket.
		props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");

		props.put("mail.smtp.socketFactory.fallback", "false");

		// Lets the transport close without waiting for the server's reply to QUIT.
		props.setProperty("mail.smtp.quitwait", "false");

		return props;
	}

	// the getters and setters
	public String getBody() {
		return _body;
	}

	public void setBody(String _body) {
		this._body = _body;
	}

	public void setTo(String[] toArr) {
		this._to = toArr;
	}

	public void setFrom(String string) {
		this._from = string;
	}

	public void setSubject(String string) {
		this._subject = string;
	}
}
