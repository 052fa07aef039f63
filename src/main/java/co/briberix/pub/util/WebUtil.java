/*
 * Sends form-encoded POST requests to server scripts and turns the UTF-8 response into a string or
 * an org.json array, with helpers that post SQL text and its values. Configuration is held in
 * static fields. Call setUrlRoot and setDefPostParms (or setDefPostParms_SG) before any SQL
 * helper, since each helper copies the default list and appends a script name to the root. The
 * post list is defaults, then p_0 with the SQL, then p_1 onward with values; the URL goes through
 * returnRealAddress and the request through getInStream. Failures are logged and return null or 0,
 * and read or JSON failures also set "j3_serverPosition" to -1 through MyApp.editor.
 */
package co.briberix.pub.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import co.briberix.jego3s.MyApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebUtil {
	
	/**
	 * Roots are stored as given and rewritten by returnRealAddress on each read. commonUrlRoot
	 * starts as "" while the others stay null until set.
	 */
	private static String urlRoot, commonUrlRoot="", loginUrlRoot;
	/**
	 * Both lists are held by reference and copied at the front of each post, so later changes to
	 * the caller's list show up in later requests.
	 */
	private static ArrayList<NameValuePair> defPostParms, defPostParms_SgList;

	public static void setUrlRoot(String urlStr){
		urlRoot = urlStr ;
	}
	
	public static String getUrlRoot(){
		return returnRealAddress(urlRoot);
	}

	public static void setCommonUrlRoot(String urlStr){
		commonUrlRoot = urlStr ;
	}
	
	public static String getCommonUrlRoot(){
		// Unlike the other getters, this stores the rewritten address back. Rewriting again
		// changes nothing when the override is a bare scheme and host, since the regex then
		// replaces that prefix with itself.
		commonUrlRoot =  returnRealAddress(commonUrlRoot);
		return commonUrlRoot;
	}
	
	public static void setLoginUrlRoot(String urlStr){
		loginUrlRoot = urlStr ;
	}
	
	public static String getLoginUrlRoot(){
		return returnRealAddress(loginUrlRoot);
	}
	
	public static void setDefPostParms(ArrayList<NameValuePair> parms) {
		defPostParms = parms;
	}

	public static void setDefPostParms_SG(ArrayList<NameValuePair> parms) {
		defPostParms_SgList = parms;
	}
	
	public static String parseData(String txt, String separator){
		// Reads the value after separator up to the next semicolon: "id=7;name=Blue;" with "name="
		// returns "Blue". A missing separator or missing ; gives null, and a ; right after the
		// separator gives "".
		int startTxtPos = txt.indexOf(separator);
		
		if(startTxtPos== -1) return null;
		
		int startStrPos = startTxtPos + separator.length();
		int endStrPos = txt.indexOf(";", startStrPos);
		
		if(endStrPos==-1) return null;
		if(startStrPos==endStrPos) return "";
		
		return txt.substring(startStrPos, endStrPos);
	}

	public static String parseData(String txt, String separator, Context ctx){
		String reVal = parseData(txt, separator);
		
		if(reVal == null){
			// The message drops the separator's first and last characters, so "[ID]" shows as
			// "ID". A separator shorter than two characters makes substring throw.
			new AlertDialog.Builder(ctx)
			.setMessage("[통신실패] " + separator.substring(1, separator.length()-1) + "을(를) 알 수 없습니다.")
			.setPositiveButton("확인", null)
			.show();
			return null;
		}
		
		return reVal;
	}


	private static InputStream getInStream(String serverUrl, ArrayList<NameValuePair> parm) {
		
		// A null list posts an empty form.
		if(parm == null) parm = new ArrayList<NameValuePair>();
		
	    //통신연결
		HttpPost httpPost = new HttpPost(serverUrl);

		try {
			// Encodes the values as UTF-8 into the request body. An encoding failure returns null
			// before any connection is made.
			httpPost.setEntity(new UrlEncodedFormEntity(parm,HTTP.UTF_8));
		} catch (Exception e) {
			Log.e("apptag", e.toString());
			return null;
		}

		HttpClient httpClient= null;
		HttpResponse response = null ;

		//	로그인 요청은 전용 클라이언트로 전송
		if(serverUrl.equals(MyApp.URL_LOGIN_REAL + "login_corp.php")){
			httpClient = WnHttpStuff.getHttpClient();
			Log.e("apptag", "************************ Ready to try to layer1 login... ************************");
			try {
				response = httpClient.execute(httpPost);
				Log.e("apptag", "************************ Success try to layer1 login! ************************");
			} catch (IOException e) {
				e.toString();
			} catch (IllegalArgumentException e) {
				e.toString();
			}
		}else{
			httpClient =  new DefaultHttpClient();
		}

		// Reached for a non-login URL, or after a failed login try. For the login URL this is a
		// second try on the same client, and any failure here is logged and returns null.
		if(response==null){
			try {
				response = httpClient.execute(httpPost);
			} catch (Exception e) {
				Log.e("apptag", e.toString());
				return null;
			}
		}

		if(response == null) return null;

		try {
			// The caller owns the returned stream and must close it, as getResposeToString does.
			return response.getEntity().getContent();
		} catch (Exception e) {
			Log.e("apptag", e.toString());
			return null;
		}
	}
	
	public static String getResposeToString(String serverUrl, ArrayList<NameValuePair> parm){  
		
		InputStream is = getInStream(serverUrl, parm);
		if (is == null) return null;

        String cmpltStr = null;
        try {
            StringBuilder sb = new StringBuilder();
            // readLine drops line breaks, so lines are rejoined with \n and any final trailing
            // newline is lost. For an empty body the first readLine returns null, and
            // StringBuilder appends the text "null".
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            String line = reader.readLine();
            sb.append(line);

            while ((line = reader.readLine()) != null) {
                sb.append("\n" + line);
            }
            reader.close();
            is.close();
            cmpltStr = sb.toString() ;
        } catch (Exception e) {
        	Log.e("apptag", e.toString());
        	// A read failure closes the stream, then resets "j3_serverPosition" to -1 and commits
        	// it before returning null.
        	try { is.close(); } catch (IOException ignored) { }

        	MyApp.editor.putInt("j3_serverPosition", -1);
        	MyApp.editor.commit();
        	return null ;
        }

        return cmpltStr ;
    }

	public static String getSqlFunc(String func, String[] params){
		ArrayList<NameValuePair> posts = new ArrayList<NameValuePair>();
		// Unlike the SQL helpers, values start at p_0 and func is the script name appended to
		// urlRoot. defPostParms must be set first, or addAll throws NullPointerException.
		posts.addAll(defPostParms);
		for (int i=0; i<params.length; i++) {
			posts.add(new BasicNameValuePair("p_" + String.valueOf(i), params[i]));
		}
		return getResposeToString(returnRealAddress(urlRoot) + func, posts);
	}

	/** The values of the ? marks in the SQL posted as p_0, posted beside it as p_1 … p_n. */
	private static void addSqlParams(ArrayList<NameValuePair> posts, Object[] params){
		// Example: values {5, "A"} become p_1=5 and p_2=A. String.valueOf sends a null value as
		// the text "null".
		for (int i=0; i<params.length; i++) {
			posts.add(new BasicNameValuePair("p_" + String.valueOf(i + 1), String.valueOf(params[i])));
		}
	}

    private static JSONArray getJSArray(String serverUrl, ArrayList<NameValuePair> parm){

    	String responseStr = getResposeToString(serverUrl, parm);

		// An empty body, or "null" (which an empty body also becomes in getResposeToString),
		// returns null without touching the stored server position.
		if(TextUtils.isEmpty(responseStr)) return null;  
		
		if(responseStr.equals("null"))return null;

		JSONArray reJsArry=null;
		try {
			reJsArry=new JSONArray(responseStr);
		} catch (Exception e) {
        	// Text that is not a JSON array, such as an error page or a single object, is logged
        	// whole and resets "j3_serverPosition".
        	Log.e("apptag", responseStr + " : " + e.toString());

        	MyApp.editor.putInt("j3_serverPosition", -1);
        	MyApp.editor.commit();

			return null;
		}
		return reJsArry;
    }

    /**
     * Posts to sql_rows.php under the rewritten urlRoot. A null result can mean no rows or a
     * failure, and callers cannot tell which.
     */
    public static JSONArray getJSArraySQL(String sqlStr, Object... params){
    	ArrayList<NameValuePair> postDatas = new ArrayList<NameValuePair>(); 
		postDatas.addAll(defPostParms);

    	postDatas.add(new BasicNameValuePair("p_0", sqlStr));
		addSqlParams(postDatas, params);
    	return getJSArray(returnRealAddress(urlRoot) + "sql_rows.php", postDatas);
    }

	/**
	 * Sends the same request as getJSArraySQL but starts from the defPostParms_SgList defaults,
	 * which setDefPostParms_SG must have set.
	 */
	public static JSONArray getJSArraySQL_SG(String sqlStr, Object... params){
		ArrayList<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		postDatas.addAll(defPostParms_SgList);

		postDatas.add(new BasicNameValuePair("p_0", sqlStr));
		addSqlParams(postDatas, params);
		return getJSArray(returnRealAddress(urlRoot) + "sql_rows.php", postDatas);
	}

	public static JSONObject getJSObjectSQL(String sqlStr){
		JSONArray jsAry = getJSArraySQL(sqlStr);
		if(jsAry==null) return null;
		try {
			// Keeps only the first row. An empty array makes getJSONObject throw, and the result
			// is null.
			return jsAry.getJSONObject(0);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
    
    public static String addSlashes(String str){
    	// Doubles each single quote, then each backslash, before the text is put into SQL: it's\x
    	// becomes it''s\\x. The order is free, since neither replacement adds the other's
    	// character.
    	return str.replace("'", "''").replace("\\", "\\\\");
    }

    public static String addSlashes(CharSequence str){
    	return WebUtil.addSlashes(str.toString());
    }

    public static String addSlashes(EditText edit){
    	return WebUtil.addSlashes(edit.getText().toString());
    }

    public static Object getSqlResultObj(String sqlStr, String tit){
		JSONArray jsAry = getJSArraySQL(sqlStr);
		if(jsAry==null) return null;
		JSONObject jsObj;
		try {
			jsObj = jsAry.getJSONObject(0);
			// Returns the value under the first key that names() lists in the first row.
			return jsObj.get(jsObj.names().getString(0));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

    public static String getSqlResultString(String sqlStr){
    	JSONArray jsAry = getJSArraySQL(sqlStr);
		if(jsAry==null) return null;
		JSONObject jsObj;
		try {
			jsObj = jsAry.getJSONObject(0);
			return jsObj.getString(jsObj.names().getString(0));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
    
    public static int getSqlResultInt(String sqlStr){
    	JSONArray jsAry = getJSArraySQL(sqlStr);
		if(jsAry==null) return 0;
		JSONObject jsObj;
		try {
			jsObj = jsAry.getJSONObject(0);
			// Failure and an empty result both give 0, which callers cannot tell from a real 0.
			// getInt also converts numeric strings such as "12".
			return jsObj.getInt(jsObj.names().getString(0));
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}
    
    public static double getSqlResultDouble(String sqlStr){
    	JSONArray jsAry = getJSArraySQL(sqlStr);
		if(jsAry==null) return 0;
		JSONObject jsObj;
		try {
			jsObj = jsAry.getJSONObject(0);
			// Like the int form, this returns 0 on any failure.
			return jsObj.getDouble(jsObj.names().getString(0));
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}
    
    
    public static String getSqlExec(String sqlStr, Object... params){  
    	ArrayList<NameValuePair> postDatas = new ArrayList<NameValuePair>(); 
		postDatas.addAll(defPostParms);

    	postDatas.add(new BasicNameValuePair("p_0", sqlStr));
		addSqlParams(postDatas, params);
    	// Posts to sql_exec.php and returns the raw response text, or null on failure. What the
    	// text means is set by the server script.
    	return getResposeToString(returnRealAddress(urlRoot) + "sql_exec.php", postDatas);
    }

    public static String getSqlExecTaxEmail(String sqlStr){
		ArrayList<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		postDatas.addAll(defPostParms);

		postDatas.add(new BasicNameValuePair("p_0", sqlStr));
		// The tax-email, etax, ebill and mjcash helpers send only the defaults and p_0, with no
		// value list, each to its own script.
		return getResposeToString(returnRealAddress(urlRoot) + "tax_email_sql_exec.php", postDatas);
    }

	public static JSONArray getJSArraySQLTaxEmail(String sqlStr){
		ArrayList<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		postDatas.addAll(defPostParms);

		postDatas.add(new BasicNameValuePair("p_0", sqlStr));
		// Select variants parse through getJSArray, so they share its null and server-position
		// rules.
		return getJSArray(returnRealAddress(urlRoot) + "tax_email_sql_select.php", postDatas);
	}

	public static String getSqlExecEtax(String sqlStr){
		ArrayList<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		postDatas.addAll(defPostParms);

		postDatas.add(new BasicNameValuePair("p_0", sqlStr));
		// The exec variants return the raw response string, or null when the request or read
		// fails.
		return getResposeToString(returnRealAddress(urlRoot) + "etax_sql_exec.php", postDatas);
	}

	public static JSONArray getJSArraySQLEtax(String sqlStr){
		ArrayList<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		postDatas.addAll(defPostParms);

		postDatas.add(new BasicNameValuePair("p_0", sqlStr));
		return getJSArray(returnRealAddress(urlRoot) + "etax_sql_select.php", postDatas);
	}

	public static String getSqlExecEbill(String sqlStr){
		ArrayList<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		postDatas.addAll(defPostParms);

		postDatas.add(new BasicNameValuePair("p_0", sqlStr));
		// Takes no parameter values, so any values must already be written into sqlStr.
		return getResposeToString(returnRealAddress(urlRoot) + "ebill_sql_exec.php", postDatas);
	}

	public static JSONArray getJSArraySQLEbill(String sqlStr){
		ArrayList<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		postDatas.addAll(defPostParms);

		postDatas.add(new BasicNameValuePair("p_0", sqlStr));
		return getJSArray(returnRealAddress(urlRoot) + "ebill_sql_select.php", postDatas);
	}

	public static String getSqlExecMJCash(String sqlStr){
		ArrayList<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		postDatas.addAll(defPostParms);

		postDatas.add(new BasicNameValuePair("p_0", sqlStr));
		// Unlike getSqlExec, this sends no p_1 onward values.
		return getResposeToString(returnRealAddress(urlRoot) + "mjcash_sql_exec.php", postDatas);
	}

	public static JSONArray getJSArraySQLMjCash(String sqlStr){
		ArrayList<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		postDatas.addAll(defPostParms);

		postDatas.add(new BasicNameValuePair("p_0", sqlStr));
		// Posts to mjcash_sql_select.php and parses the response as getJSArraySQL does.
		return getJSArray(returnRealAddress(urlRoot) + "mjcash_sql_select.php", postDatas);
	}

	public static String returnRealAddress(String urlAddress)
	{
		// 시스템 속성 jego3s.server(예: http://127.0.0.1:8080)가 있으면 고정 호스트 대신 그 서버로 보낸다
		String server = System.getProperty("jego3s.server");
		// With no jego3s.server property, or a null address, the address is returned unchanged.
		if (server == null || urlAddress == null) return urlAddress;
		return urlAddress.replaceFirst("^[A-Za-z]+://[^/]+", server);
	}
}
