/*
 * Runs one translation lookup off the calling thread and passes the resulting text to the
 * Translator's listener. query builds a GET URL from the next key pair in Translator's shared
 * table and reads the whole UTF-8 body. It parses the body as JSON and returns the plain
 * translation, a multi-section text in detailed mode, or a readable error string. Failures to
 * build the URL, connect or read come back as error strings rather than exceptions.
 */
package translate;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

final class YoudaoQueryThread extends Thread {

  /**
   * The listener is read from here only after the query finishes, so a listener set after start is
   * still used.
   */
  private Translator translator;
  private boolean detailed=false;
  private String text;

  public YoudaoQueryThread(Translator translator,String text) {
    this.translator=translator;
    this.text=text;
  }

  public YoudaoQueryThread(Translator translator,String text,boolean detailed) {
    this.translator=translator;
    this.text=text;
    this.detailed=true;
  }
  @Override
  public final void run() {
    String result=query(this.text);
    // The result is delivered on this background thread; with no listener it is dropped.
    if(translator.listener!=null){
      translator.listener.onResult(result);
    }
  }

  /**
   * 开始查询
   * @param text 查询内容
   * @return 结果
   */
  private String query(String text) {
    // Empty text returns "" at once, without a request and without moving the key index.
    if(text.equals(""))
      return "";
    StringBuilder builder=new StringBuilder();
    // The key is read and the index moved on in one step, so concurrent queries stay in range.
    synchronized (Translator.class) {
      builder.append("http://fanyi.youdao.com/openapi.do?keyfrom=");
      builder.append(Translator.keys[Translator.index][0]);
      builder.append("&key="+Translator.keys[Translator.index][1]+"&type=data&doctype=json&version=1.1&q=");
      try {
        builder.append(URLEncoder.encode(text, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
      }

      //密钥循环
      Translator.index++;
      // Wraps around, so with five key rows the index runs 0 to 4 and then returns to 0.
      if(Translator.index==Translator.keys.length)
        Translator.index=0;
    }

    HttpURLConnection conn=null;
    try {
      URL url=new URL(builder.toString());
      conn=(HttpURLConnection)url.openConnection();
      // Only a read timeout of 10 seconds is set here.
      conn.setReadTimeout(10*1000);
    } catch (MalformedURLException e) {
      return "错误代码:URL格式错误";
    } catch (IOException e) {
      return "错误代码:网络错误";
    }
    String line;
    String data;
    try {
      BufferedReader rd=new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
      StringBuilder sb=new StringBuilder();
      // Every line gets a newline back, and the whole body is collected before parsing starts.
      while ((line=rd.readLine())!=null) {
        sb.append(line).append('\n');
      }
      data=sb.toString();
      conn.getInputStream().close();
    } catch (Exception e) {
      return "错误代码:网络错误";
    }
    JsonObject json=new JsonParser().parse(data).getAsJsonObject();
    // errorCode 0 is success; codes 20, 30, 40 and 50 map to fixed messages, and any other code
    // gives an empty string.
    if(json.get("errorCode").getAsInt()==0) {
      if(!detailed) {
        return json.get("translation").getAsString();
      }
      StringBuilder result=new StringBuilder();
      result.append("【结果】\n");
      result.append(json.get("translation").getAsString());
      result.append("\n");
      if(json.has("basic")){
        result.append("\n【基本释义】：\n");
        JsonObject basic=json.getAsJsonObject("basic");
        if(basic.has("phonetic")){
          result.append("发音：");
          result.append(basic.get("phonetic").getAsString());
          result.append("\n");
        }
        if(basic.has("explains")){
          result.append("解释：");
          // Appended as JSON text, so the list keeps its brackets and quotes.
          result.append(basic.get("explains").toString());
          result.append("\n");
        }
      }
      if(json.has("web")){
        result.append("\n【网络释义】：\n");
        JsonArray web=json.getAsJsonArray("web");
        for(int i=0;i<web.size();i++){
          // Each web entry's "value" is likewise appended as raw JSON text, one per line.
          result.append(web.get(i).getAsJsonObject().get("value").toString());
          result.append("\n");
        }
      }
      return result.toString();
    } 
    else if(json.get("errorCode").getAsInt()==20)
      return "错误代码:20 - 要翻译的文本过长";
    else if(json.get("errorCode").getAsInt()==30)
      return "错误代码:30 - 无法进行有效的翻译";
    else if(json.get("errorCode").getAsInt()==40)
      return "错误代码:40 - 不支持的语言类型";
    else if(json.get("errorCode").getAsInt()==50)
      return "错误代码:50 - 无效的key";
    else
      return "";
  }

}
