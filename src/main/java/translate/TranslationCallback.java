package translate;

/**
 * 查询回调
 */
public interface TranslationCallback {
  /**
   * 查询结束时返回结果
   */
  public  void onResult(String result);
}
