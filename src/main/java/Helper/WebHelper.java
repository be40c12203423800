/*
 * Sends a JSON string by HTTP POST and returns the response as text. The return value is either
 * the response body or a readable error message, so callers tell them apart by the static code. It
 * is 200 for a body, the HTTP status for other replies, and 0 when an exception was thrown. Each
 * call creates its own client and shuts its connection manager down in the finally block.
 */
package Helper;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class WebHelper {

  public String responseText = null;
  /**
   * Because this is static, it holds the result of the most recent call from any instance.
   */
  public static long code;


  public String executeAPI(String url, String reqJSON, Context context) {
    DefaultHttpClient httpclient = new DefaultHttpClient();
    try {

      HttpPost httppostreq = new HttpPost(url);

      StringEntity se = new StringEntity(reqJSON.toString(), "UTF-8");

      // Sets the header of the HTTP method
      se.setContentType("application/json;charset=UTF-8");
      se.setContentEncoding(new BasicHeader(org.apache.http.protocol.HTTP.CONTENT_TYPE,
          "application/json;charset=UTF-8"));
      httppostreq.setEntity(se);
      HttpResponse httpresponse = httpclient.execute(httppostreq);

      code = httpresponse.getStatusLine().getStatusCode();

      if (code == 200) {
        responseText = EntityUtils.toString(httpresponse.getEntity());
      } else {
        // For example, a 404 reply returns "Status code is 404 contact administrator" and leaves
        // code at 404.
        responseText = "Status code is " + code + " contact administrator";
      }

      return responseText;
    } catch (Exception e) {
      // Any failure inside the try ends here with code reset to 0, including a null reqJSON.
      code = 0;
      return "Request failed (" + e.getMessage() + ") contact administrator";
    } finally {
      httpclient.getConnectionManager().shutdown();
    }

  }

}
