/*
 * Lists the status codes a response can carry, with each constant's wire number held in code.
 * forNumber turns a wire number back into a constant and gives null for anything outside 0 to 5,
 * which ResponseBuilder uses to keep such values as unknown fields.
 */
package com.lanretro.starmobile.beryllium.protocol;

import com.google.protobuf.Internal;

/**
 * Status values 0 to 5. getNumber() returns the second constructor argument.
 */
public enum ResultCode
    implements Internal.EnumLite {
  UNKNOWN(0, 0),
  SUCCESS(1, 1),
  AUTHENTICATION_FAILURE(2, 2),
  INVALID_REQUEST(3, 3),
  SERVER_ERROR(4, 4),
  PRODUCT_NOT_REGISTERED(5, 5),
  ;

  // Value tables built at class initialization; none of them is kept.
  static {
    ResultCode[] values = {UNKNOWN, SUCCESS, AUTHENTICATION_FAILURE, INVALID_REQUEST, SERVER_ERROR, PRODUCT_NOT_REGISTERED};
    new EnumInitHelper();
    ResultCode[] valuesCopy = {UNKNOWN, SUCCESS, AUTHENTICATION_FAILURE, INVALID_REQUEST, SERVER_ERROR, PRODUCT_NOT_REGISTERED};
  }

  @Override
  public final int getNumber() {
    return code;
  }

  /**
   * For example, forNumber(3) gives INVALID_REQUEST, while 6 or -1 gives null.
   */
  public static ResultCode forNumber(int value) {
    switch (value) {
      case 0: return UNKNOWN;
      case 1: return SUCCESS;
      case 2: return AUTHENTICATION_FAILURE;
      case 3: return INVALID_REQUEST;
      case 4: return SERVER_ERROR;
      case 5: return PRODUCT_NOT_REGISTERED;
      default: return null;
    }
  }

  ResultCode(int index, int value) {
    this.code = value;
  }

  private final int code;
}
