/*
 * Holds one error report, and code records which constructor built it: 10 for a kind with one
 * parameter, 11 for two parameters, 13 for a wrapped TlvSet, and 15 for a text message with or
 * without a cause.
 */
package unnamed;

final class ErrorInfo { 
  public int code;
  public byte kind;
  public String text;
  public int param1;
  public int param2;
  public TlvSet source;
  public Throwable cause;

  public ErrorInfo(byte kind, int param1) { 
    this.code = 10;
    this.kind = kind;
    this.param1 = param1;
  }

  public ErrorInfo(byte kind, int param1, int param2) { 
    this.code = 11;
    this.kind = kind;
    this.param1 = param1;
    this.param2 = param2;
  }

  public ErrorInfo(TlvSet source) {
    this.code = 13;
    this.source = source;
  }

  public ErrorInfo(byte kind, String message) { 
    this.code = 15;
    this.kind = kind;
    this.text = message;
  }

  public ErrorInfo(byte kind, String message, Throwable cause) { 
    this(kind, message);
    this.cause = cause;
  }
  
}
