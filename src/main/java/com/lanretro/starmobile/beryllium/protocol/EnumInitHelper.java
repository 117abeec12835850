package com.lanretro.starmobile.beryllium.protocol;

import com.google.protobuf.Internal;

/**
 * Finds a ResultCode by number. Its only use here is the instance created and dropped in
 * ResultCode's static block.
 */
final class EnumInitHelper
  implements Internal.EnumLiteMap {
  @Override
  public ResultCode findValueByNumber(int number) {
    return ResultCode.forNumber(number);
  }
}
