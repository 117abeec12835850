package com.lanretro.starmobile.beryllium.protocol;

import com.lanretro.starmobile.beryllium.c.a.a.a.aX;

/**
 * Empty class. Its only use here is the instance created and dropped in ResultCode's static block.
 */
final class EnumInitHelper
  implements aX {}
