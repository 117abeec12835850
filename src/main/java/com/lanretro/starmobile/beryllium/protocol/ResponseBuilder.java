package com.lanretro.starmobile.beryllium.protocol;

import java.io.IOException;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.CodedInputStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builder for Response. Field 1 (kept in version, copied to result.version) must be set for
 * isInitialized() to pass, resultCode is optional, and every Record in reputations must itself
 * pass isInitialized().
 */
public final class ResponseBuilder extends GeneratedMessage.Builder
    implements MessageOrBuilder {
  /**
   * Bit 0x1 means version is set, 0x2 means resultCode is set, and 0x4 means reputations is a
   * private ArrayList owned by this builder.
   */
  private int flags;

  private int version;

  private ResultCode resultCode = ResultCode.UNKNOWN;

  /**
   * Starts as the shared immutable empty list, so any add must go through
   * ensureReputationsMutable first.
   */
  private List<Record> reputations = Collections.emptyList();

  /**
   * Once this exists, reputations is null and all item access goes through it, so every path
   * checks reputationsBuilder == null first.
   */
  private RepeatedFieldBuilder reputationsBuilder;

  ResponseBuilder() {
    maybeInit();
  }

  ResponseBuilder(Response.Parent parent) {
    super(parent);
    maybeInit();
  }

  // Builds the message and reports missing required fields as a parse error.
  static Response buildParsed(ResponseBuilder builder) throws InvalidProtocolBufferException {
    Response result = builder.buildPartial();
    if (!result.isInitialized()) {
      throw newUninitializedMessageException((MessageLite) result).asInvalidProtocolBufferException();
    }
    return result;
  }

  static ResponseBuilder create() {
    return new ResponseBuilder();
  }

  @Override
  public final Descriptors.Descriptor getDescriptorForType() {
    return Response.getDescriptor();
  }

  @Override
  protected final GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
    return DescriptorHolder.responseFieldAccessors;
  }

  private void maybeInit() {
    // When this returns true, reputations live in reputationsBuilder from the start.
    if (Response.alwaysUseFieldBuilders()) {
      getReputationsFieldBuilder();
    }
  }

  private ResponseBuilder copy() {
    return new ResponseBuilder().mergeFrom(buildPartial());
  }

  @Override
  public final ResponseBuilder clone() {
    return copy();
  }




  @Override
  public final Response getDefaultInstanceForType() {
    return Response.getDefaultInstance();
  }


  @Override
  public final Response build() {
    return buildChecked();
  }


  private Response buildChecked() {
    Response result = buildPartial();
    if (!result.isInitialized()) {
      throw newUninitializedMessageException((MessageLite) result);
    }
    return result;
  }

  /**
   * Does not check required fields. version and resultCode are copied even when unset, so they
   * carry their defaults; only the presence bits decide what counts as set.
   */
  public final Response buildPartial() {
    Response result = new Response(this);
    int from_bitField = flags;
    int to_bitField = 0;
    if (((from_bitField & 0x00000001) == 0x00000001)) {
      to_bitField |= 0x00000001;
    }
    result.version = version;
    if (((from_bitField & 0x00000002) == 0x00000002)) {
      to_bitField |= 0x00000002;
    }
    result.resultCode = resultCode;
    if (reputationsBuilder == null) {
      // Freezing the list and clearing bit 0x4 hands it to the result, so a later add here copies
      // it instead of changing the list the built Response holds.
      if (((flags & 0x00000004) == 0x00000004)) {
        reputations = Collections.unmodifiableList(reputations);
        flags = (flags & ~0x00000004);
      }
      result.reputations = reputations;
    } else {
      result.reputations = reputationsBuilder.build();
    }
    result.bitField = to_bitField;
    onBuilt();
    return result;
  }

  /**
   * Merging the default instance does nothing. Set scalar fields overwrite this builder's values,
   * and reputations are appended.
   */
  public final ResponseBuilder mergeFrom(Response other) {
    if (other == Response.getDefaultInstance()) {
      return this;
    }
    if (other.hasVersion()) {
      int value = other.getVersion();
      flags |= 0x00000001;
      version = value;
      onChanged();
    }
    if (other.hasResultCode()) {
      ResultCode value = other.getResultCode();
      if (value == null) {
        throw new NullPointerException();
      }
      flags |= 0x00000002;
      resultCode = value;
      onChanged();
    }
    if (reputationsBuilder == null) {
      if (!other.reputations.isEmpty()) {
        // With no reputations here, other's list is shared without copying and bit 0x4 is cleared.
        // For example, merging 2 reputations shares that list, and then merging 3 more copies it
        // into a new list of 5.
        if (reputations.isEmpty()) {
          reputations = other.reputations;
          flags = (flags & ~0x00000004);
        } else {
          ensureReputationsMutable();
          reputations.addAll(other.reputations);
        }
        onChanged();
      }
    } else {
      if (!other.reputations.isEmpty()) {
        // When this is true, the builder is dropped and other's list is shared as in the branch
        // above.
        if (reputationsBuilder.isEmpty()) {
          reputationsBuilder.dispose();
          reputationsBuilder = null;
          reputations = other.reputations;
          flags = (flags & ~0x00000004);
          reputationsBuilder =
            Response.alwaysUseFieldBuildersOnMerge()
              ? getReputationsFieldBuilder() : null;
        } else {
          reputationsBuilder.addAllMessages(other.reputations);
        }
      }
    }
    mergeUnknownFields(other.getUnknownFields());
    return this;
  }

  @Override
  public final boolean isInitialized() {
    // Only the version bit is required; resultCode is not checked, and an empty reputations list
    // passes.
    if ((flags & 0x00000001) != 0x00000001) {
      return false;
    }
    for (int i = 0; i < (reputationsBuilder == null ? reputations.size() : reputationsBuilder.getCount()); i++) {
      Record item = reputationsBuilder == null ? reputations.get(i) : (Record) reputationsBuilder.getMessage(i);
      if (!item.isInitialized()) {
        return false;
      }
    }
    return true;
  }

  private ResponseBuilder mergeFromMessage(Message other) {
    // Other message types go through the generic merge in the superclass.
    if (other instanceof Response) {
      return mergeFrom((Response)other);
    } else {
      super.mergeFrom(other);
      return this;
    }
  }

  private ResponseBuilder parseFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws IOException {
    UnknownFieldSet.Builder unknownFields =
      UnknownFieldSet.newBuilder(getUnknownFields());
    while (true) {
      // Tag 0 ends the input. Unhandled tags go to a(...), and a false return also ends this
      // message.
      int tag = input.readTag();
      switch (tag) {
        case 0:
          setUnknownFields(unknownFields.build());
          onChanged();
          return this;
        default: {
          if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
            setUnknownFields(unknownFields.build());
            onChanged();
            return this;
          }
          break;
        }
        // Tags are the field number shifted left by 3, plus the wire type. Tag 8 is field 1 and
        // tag 16 is field 2 (varints), and tag 26 is field 3 (length-delimited, 3<<3|2).
        case 8: {
          flags |= 0x00000001;
          version = input.readInt32();
          break;
        }
        case 16: {
          int rawValue = input.readEnum();
          ResultCode value = ResultCode.forNumber(rawValue);
          // A number outside 0..5, such as 9, is not stored in resultCode. It is kept as an
          // unknown field 2, and bit 0x2 stays clear.
          if (value == null) {
            unknownFields.mergeVarintField(2, rawValue);
          } else {
            flags |= 0x00000002;
            resultCode = value;
          }
          break;
        }
        case 26: {
          RecordBuilder subBuilder = Record.newBuilder();
          input.readMessage(subBuilder, extensionRegistry);
          // Built without a completeness check, so incomplete records are accepted here and
          // rejected later only by isInitialized().
          Record record = subBuilder.buildPartial();
          if (reputationsBuilder == null) {
            if (record == null) {
              throw new NullPointerException();
            }
            ensureReputationsMutable();
            reputations.add(record);
            onChanged();
          } else {
            reputationsBuilder.addMessage(record);
          }
          break;
        }
      }
    }
  }

  @Override
  public final ResponseBuilder mergeFrom(Message other) {
    return mergeFromMessage(other);
  }

  @Override
  public final ResponseBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return parseFromStream(input, extensionRegistry);
  }




  /**
   * Copies on the first write, so lists shared from other messages or built results are never
   * changed. Bit 0x4 marks the copy as owned.
   */
  private void ensureReputationsMutable() {
    if ((flags & 0x00000004) != 0x00000004) {
      reputations = new ArrayList<Record>(reputations);
      flags |= 0x00000004;
     }
  }

  /**
   * Hands reputations and their ownership bit to RepeatedFieldBuilder, then nulls reputations so
   * only one store is live.
   */
  private RepeatedFieldBuilder getReputationsFieldBuilder() {
    if (reputationsBuilder == null) {
      reputationsBuilder = new RepeatedFieldBuilder(
          reputations,
          ((flags & 0x00000004) == 0x00000004),
          getParentForChildren(),
          isClean());
      reputations = null;
     }
    return reputationsBuilder;
  }
}
