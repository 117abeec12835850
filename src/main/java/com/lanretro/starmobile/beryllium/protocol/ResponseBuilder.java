package com.lanretro.starmobile.beryllium.protocol;

import com.lanretro.starmobile.beryllium.c.a.a.a.aD;
import com.lanretro.starmobile.beryllium.c.a.a.a.aI;
import com.lanretro.starmobile.beryllium.c.a.a.a.aK;
import com.lanretro.starmobile.beryllium.c.a.a.a.aO;
import com.lanretro.starmobile.beryllium.c.a.a.a.aY;
import com.lanretro.starmobile.beryllium.c.a.a.a.aj;
import com.lanretro.starmobile.beryllium.c.a.a.a.bb;
import com.lanretro.starmobile.beryllium.c.a.a.a.bc;
import com.lanretro.starmobile.beryllium.c.a.a.a.bd;
import com.lanretro.starmobile.beryllium.c.a.a.a.be;
import com.lanretro.starmobile.beryllium.c.a.a.a.bg;
import com.lanretro.starmobile.beryllium.c.a.a.a.bh;
import com.lanretro.starmobile.beryllium.c.a.a.a.bx;
import com.lanretro.starmobile.beryllium.c.a.a.a.by;
import com.lanretro.starmobile.beryllium.c.a.a.a.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builder for Response. Field 1 (kept in version, copied to result.type) must be set for n() to
 * pass, status is optional, and every Record in items must itself pass n().
 */
