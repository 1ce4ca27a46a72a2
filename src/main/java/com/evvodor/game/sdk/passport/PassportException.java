package com.evvodor.game.sdk.passport;

/**
 * Unchecked, so callers are not forced to catch it. The code is independent of the message and
 * stays 0 unless it is set.
 */
public class PassportException extends RuntimeException {

	static final long serialVersionUID = 1L;
public static int CANCELED_BY_USER = 100;
  
  public static int ERROR_UNKNOWN = 110;
	private int code;

  public PassportException(int code) {
  	this.code = code;
  }
  
  public int getCode() {
  	return this.code;
  }
  
  @Override
  public String getMessage() {
  	// The code CANCELED_BY_USER replaces any message given at construction.
  	if(code == CANCELED_BY_USER) {
  		return "Canceled by user.";
  	}else {
  		return super.getMessage();
  	}
  }
  
  @Override
  public String toString() {
  	// Prints only the message, which is null when neither a message nor the cancel code was set.
  	return getMessage();
  }

public void setCode(int code) {
	this.code = code;
}
/**
   * Constructs a PassportException.
   */
  public PassportException() {
  }

  /**
   * Constructs a PassportException with the message.
   */
  public PassportException(String message) {
    super(message);
  }

  /**
   * Constructs a PassportException with the message;
   * the message can be a format string.
   *
   * @param message  the detailed message, a format string
   * @param objs     the objects as arguments for the format string
   */
  public PassportException(String message, Object... objs) {
    // The message is used as a String.format pattern, and a pattern that does not match its
    // arguments throws IllegalFormatException.
    this(String.format(message, objs));
  }

  /**
   * Constructs a PassportException with the message and nested throwable.
   */
  public PassportException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructs a PassportException with the nested throwable.
   */
  public PassportException(Throwable cause) {
    super(cause);
  }
}
