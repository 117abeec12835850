package com.lanretro.starmobile.beryllium.protocol;

import com.google.protobuf.Internal;

/**
 * Empty class. Its only use here is the instance created and dropped in ResultCode's static block.
 */
final class EnumInitHelper
  implements Internal.EnumLiteMap {
  @Override
  public ResultCode findValueByNumber(int number) {
    return ResultCode.forNumber(number);
  }
}
