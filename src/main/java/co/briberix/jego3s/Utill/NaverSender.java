/*
 * Builds a plain-text email with optional file attachments and sends it over SMTP with SSL. The
 * class is its own Authenticator, so the session gets the stored user and password through
 * getPasswordAuthentication. The constructor registers MIME handlers in the process-wide default
 * command map. Callers set the recipients, sender, subject and body, may call addAttachment, and
 * then call send(). The body and attachments collect in one shared multipart, so a second send()
 * adds a second body part to the parts already present.
 */
package co.briberix.jego3s.Utill;

import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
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
import javax.mail.internet.MimeUtility;

public class NaverSender extends Authenticator {
   private String _Host="smtp.naver.com";
   /**
    * Port 465 is paired with mail.smtp.ssl.enable below, so the connection uses SSL from the
    * start.
    */
   private String _port="465"; 
   private String _sport="587"; 
   private String _user=""; 
   private String _pass=""; 
   private String _from="";
   private String _subject="";
   private String _body="";
   private boolean _debuggable=false;
   private boolean _auth=true;

   /**
    * Attachments added before send() come ahead of the body text, which send() appends last.
    */
   private Multipart _multipart=new MimeMultipart();
   private String[] _to;

   public NaverSender(){
      //바이트코드와 MIME 타입을 mapping해 주는 class
     MailcapCommandMap mc=(MailcapCommandMap) CommandMap.getDefaultCommandMap();
     mc.addMailcap("text/html;; x-Java-content-handler=com.Sun.mail.handlers.text_html");
     mc.addMailcap("text/xml;; x-Java-content-handler=com.Sun.mail.handlers.text_xml");
     mc.addMailcap("text/plain;; x-Java-content-handler=com.Sun.mail.handlers.text_plain");
     mc.addMailcap("multipart/*;; x-Java-content-handler=com.Sun.mail.handlers.multipart_mixed");
     mc.addMailcap("message/rfc822;; x-Java-content-handler=com.Sun.mail.handlers.message_rfc822");
     // Replacing the default map affects every JavaMail user in the process, not just this sender.
     CommandMap.setDefaultCommandMap(mc);
   }
   public NaverSender(String user,String pass){
     this();
     _user=user;
     _pass=pass; // 비밀번호
   }
   public boolean send() throws Exception{
     Properties props=_setProperties();
      // Returns false without sending if the user, password, sender, subject or body is empty, or
      // if there are no recipients. _to must be set beforehand, because its length is read once
      // the user and password are non-empty.
      if(!_user.equals("")&&!_pass.equals("")&&_to.length>0&&!_from.equals("")&&!_subject.equals("")&&!_body.equals("")){
         Session session=Session.getInstance(props,this);
         MimeMessage msg=new MimeMessage(session);
         msg.setFrom(new InternetAddress(_from));
         InternetAddress[] addressTo=new InternetAddress[_to.length];
         for(int i=0;i<_to.length;i++){
            // A malformed address throws AddressException out of send().
            addressTo[i]=new InternetAddress(_to[i]);
         }
         msg.setRecipients(MimeMessage.RecipientType.TO, addressTo);
           msg.setSubject(_subject);
           msg.setSentDate(new Date());
           BodyPart messageBodyPart=new MimeBodyPart();
           messageBodyPart.setText(_body);
           _multipart.addBodyPart(messageBodyPart);

           msg.setContent(_multipart);
         // Connects using the session properties and this authenticator; send or auth failures
         // propagate as exceptions.
         Transport.send(msg);
           return true;
      }else{
         return false;
      }
   }
   public void addAttachment(String filename) throws Exception {
     BodyPart messageBodyPart=new MimeBodyPart();
      DataSource source=new FileDataSource(filename);
     messageBodyPart.setDataHandler(new DataHandler(source));
     // The name after the last '/' is used, so "/sdcard/a/report.xls" gives "report.xls", or the
     // whole string if there is no '/'. It is encoded as a base64 encoded-word in EUC-KR so that
     // non-ASCII names survive in headers.
     messageBodyPart.setFileName(MimeUtility.encodeText(filename.substring(filename.lastIndexOf("/")+1),"EUC-KR", "B"));

     _multipart.addBodyPart(messageBodyPart);
   }
   @Override
   public PasswordAuthentication getPasswordAuthentication() {
      return new PasswordAuthentication(_user, _pass);
   }

   private Properties _setProperties(){
     // 시스템 속성 jego3s.smtp(예: 127.0.0.1:2465)가 있으면 고정 호스트 대신 그 메일 서버로 보낸다
     String smtp=System.getProperty("jego3s.smtp");
     if(smtp!=null){
        // The value is split at its last colon, so "host:2465" gives host "host" and port "2465".
        // Without a colon, substring(0,-1) throws. The fields are overwritten, so the override
        // also holds for later sends.
        _Host=smtp.substring(0,smtp.lastIndexOf(':'));
        _port=smtp.substring(smtp.lastIndexOf(':')+1);
     }
     Properties props=new Properties();
     props.put("mail.smtp.host",_Host);
     props.put("mail.smtp.port",_port);
     props.put("mail.smtp.auth", "true");
     props.put("mail.smtp.ssl.enable", "true");
     // The server certificate must match the host name.
     props.put("mail.smtp.ssl.checkserveridentity", "true");
     return props;
   }

   public String getBody() {
      return _body;
   }

   public void setBody(String _body) {
      this._body = _body;
   }

   public void setTo(String[] toArr) {
      this._to=toArr;

   }

   public void setFrom(String string) {
      this._from=string;
   }

   public void setSubject(String string) {
      this._subject=string;

   }
}
