package com.lanretro.starmobile.beryllium.protocol;

import com.lanretro.starmobile.beryllium.c.a.a.a.aD;
import com.lanretro.starmobile.beryllium.c.a.a.a.aI;
import com.lanretro.starmobile.beryllium.c.a.a.a.aK;
import com.lanretro.starmobile.beryllium.c.a.a.a.aO;
import com.lanretro.starmobile.beryllium.c.a.a.a.aj;
import com.lanretro.starmobile.beryllium.c.a.a.a.bb;
import com.lanretro.starmobile.beryllium.c.a.a.a.bc;
import com.lanretro.starmobile.beryllium.c.a.a.a.bd;
import com.lanretro.starmobile.beryllium.c.a.a.a.be;
import com.lanretro.starmobile.beryllium.c.a.a.a.bg;
import com.lanretro.starmobile.beryllium.c.a.a.a.bx;
import com.lanretro.starmobile.beryllium.c.a.a.a.by;
import com.lanretro.starmobile.beryllium.c.a.a.a.g;

/**
 * Builder for Record. Its bits mirror Record.bits: 0x1 index, 0x2 count, 0x4 data and 0x8 total.
 */
public final class RecordBuilder extends aI
    implements bg {
  private int bits;

  private int index;

  private int count;

  private com.lanretro.starmobile.beryllium.c.a.a.a.f data = com.lanretro.starmobile.beryllium.c.a.a.a.f.a;

  private int total;

  RecordBuilder() {
    // The result is unused, and Record.alwaysUseFieldBuilders() always returns false.
    Record.alwaysUseFieldBuilders();
  }

  RecordBuilder(aK parent) {
    super(parent);
    Record.alwaysUseFieldBuilders();
    }

  @Override
  public final aj c_() {
    return Record.getDescriptor();
  }

  @Override
  protected final aO d_() {
    return DescriptorHolder.reputationFieldAccessors;
  }

  static RecordBuilder cloneBuilder() {
    return new RecordBuilder();
  }

  private RecordBuilder copy() {
    return new RecordBuilder().mergeFrom(buildPartial());
  }

  @Override
  public final Object clone() {
    return copy();
  }

  @Override
  public final aI d() {
    return copy();
  }

  @Override
  public final RecordBuilder e() {
    return cloneBuilder().mergeFrom(buildPartial());
  }

  @Override
  public final RecordBuilder i() {
    return cloneBuilder().mergeFrom(buildPartial());
  }

  @Override
  public final Record r() {
    return Record.getDefaultInstance();
  }

  @Override
  public final Record f() {
    return buildPartial();
  }

  @Override
  public final bb g() {
    return buildChecked();
  }

  @Override
  public final bd h() {
    return buildChecked();
  }

  private Record buildChecked() {
    Record result = buildPartial();
    if (!result.n()) {
      throw c(result);
    }
    return result;
  }

  /**
   * No required-field check here; g() and h() go through buildChecked to reject incomplete
   * records. Unset values are still copied with their defaults (0 and f.a), but their bits stay
   * clear.
   */
  public final Record buildPartial() {
    Record result = new Record(this);
    int from_bitField = bits;
    int to_bitField = 0;
    if (((from_bitField & 0x00000001) == 0x00000001)) {
      to_bitField |= 0x00000001;
    }
    result.index = index;
    if (((from_bitField & 0x00000002) == 0x00000002)) {
      to_bitField |= 0x00000002;
    }
    result.count = count;
    if (((from_bitField & 0x00000004) == 0x00000004)) {
      to_bitField |= 0x00000004;
    }
    result.data = data;
    if (((from_bitField & 0x00000008) == 0x00000008)) {
      to_bitField |= 0x00000008;
    }
    result.total = total;
    result.bits = to_bitField;
    m();
    return result;
  }

  /**
   * Only fields set in other overwrite; fields unset in other keep this builder's values. Merging
   * the default instance does nothing.
   */
  public final RecordBuilder mergeFrom(Record other) {
    if (other == Record.getDefaultInstance()) {
      return this;
    }
    if (other.hasIndex()) {
      int value = other.getIndex();
      bits |= 0x00000001;
      index = value;
      s();
    }
    if (other.hasCount()) {
      int value = other.getCount();
      bits |= 0x00000002;
      count = value;
      s();
    }
    if (other.hasData()) {
      com.lanretro.starmobile.beryllium.c.a.a.a.f value = other.getData();
      // Checked before bit 0x4 is set, so a null never leaves the bit set.
      if (value == null) {
        throw new NullPointerException();
      }
      bits |= 0x00000004;
      this.data = value;
      s();
    }
    if (other.hasTotal()) {
      int value = other.getTotal();
      bits |= 0x00000008;
      total = value;
      s();
    }
    d(other.e_());
    return this;
  }

  @Override
  public final boolean n() {
    if ((bits & 0x00000001) != 0x00000001) {
      return false;
    }
    if ((bits & 0x00000002) != 0x00000002) {
      return false;
    }
    if ((bits & 0x00000004) != 0x00000004) {
      return false;
    }
    if ((bits & 0x00000008) != 0x00000008) {
      return false;
    }
    return true;
  }

  private RecordBuilder mergeFromMessage(bb other) {
    if (other instanceof Record) {
      return mergeFrom((Record)other);
    } else {
      super.a(other);
      return this;
    }
  }

  /**
   * Tags 8, 16 and 32 are varint fields 1, 2 and 4, and tag 26 is length-delimited field 3. A tag
   * that appears twice overwrites the earlier value.
   */
  private RecordBuilder parseFromStream(g input, aD extensionRegistry)
      {
    by unknownFields =
      bx.a(e_());
    while (true) {
      int tag = input.a();
      switch (tag) {
        // Collected unknown fields are stored before returning, both at tag 0 and when a(...)
        // stops parsing.
        case 0:
          c(unknownFields.a());
          s();
          return this;
        default: {
          if (!a(input, unknownFields, extensionRegistry, tag)) {
            c(unknownFields.a());
            s();
            return this;
          }
          break;
        }
        case 8: {
          bits |= 0x00000001;
          index = input.k();
          break;
        }
        case 16: {
          bits |= 0x00000002;
          count = input.k();
          break;
        }
        case 26: {
          bits |= 0x00000004;
          this.data = input.j();
          break;
        }
        case 32: {
          bits |= 0x00000008;
          total = input.k();
          break;
        }
      }
    }
  }

  @Override
  public final com.lanretro.starmobile.beryllium.c.a.a.a.c a(bb other) {
    return mergeFromMessage(other);
  }

  @Override
  public final com.lanretro.starmobile.beryllium.c.a.a.a.c a(g input, aD extensionRegistry) {
    return parseFromStream(input, extensionRegistry);
  }

  @Override
  public final bc b(bb other) {
    return mergeFromMessage(other);
  }

  @Override
  public final be b(g input, aD extensionRegistry) {
    return parseFromStream(input, extensionRegistry);
  }

  @Override
  public final com.lanretro.starmobile.beryllium.c.a.a.a.e c(g input, aD extensionRegistry) {
    return parseFromStream(input, extensionRegistry);
  }
}
