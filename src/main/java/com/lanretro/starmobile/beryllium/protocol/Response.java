package com.lanretro.starmobile.beryllium.protocol;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

/**
 * Message with version, resultCode and repeated Record reputations.
 */
public final class Response extends GeneratedMessage implements MessageOrBuilder {
    /** BuilderParent is protected in GeneratedMessage, so the builders take it as this. */
    interface Parent extends GeneratedMessage.BuilderParent {
    }

    private static final Response DEFAULT_INSTANCE = new Response();
    /**
     * Presence bits are 1 version and 2 resultCode. Reputations have no bit, and an empty list
     * means none.
     */
    int bitField;
    List reputations;
    ResultCode resultCode;
    int version;
    private int memoizedSize = -1;
    private byte memoizedIsInitialized = (byte) -1;

    Response(ResponseBuilder responseBuilder) {
        super(responseBuilder);
    }

    private Response() {
        this.version = 0;
        // getResultCode returns UNKNOWN when no resultCode was set.
        this.resultCode = ResultCode.UNKNOWN;
        this.reputations = Collections.emptyList();
    }

    /**
     * Reads the whole stream through a builder, then completes it with buildParsed.
     */
    public static Response parseFrom(InputStream inputStream) throws InvalidProtocolBufferException, IOException {
        return ResponseBuilder.buildParsed((ResponseBuilder) newBuilder().mergeFrom(inputStream));
    }

    static boolean alwaysUseFieldBuilders() {
        return false;
    }

    static boolean alwaysUseFieldBuildersOnMerge() {
        return false;
    }

    public static Response getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DescriptorHolder.responseDescriptor;
    }

    public static ResponseBuilder newBuilder() {
        return ResponseBuilder.create();
    }

    @Override
    protected final Message.Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
        return new ResponseBuilder(parent::markDirty);
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException, UnsupportedEncodingException {
        int i;
        getSerializedSize();
        if ((this.bitField & 1) == 1) {
            output.writeInt32(1, this.version);
        }
        if ((this.bitField & 2) == 2) {
            // The enum is written as its numeric value from getNumber().
            output.writeEnum(2, this.resultCode.getNumber());
        }
        for (i = 0; i < this.reputations.size(); i++) {
            // Each Record is written as a nested message under field 3, in list order.
            output.writeMessage(3, (MessageLite) this.reputations.get(i));
        }
        getUnknownFields().writeTo(output);
    }

    @Override
    protected final GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return DescriptorHolder.responseFieldAccessors;
    }

    public final boolean hasVersion() {
        return (this.bitField & 1) == 1;
    }

    public final int getVersion() {
        return this.version;
    }

    public final boolean hasResultCode() {
        return (this.bitField & 2) == 2;
    }

    public final ResultCode getResultCode() {
        return this.resultCode;
    }

    public final List getReputationsList() {
        return this.reputations;
    }

    /**
     * A response is complete only when version is set and every Record item is itself complete.
     * resultCode is optional, an empty item list passes, and the result is cached.
     */
    @Override
    public final boolean isInitialized() {
        byte memoized = this.memoizedIsInitialized;
        if (memoized != (byte) -1) {
            return memoized == (byte) 1;
        } else {
            if (hasVersion()) {
                for (int index = 0; index < this.reputations.size(); index++) {
                    // Items must be Records, and any other element type fails this cast.
                    if (!((Record) this.reputations.get(index)).isInitialized()) {
                        this.memoizedIsInitialized = (byte) 0;
                        return false;
                    }
                }
                this.memoizedIsInitialized = (byte) 1;
                return true;
            }
            this.memoizedIsInitialized = (byte) 0;
            return false;
        }
    }

    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        // Sizes must follow the writes in writeTo field by field, so a change to one needs the same
        // change to the other.
        size = (this.bitField & 1) == 1 ? CodedOutputStream.computeInt32Size(1, this.version) + 0 : 0;
        if ((this.bitField & 2) == 2) {
            size += CodedOutputStream.computeEnumSize(2, this.resultCode.getNumber());
        }
        for (int index = 0; index < this.reputations.size(); index++) {
            size += CodedOutputStream.computeMessageSize(3, (MessageLite) this.reputations.get(index));
        }
        size += getUnknownFields().getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    @Override
    public final Message.Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public final Message.Builder toBuilder() {
        return newBuilder().mergeFrom(this);
    }

    @Override
    public final Message getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
}
