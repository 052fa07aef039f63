// Stand-in for the KSNET library's KSNetMain (not obtainable): the card VAN's terminal authentication, a licence
// service. It opens no connection and always refuses: requestAuthentication returns null, and getErrorMessage says why.
package ksnetlib.android;

import java.util.Hashtable;

public class KSNetMain {

    private String mErrorMessage = "";

    public Hashtable<String, String> requestAuthentication(String host, int port, String deviceId, String bizRegNo) {
        mErrorMessage = "카드 단말기 인증이 거부되었습니다.";
        return null;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
