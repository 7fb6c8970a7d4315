package com.telrobex.iap.play_v3;

/**
 * Standard Base64 (RFC 4648 alphabet, padded, no line breaks).
 */
public class Base64 {
  public static String encode(byte[] source) {
    return java.util.Base64.getEncoder().encodeToString(source);
  }
}
