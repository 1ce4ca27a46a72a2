/*
 * Carries a numeric error code and a URL alongside the message, which goes to PassportException's
 * string constructor; the final toString prints all three.
 */
package com.evvodor.game.sdk.passport;

public class PassportDialogException extends PassportException {

	static final long serialVersionUID = 1L;
private int errorCode;
  private String url;

  public PassportDialogException(String description, int errorCode, String url) {
    super(description);
    this.errorCode = errorCode;
    this.url = url;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getUrl() {
    return url;
  }
  
  @Override
  public final String toString() {
    return "{PassportDialogException: "
      + "errorCode: " + getErrorCode()
      + ", message: " + getMessage()
      + ", url: " + getUrl()
      + "}";
  }
}
