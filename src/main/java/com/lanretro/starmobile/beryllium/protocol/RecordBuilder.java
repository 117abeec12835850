/*
 * Collects the four Record values with their own presence bits, either from another Record through
 * mergeFrom or from the wire through parseFromStream. buildPartial copies the values and bits into
 * a new Record without checks, while build adds the required-field check and throws an
 * UninitializedMessageException if any bit is clear. clone goes through buildPartial and a merge
 * into a fresh builder, so only set fields and unknown fields carry over. Nothing in this class
 * clears a bit, so the builder can be built again after building.
 */
package com.lanretro.starmobile.beryllium.protocol;

import com.google.protobuf.ByteString;
import java.io.IOException;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.CodedInputStream;

/**
 * Builder for Record. Its bits mirror Record.bits: 0x1 timeToLive, 0x2 reputationFormatVersion,
 * 0x4 reputationData and 0x8 cookie.
 */
public final class RecordBuilder extends GeneratedMessage.Builder
    implements MessageOrBuilder {
  /**
   * Bits are only ever ORed in, by mergeFrom and parseFromStream.
   */
  private int bits;

  private int timeToLive;

  private int reputationFormatVersion;

  /**
   * Starts as ByteString.EMPTY so buildPartial never copies null, even when field 3 was never set.
   */
  private ByteString reputationData = ByteString.EMPTY;

  private int cookie;

  RecordBuilder() {
    Record.alwaysUseFieldBuilders();
  }

  /**
   * Passing the parent to super makes onChanged notify it.
   */
  RecordBuilder(Record.Parent parent) {
    super(parent);
    Record.alwaysUseFieldBuilders();
    }

  @Override
  public final Descriptors.Descriptor getDescriptorForType() {
    return Record.getDescriptor();
  }

  @Override
  protected final GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
    return DescriptorHolder.reputationFieldAccessors;
  }

  static RecordBuilder cloneBuilder() {
    return new RecordBuilder();
  }

  /**
   * buildPartial also calls onBuilt on this builder; a builder with only cookie set yields a clone
   * with only bit 0x8.
   */
  private RecordBuilder copy() {
    return new RecordBuilder().mergeFrom(buildPartial());
  }

  @Override
  public final RecordBuilder clone() {
    return copy();
  }




  @Override
  public final Record getDefaultInstanceForType() {
    return Record.getDefaultInstance();
  }


  @Override
  public final Record build() {
    return buildChecked();
  }


  private Record buildChecked() {
    Record result = buildPartial();
    if (!result.isInitialized()) {
      throw newUninitializedMessageException((MessageLite) result);
    }
    return result;
  }

  /**
   * No required-field check here; build() goes through buildChecked to reject incomplete
   * records. Unset values are still copied with their defaults (0 and ByteString.EMPTY), but
   * their bits stay clear.
   */
  public final Record buildPartial() {
    Record result = new Record(this);
    // Bits are copied one by one, while every value is copied regardless of its bit.
    int from_bitField = bits;
    int to_bitField = 0;
    if (((from_bitField & 0x00000001) == 0x00000001)) {
      to_bitField |= 0x00000001;
    }
    result.timeToLive = timeToLive;
    if (((from_bitField & 0x00000002) == 0x00000002)) {
      to_bitField |= 0x00000002;
    }
    result.reputationFormatVersion = reputationFormatVersion;
    if (((from_bitField & 0x00000004) == 0x00000004)) {
      to_bitField |= 0x00000004;
    }
    result.reputationData = reputationData;
    if (((from_bitField & 0x00000008) == 0x00000008)) {
      to_bitField |= 0x00000008;
    }
    result.cookie = cookie;
    result.bits = to_bitField;
    // Tells the superclass a message was built from this builder.
    onBuilt();
    return result;
  }

  public final RecordBuilder mergeFrom(Record other) {
    // Skipping the default instance loses nothing, because all its bits are clear.
    if (other == Record.getDefaultInstance()) {
      return this;
    }
    // Set fields overwrite and unset ones leave this builder alone; with timeToLive 60 here and
    // only cookie 7 in other, the result holds both.
    if (other.hasTimeToLive()) {
      int value = other.getTimeToLive();
      bits |= 0x00000001;
      timeToLive = value;
      onChanged();
    }
    if (other.hasReputationFormatVersion()) {
      int value = other.getReputationFormatVersion();
      bits |= 0x00000002;
      reputationFormatVersion = value;
      onChanged();
    }
    if (other.hasReputationData()) {
      ByteString value = other.getReputationData();
      if (value == null) {
        throw new NullPointerException();
      }
      bits |= 0x00000004;
      this.reputationData = value;
      onChanged();
    }
    if (other.hasCookie()) {
      int value = other.getCookie();
      bits |= 0x00000008;
      cookie = value;
      onChanged();
    }
    // Unknown fields are merged into the existing set, not replaced.
    mergeUnknownFields(other.getUnknownFields());
    return this;
  }

  /**
   * Reads this builder's bits directly each time, with no caching, since they can still change.
   */
  @Override
  public final boolean isInitialized() {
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

  /**
   * Messages of any other type go through the superclass's reflective merge.
   */
  private RecordBuilder mergeFromMessage(Message other) {
    if (other instanceof Record) {
      return mergeFrom((Record)other);
    } else {
      super.mergeFrom(other);
      return this;
    }
  }

  private RecordBuilder parseFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws IOException {
    // Starts from the unknown fields already held, so earlier ones survive this parse.
    UnknownFieldSet.Builder unknownFields =
      UnknownFieldSet.newBuilder(getUnknownFields());
    while (true) {
      // A tag is field number shifted left 3 ORed with wire type: 8, 16 and 32 are fields 1, 2 and
      // 4 as varints, and 26 is 3<<3|2, field 3 length-delimited.
      int tag = input.readTag();
      switch (tag) {
        // Collected unknown fields are stored before returning, both at tag 0 and when
        // parseUnknownField stops parsing.
        case 0:
          setUnknownFields(unknownFields.build());
          onChanged();
          return this;
        default: {
          // A known field number with an unexpected wire type, such as tag 10 (field 1,
          // length-delimited), also lands here and is kept as unknown.
          if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
            setUnknownFields(unknownFields.build());
            onChanged();
            return this;
          }
          break;
        }
        case 8: {
          // The bit is set before the read, so if readInt32 throws the bit stays set while the
          // value stays at what it was.
          bits |= 0x00000001;
          // A repeated tag overwrites, so the last value on the wire wins.
          timeToLive = input.readInt32();
          break;
        }
        case 16: {
          bits |= 0x00000002;
          reputationFormatVersion = input.readInt32();
          break;
        }
        case 26: {
          bits |= 0x00000004;
          this.reputationData = input.readBytes();
          break;
        }
        case 32: {
          bits |= 0x00000008;
          cookie = input.readInt32();
          break;
        }
      }
    }
  }

  @Override
  public final RecordBuilder mergeFrom(Message other) {
    return mergeFromMessage(other);
  }

  @Override
  public final RecordBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return parseFromStream(input, extensionRegistry);
  }



}
