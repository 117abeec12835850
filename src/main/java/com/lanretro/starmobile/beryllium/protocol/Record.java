package com.lanretro.starmobile.beryllium.protocol;

import com.lanretro.starmobile.beryllium.c.a.a.a.aH;
import com.lanretro.starmobile.beryllium.c.a.a.a.aK;
import com.lanretro.starmobile.beryllium.c.a.a.a.aO;
import com.lanretro.starmobile.beryllium.c.a.a.a.aj;
import com.lanretro.starmobile.beryllium.c.a.a.a.bb;
import com.lanretro.starmobile.beryllium.c.a.a.a.bc;
import com.lanretro.starmobile.beryllium.c.a.a.a.bg;
import com.lanretro.starmobile.beryllium.c.a.a.a.h;
import com.lanretro.starmobile.beryllium.c.a.a.a.i;

import java.io.UnsupportedEncodingException;

/**
 * Message with four required fields (index, count, data, total). Bits 0x1, 0x2, 0x4 and 0x8 record
 * which ones are set.
 */
public final class Record extends aH
    implements bg {
  /**
   * Used only for DEFAULT_INSTANCE. All bits are clear, so every hasX() returns false and n()
   * fails.
   */
  private Record() {
    index = 0;
    count = 0;
    data = com.lanretro.starmobile.beryllium.c.a.a.a.f.a;
    total = 0;
  }

  Record(RecordBuilder builder) {
    super(builder);
  }

  int index;

  public final boolean hasIndex() {
    return ((bits & 0x00000001) == 0x00000001);
  }

  public final int getIndex() {
    return index;
  }

  int count;

  public final boolean hasCount() {
    return ((bits & 0x00000002) == 0x00000002);
  }

  public final int getCount() {
    return count;
  }

  com.lanretro.starmobile.beryllium.c.a.a.a.f data;

  public final boolean hasData() {
    return ((bits & 0x00000004) == 0x00000004);
  }

  public final com.lanretro.starmobile.beryllium.c.a.a.a.f getData() {
    return data;
  }

  int total;

  public final boolean hasTotal() {
    return ((bits & 0x00000008) == 0x00000008);
  }

  public final int getTotal() {
    return total;
  }

  /**
   * -1 means not yet checked, 0 means incomplete and 1 means complete. Caching holds only because
   * a built Record's fields are not changed afterwards.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean n() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    if (!hasIndex()) {
      memoizedIsInitialized = 0;
      return false;
    }
    if (!hasCount()) {
      memoizedIsInitialized = 0;
      return false;
    }
    if (!hasData()) {
      memoizedIsInitialized = 0;
      return false;
    }
    if (!hasTotal()) {
      memoizedIsInitialized = 0;
      return false;
    }
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public final void a(h output)
                      throws i, UnsupportedEncodingException {
    // Fills the cached size before any bytes are written.
    o();
    // Writes only fields whose bit is set, as fields 1 to 4 in order, then the unknown fields.
    if (((bits & 0x00000001) == 0x00000001)) {
      output.b(1, index);
    }
    if (((bits & 0x00000002) == 0x00000002)) {
      output.b(2, count);
    }
    if (((bits & 0x00000004) == 0x00000004)) {
      output.a(3, data);
    }
    if (((bits & 0x00000008) == 0x00000008)) {
      output.b(4, total);
    }
    e_().a(output);
  }

  /**
   * -1 means not yet computed. The cached total includes the unknown fields.
   */
  private int memoizedSerializedSize = -1;
  @Override
  public final int o() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (((bits & 0x00000001) == 0x00000001)) {
      size += h
        .e(1, index);
    }
    if (((bits & 0x00000002) == 0x00000002)) {
      size += h
        .e(2, count);
    }
    if (((bits & 0x00000004) == 0x00000004)) {
      size += h
        .b(3, data);
    }
    if (((bits & 0x00000008) == 0x00000008)) {
      size += h
        .e(4, total);
    }
    size += e_().o();
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public final bb r() {
    return Record.getDefaultInstance();
  }

  public static aj getDescriptor() {
    return DescriptorHolder.reputationDescriptor;
  }

  @Override
  protected final aO b_() {
    return DescriptorHolder.reputationFieldAccessors;
  }

  public static RecordBuilder newBuilder() { return RecordBuilder.cloneBuilder(); }
  @Override
  public final RecordBuilder p() { return new RecordBuilder(); }
  @Override
  public final RecordBuilder q() {
    RecordBuilder builder = new RecordBuilder();
    builder.mergeFrom(this);
    return builder;
  }
  @Override
  protected final bc a(aK parent) {
     RecordBuilder builder = new RecordBuilder(parent);
    return builder;
  }

  static boolean alwaysUseFieldBuilders() {
    return false;
  }

  int bits;
  public static Record getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Record DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Record();
  }
}
