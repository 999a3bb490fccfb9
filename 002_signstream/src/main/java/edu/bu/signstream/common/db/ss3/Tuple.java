package edu.bu.signstream.common.db.ss3;

/**
 * Class {@code Tuple} represents a SignStream 3 auxiliary message relevant to the outcome of XML validation or conversion services.
 * 
 * 
 */
public class Tuple {

  private int code;
  private String msg;
  private boolean isPublic;

  /**
   * Messages built with this constructor are never public.
   */
  public Tuple(int code, String msg) {
    this.code = code;
    this.msg = msg;
    this.isPublic = false;
  }

  public Tuple(int code, String msg, boolean isPublic) {
    this.code = code;
    this.msg = msg;
    this.isPublic = isPublic;
  }

  public int getCode() {
    return this.code;
  }

  public String getMsg() {
    return this.msg;
  }

  /**
   * @return "True" if this object represents a public message, otherwise "False".
   */
  public String isPublic() {
    if (this.isPublic) {
      return "True";
    } else {
      return "False";
    }
  }

}