public final class ResponseBuilder extends aI
    implements bg {
  /**
   * Bit 0x1 means version is set, 0x2 means status is set, and 0x4 means items is a private
   * ArrayList owned by this builder.
   */
  private int flags;

  private int version;

  private ResultCode status = ResultCode.UNKNOWN;

  /**
   * Starts as the shared immutable empty list, so any add must go through ensureItemsMutable
   * first.
   */
  private List<Record> items = Collections.emptyList();

  /**
   * Once this exists, items is null and all item access goes through it, so every path checks
   * itemsBuilder == null first.
   */
  private bh itemsBuilder;

  ResponseBuilder() {
    maybeInit();
  }

  ResponseBuilder(aK parent) {
    super(parent);
    maybeInit();
  }

  // Builds the message and reports missing required fields as a parse error.
  static Response buildParsed(ResponseBuilder builder) throws aY {
    Response result = builder.buildPartial();
    if (!result.n()) {
      throw c(result).a();
    }
    return result;
  }

  static ResponseBuilder create() {
    return new ResponseBuilder();
  }

  @Override
  public final aj c_() {
    return Response.getDescriptor();
  }

  @Override
  protected final aO d_() {
    return DescriptorHolder.responseFieldAccessors;
  }

  private void maybeInit() {
    // When this returns true, items live in itemsBuilder from the start.
    if (Response.alwaysUseFieldBuilders()) {
      getItemsFieldBuilder();
    }
  }

  private ResponseBuilder copy() {
    return new ResponseBuilder().mergeFrom(buildPartial());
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
  public final ResponseBuilder e() {
    return new ResponseBuilder().mergeFrom(buildPartial());
  }

  @Override
  public final ResponseBuilder i() {
    return new ResponseBuilder().mergeFrom(buildPartial());
  }

  @Override
  public final Response r() {
    return Response.getDefaultInstance();
  }

  @Override
  public final Response f() {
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

  private Response buildChecked() {
    Response result = buildPartial();
    if (!result.n()) {
      throw c(result);
    }
    return result;
  }

  /**
   * Does not check required fields. version and status are copied even when unset, so they carry
   * their defaults; only the presence bits decide what counts as set.
   */
  final Response buildPartial() {
    Response result = new Response(this);
    int from_bitField = flags;
    int to_bitField = 0;
    if (((from_bitField & 0x00000001) == 0x00000001)) {
      to_bitField |= 0x00000001;
    }
    result.type = version;
    if (((from_bitField & 0x00000002) == 0x00000002)) {
      to_bitField |= 0x00000002;
    }
    result.status = status;
    if (itemsBuilder == null) {
      // Freezing the list and clearing bit 0x4 hands it to the result, so a later add here copies
      // it instead of changing the list the built Response holds.
      if (((flags & 0x00000004) == 0x00000004)) {
        items = Collections.unmodifiableList(items);
        flags = (flags & ~0x00000004);
      }
      result.items = items;
    } else {
      result.items = itemsBuilder.e();
    }
    result.bitField = to_bitField;
    m();
    return result;
  }

  /**
   * Merging the default instance does nothing. Set scalar fields overwrite this builder's values,
   * and items are appended.
   */
  public final ResponseBuilder mergeFrom(Response other) {
    if (other == Response.getDefaultInstance()) {
      return this;
    }
    if (other.hasType()) {
      int type = other.getType();
      flags |= 0x00000001;
      version = type;
      s();
    }
    if (other.hasStatus()) {
      ResultCode value = other.getStatus();
      if (value == null) {
        throw new NullPointerException();
      }
      flags |= 0x00000002;
      status = value;
      s();
    }
    if (itemsBuilder == null) {
      if (!other.items.isEmpty()) {
        // With no items here, other's list is shared without copying and bit 0x4 is cleared. For
        // example, merging 2 items shares that list, and then merging 3 more copies it into a new
        // list of 5.
        if (items.isEmpty()) {
          items = other.items;
          flags = (flags & ~0x00000004);
        } else {
          ensureItemsMutable();
          items.addAll(other.items);
        }
        s();
      }
    } else {
      if (!other.items.isEmpty()) {
        // When this is true, the builder is dropped and other's list is shared as in the branch
        // above.
        if (itemsBuilder.d()) {
          itemsBuilder.b();
          itemsBuilder = null;
          items = other.items;
          flags = (flags & ~0x00000004);
          itemsBuilder =
            Response.alwaysUseFieldBuildersOnMerge()
              ? getItemsFieldBuilder() : null;
        } else {
          itemsBuilder.a(other.items);
        }
      }
    }
    d(other.e_());
    return this;
  }

  @Override
  public final boolean n() {
    // Only the version bit is required; status is not checked, and an empty items list passes.
    if ((flags & 0x00000001) != 0x00000001) {
      return false;
    }
    for (int i = 0; i < (itemsBuilder == null ? items.size() : itemsBuilder.c()); i++) {
      Record item = itemsBuilder == null ? items.get(i) : (Record) itemsBuilder.a(i);
      if (!item.n()) {
        return false;
      }
    }
    return true;
  }

  private ResponseBuilder mergeFromMessage(bb other) {
    // Other message types go through the generic merge in the superclass.
    if (other instanceof Response) {
      return mergeFrom((Response)other);
    } else {
      super.a(other);
      return this;
    }
  }

  private ResponseBuilder parseFromStream(g input, aD extensionRegistry)
      {
    by unknownFields =
      bx.a(e_());
    while (true) {
      // Tag 0 ends the input. Unhandled tags go to a(...), and a false return also ends this
      // message.
      int tag = input.a();
      switch (tag) {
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
        // Tags are the field number shifted left by 3, plus the wire type. Tag 8 is field 1 and
        // tag 16 is field 2 (varints), and tag 26 is field 3 (length-delimited, 3<<3|2).
        case 8: {
          flags |= 0x00000001;
          version = input.k();
          break;
        }
        case 16: {
          int rawValue = input.l();
          ResultCode value = ResultCode.forNumber(rawValue);
          // A number outside 0..5, such as 9, is not stored in status. It is kept as an unknown
          // field 2, and bit 0x2 stays clear.
          if (value == null) {
            unknownFields.a(2, rawValue);
          } else {
            flags |= 0x00000002;
            status = value;
          }
          break;
        }
        case 26: {
          RecordBuilder subBuilder = Record.newBuilder();
          input.a(subBuilder, extensionRegistry);
          // Built without a completeness check, so incomplete records are accepted here and
          // rejected later only by n().
          Record record = subBuilder.buildPartial();
          if (itemsBuilder == null) {
            if (record == null) {
              throw new NullPointerException();
            }
            ensureItemsMutable();
            items.add(record);
            s();
          } else {
            itemsBuilder.a(record);
          }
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

  /**
   * Copies on the first write, so lists shared from other messages or built results are never
   * changed. Bit 0x4 marks the copy as owned.
   */
  private void ensureItemsMutable() {
    if ((flags & 0x00000004) != 0x00000004) {
      items = new ArrayList<Record>(items);
      flags |= 0x00000004;
     }
  }

  /**
   * Hands items and their ownership bit to bh, then nulls items so only one store is live.
   */
  private bh getItemsFieldBuilder() {
    if (itemsBuilder == null) {
      itemsBuilder = new bh(
          items,
          ((flags & 0x00000004) == 0x00000004),
          q(),
          p());
      items = null;
     }
    return itemsBuilder;
  }
}
