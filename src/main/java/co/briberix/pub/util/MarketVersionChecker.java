/*
 * Looks up an app's current version on its Google Play details page by package name, and returns
 * the version text or null when it is not found or the request fails. There are two independent
 * methods. One parses the page with Jsoup and picks an element by CSS class and position; the
 * other downloads the raw HTML and scans it for a marker string.
 */
package co.briberix.pub.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MarketVersionChecker {
    public static String getMarketVersion(String packageName) {
        try {
            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + packageName).get();
            // eq(7) keeps only the eighth .htlgb element (zero-based), so the result depends on
            // that element order; fewer than eight matches leave the selection empty and yield
            // null.
            Elements Version = doc.select(".htlgb").eq(7);
            if (Version.isEmpty()) {
                return null;
            }
            return Version.get(0).text();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMarketVersionFast(String packageName) {
        String marketVersion = null;
        String sourceCode = "";
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            URL url = new URL("https://play.google.com/store/apps/details?id=" + packageName);
            conn = (HttpURLConnection)url.openConnection();
            if (conn == null) {
                return null;
            }

            //대기 시간 설정
            conn.setConnectTimeout(5 * 1000);
            conn.setUseCaches(false);
            conn.setDoOutput(false);


            // A non-200 response leaves sourceCode empty, so the marker search finds nothing and
            // null is returned.
            if (conn.getResponseCode() == conn.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null){
                    // Lines are joined with no separator, so the marker search below runs over one
                    // continuous string.
                    sourceCode = sourceCode + line;
                }
                reader.close();
            }

            conn.disconnect();

        } catch (Exception e) {

            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        //마켓의 현재 버전 소스 detecting
        String tag = "softwareVersion\">";
        int start = sourceCode.indexOf(tag);
        if (start != -1) {
            // Takes a 100-character window after the marker, then the text up to the first '<',
            // trimmed; e.g. softwareVersion"> 1.2.3 </div> yields "1.2.3".
            sourceCode = sourceCode.substring(start + tag.length(), start + tag.length() + 100);
            marketVersion = sourceCode.substring(0, sourceCode.indexOf("<"));
            marketVersion = marketVersion.trim();
        }

        return marketVersion;
    }
}
