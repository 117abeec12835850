/*
 * Holds one record's four values together with a presence word, `bits`, so that a field set to 0
 * or to empty bytes can be told apart from an unset one. RecordBuilder fills the package-private
 * fields and `bits` directly through buildPartial, and after that the object is only read.
 * isInitialized and getSerializedSize each cache their first answer. writeTo and getSerializedSize
 * both decide what to emit from the same presence bits. The descriptor and field accessors come
 * from DescriptorHolder.
 */
package com.lanretro.starmobile.beryllium.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

import java.io.UnsupportedEncodingException;

/**
 * Message with four required fields (timeToLive, reputationFormatVersion, reputationData,
 * cookie). Bits 0x1, 0x2, 0x4 and 0x8 record which ones are set.
 */
public final class Record extends GeneratedMessage
    implements MessageOrBuilder {
  /** BuilderParent is protected in GeneratedMessage, so the builders take it as this. */
  interface Parent extends GeneratedMessage.BuilderParent {
  }

  /**
   * Used only for DEFAULT_INSTANCE. All bits are clear, so every hasX() returns false and
   * isInitialized() fails.
   */
  private Record() {
    timeToLive = 0;
    reputationFormatVersion = 0;
    // Starts as ByteString.EMPTY rather than null, so getReputationData on the default instance
    // returns an empty value.
    reputationData = ByteString.EMPTY;
    cookie = 0;
  }

  /**
   * Fields keep Java defaults here (reputationData null, bits 0) until RecordBuilder.buildPartial
   * assigns all four values and then bits.
   */
  Record(RecordBuilder builder) {
    super(builder);
  }

  /**
   * Package-private so the builder can write it directly; the getter returns it whatever the bit
   * says, so only hasTimeToLive tells 0 from unset.
   */
  int timeToLive;

  public final boolean hasTimeToLive() {
    return ((bits & 0x00000001) == 0x00000001);
  }

  public final int getTimeToLive() {
    return timeToLive;
  }

  int reputationFormatVersion;

  public final boolean hasReputationFormatVersion() {
    return ((bits & 0x00000002) == 0x00000002);
  }

  public final int getReputationFormatVersion() {
    return reputationFormatVersion;
  }

  ByteString reputationData;

  public final boolean hasReputationData() {
    return ((bits & 0x00000004) == 0x00000004);
  }

  public final ByteString getReputationData() {
    return reputationData;
  }

  int cookie;

  public final boolean hasCookie() {
    return ((bits & 0x00000008) == 0x00000008);
  }

  public final int getCookie() {
    return cookie;
  }

  /**
   * -1 means not yet computed, 0 false and 1 true; the cached answer is never recomputed, so
   * fields and bits must not change after the first call.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // Stops at the first missing field; for example bits 0xB passes the first two checks, fails on
    // 0x4 and caches 0.
    if (!hasTimeToLive()) {
      memoizedIsInitialized = 0;
      return false;
    }
    if (!hasReputationFormatVersion()) {
      memoizedIsInitialized = 0;
      return false;
    }
    if (!hasReputationData()) {
      memoizedIsInitialized = 0;
      return false;
    }
    if (!hasCookie()) {
      memoizedIsInitialized = 0;
      return false;
    }
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public final void writeTo(CodedOutputStream output)
                      throws IOException, UnsupportedEncodingException {
    // Called only to fill memoizedSerializedSize before writing; its return value is dropped.
    getSerializedSize();
    if (((bits & 0x00000001) == 0x00000001)) {
      output.writeInt32(1, timeToLive);
    }
    if (((bits & 0x00000002) == 0x00000002)) {
      output.writeInt32(2, reputationFormatVersion);
    }
    if (((bits & 0x00000004) == 0x00000004)) {
      output.writeBytes(3, reputationData);
    }
    if (((bits & 0x00000008) == 0x00000008)) {
      output.writeInt32(4, cookie);
    }
    getUnknownFields().writeTo(output);
  }

  /**
   * -1 marks the size as not computed; once stored it is reused by every later call.
   */
  private int memoizedSerializedSize = -1;
  @Override
  public final int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (((bits & 0x00000001) == 0x00000001)) {
      // Each term is tag plus value; for timeToLive 300 that is a 1-byte tag plus a 2-byte varint,
      // giving 3.
      size += CodedOutputStream.computeInt32Size(1, timeToLive);
    }
    if (((bits & 0x00000002) == 0x00000002)) {
      size += CodedOutputStream.computeInt32Size(2, reputationFormatVersion);
    }
    if (((bits & 0x00000004) == 0x00000004)) {
      size += CodedOutputStream.computeBytesSize(3, reputationData);
    }
    if (((bits & 0x00000008) == 0x00000008)) {
      size += CodedOutputStream.computeInt32Size(4, cookie);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public final Message getDefaultInstanceForType() {
    return Record.getDefaultInstance();
  }

  public static Descriptors.Descriptor getDescriptor() {
    return DescriptorHolder.reputationDescriptor;
  }

  @Override
  protected final GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
    return DescriptorHolder.reputationFieldAccessors;
  }

  public static RecordBuilder newBuilder() { return RecordBuilder.cloneBuilder(); }
  @Override
  public final RecordBuilder newBuilderForType() { return new RecordBuilder(); }
  @Override
  public final RecordBuilder toBuilder() {
    RecordBuilder builder = new RecordBuilder();
    // Copies only fields whose bit is set, so a builder made from a partial record keeps the same
    // bits clear.
    builder.mergeFrom(this);
    return builder;
  }
  @Override
  protected final Message.Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
     // BuilderParent has the single method markDirty, so the method reference fits Record.Parent
     // and lets the child builder report changes to its parent.
     RecordBuilder builder = new RecordBuilder(parent::markDirty);
    return builder;
  }

  /**
   * Returns false; the RecordBuilder constructors call it and discard the result.
   */
  static boolean alwaysUseFieldBuilders() {
    return false;
  }

  /**
   * Written only by RecordBuilder.buildPartial; every hasX() and the writeTo and size code read
   * it.
   */
  int bits;
  public static Record getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Record DEFAULT_INSTANCE;
  static {
    // Created once at class initialization; RecordBuilder.mergeFrom compares against this exact
    // object by identity.
    DEFAULT_INSTANCE = new Record();
  }
}
