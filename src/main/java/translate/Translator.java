/*
 * Starts one background query thread per call, in simple or detailed form, and the result arrives
 * later through the listener.
 */
package translate;

/**
 * 有道翻译查询类
 */
public final class Translator {

  /**
   * 翻译结果回调
   */
  TranslationCallback listener;

  //有道API密钥，按顺序轮流使用
  static final String[][] keys={{"YOUR_KEYFROM_1","YOUR_API_KEY_1"},{"YOUR_KEYFROM_2","YOUR_API_KEY_2"},{"YOUR_KEYFROM_3","YOUR_API_KEY_3"},{"YOUR_KEYFROM_4","YOUR_API_KEY_4"},{"YOUR_KEYFROM_5","YOUR_API_KEY_5"}};
  /**
   * Row of keys that the next query uses; it is advanced only under the Translator class lock.
   */
  static int index=0;

  /**
   * 查询翻译，使用SIMPLE模式
   */
  public final void translate(String text) {
    new YoudaoQueryThread(this,text).start();
  }

  /**
   * 查询翻译，使用DETAILED模式
   */
  public final void translateDetailed(String text) {
    new YoudaoQueryThread(this,text,true).start();
  }

  /**
   * 设置回调事件
   */
  public final void setListener(TranslationCallback listener) {
    this.listener=listener;
  }
}
