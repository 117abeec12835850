/*
 * Collects the fields of a Request from setters, from another Request through mergeFrom, or from
 * the wire through mergeFromStream, then hands them to a new Request in buildPartialRequest. One
 * bitField holds both presence flags and whether each repeated list is a private ArrayList this
 * builder may change. Lists start as shared empty lists and are copied before the first write, so
 * a list shared with a source Request or a built Request is never changed in place. Every mutation
 * reports through onChanged, and build adds the packageName and cookie check that buildPartial
 * skips.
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
import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.CodedInputStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RequestBuilder extends GeneratedMessage.Builder implements MessageOrBuilder {
    /**
     * Bits are 1 fileSha2, 2 packageName, 4 signerKeys list owned by this builder, 8 cookie, 16
     * installerPackageName, and 32 signerKeysSha2 list owned by this builder. buildPartialRequest
     * maps cookie 8 to 4 and installerPackageName 16 to 8.
     */
    private int bitField;
    /**
     * Holds a String from setInstallerPackageName or a ByteString read from the stream. Either
     * form goes to the Request unchanged, and the Request converts it only when asked.
     */
    private Object installerPackageName;
    private ByteString fileSha2;
    /**
     * Same String-or-ByteString rule as installerPackageName, filled by setPackageName or by tag
     * 18.
     */
    private Object packageName;
    private int cookie;
    /**
     * May be the empty list or a list borrowed from a merged or built Request. Bit 4 is what says
     * this builder may add to it.
     */
    private List signerKeys;
    private List signerKeysSha2;

    /**
     * Used by Request.newBuilderForType with parent::markDirty. cookie keeps Java's default 0,
     * which matches the Request default instance.
     */
    RequestBuilder(Request.Parent parent) {
        super(parent);
        this.fileSha2 = ByteString.EMPTY;
        this.packageName = "";
        this.signerKeys = Collections.emptyList();
        this.installerPackageName = "";
        this.signerKeysSha2 = Collections.emptyList();
    }

    /**
     * Builder with no parent, used by Request.newBuilder and copyBuilder.
     */
    RequestBuilder() {
        this.fileSha2 = ByteString.EMPTY;
        this.packageName = "";
        this.signerKeys = Collections.emptyList();
        this.installerPackageName = "";
        this.signerKeysSha2 = Collections.emptyList();
    }

    /**
     * A Request is merged field by field. Any other Message goes to the superclass merge.
     */
    private RequestBuilder mergeFromInternal(Message message) {
        if (message instanceof Request) {
            return mergeFrom((Request) message);
        }
        super.mergeFrom(message);
        return this;
    }

    // Reads fields by wire tag until the end of input or an unhandled tag.
    private RequestBuilder mergeFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        // Starts from the unknown fields already held, so repeated stream merges keep the earlier
        // ones.
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
        // A tag is field number × 8 + wire type. For example, 42 = 5×8+2 is installerPackageName
        // as length-delimited, and 32 = 4×8+0 is cookie as a varint.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag returns 0 at the end of input, which ends the merge normally.
                case 0:
                    setUnknownFields(unknownFields.build());
                    onChanged();
                    return this;
                // For singular fields a later occurrence overwrites the earlier value while its
                // presence bit stays set.
                case 10:
                    this.bitField |= 1;
                    this.fileSha2 = input.readBytes();
                    continue;
                case 18:
                    this.bitField |= 2;
                    // The packageName is stored as bytes, and decoding to a String is deferred.
                    this.packageName = input.readBytes();
                    continue;
                // Repeated fields append on every occurrence, so duplicates are kept in wire
                // order.
                case 26:
                    ensureSignerKeysIsMutable();
                    this.signerKeys.add(input.readBytes());
                    continue;
                case 32:
                    this.bitField |= 8;
                    this.cookie = input.readInt32();
                    continue;
                case 42:
                    this.bitField |= 16;
                    this.installerPackageName = input.readBytes();
                    continue;
                case 50:
                    ensureSignerKeysSha2IsMutable();
                    this.signerKeysSha2.add(input.readBytes());
                    continue;
                default:
                    // When parseUnknownField returns false, the tag ended a group and parsing
                    // stops. Otherwise the field is kept in unknownFields and the break returns to
                    // the loop for the next tag.
                    if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                        setUnknownFields(unknownFields.build());
                        onChanged();
                        return this;
                    }
                    break;
            }
        }
    }

    /**
     * Builds a partial Request and merges it into a new builder. Owned lists are frozen along the
     * way, so the copy and this builder both copy before writing.
     */
    private RequestBuilder copyBuilder() {
        return new RequestBuilder().mergeFrom(buildPartialRequest());
    }

    /**
     * Copy-on-write: without bit 4 the list may be shared or immutable, so it is copied into a new
     * ArrayList once before the first add.
     */
    private void ensureSignerKeysIsMutable() {
        if ((this.bitField & 4) != 4) {
            this.signerKeys = new ArrayList(this.signerKeys);
            this.bitField |= 4;
        }
    }

    private void ensureSignerKeysSha2IsMutable() {
        if ((this.bitField & 32) != 32) {
            this.signerKeysSha2 = new ArrayList(this.signerKeysSha2);
            this.bitField |= 32;
        }
    }

    /**
     * There is no range check, so any int, including 0, marks cookie present through bit 8.
     */
    public final RequestBuilder setCookie(int cookie) {
        this.bitField |= 8;
        this.cookie = cookie;
        onChanged();
        return this;
    }

    public final RequestBuilder mergeFrom(Request request) {
        // This is an identity comparison, and the default instance carries nothing to merge.
        if (request == Request.getDefaultInstance()) {
            return this;
        }
        if (request.hasFileSha2()) {
            setFileSha2(request.getFileSha2());
        }
        if (request.hasPackageName()) {
            // getPackageName may decode the source's bytes and cache the String on that Request.
            setPackageName(request.getPackageName());
        }
        if (!request.signerKeys.isEmpty()) {
            // An empty target borrows the source list without copying, and -5 (all bits but 4)
            // marks it as not owned. For example, merging keys [a,b] into an empty builder shares
            // that list, and the next addSignerKeys first copies it.
            if (this.signerKeys.isEmpty()) {
                this.signerKeys = request.signerKeys;
                this.bitField &= -5;
            } else {
                ensureSignerKeysIsMutable();
                this.signerKeys.addAll(request.signerKeys);
            }
            onChanged();
        }
        // Scalars present in the source overwrite this builder's values, and absent ones leave
        // them alone.
        if (request.hasCookie()) {
            setCookie(request.getCookie());
        }
        if (request.hasInstallerPackageName()) {
            setInstallerPackageName(request.getInstallerPackageName());
        }
        if (!request.signerKeysSha2.isEmpty()) {
            if (this.signerKeysSha2.isEmpty()) {
                this.signerKeysSha2 = request.signerKeysSha2;
                // -33 clears bit 32, so the borrowed hash list is copied before any later add.
                this.bitField &= -33;
            } else {
                ensureSignerKeysSha2IsMutable();
                this.signerKeysSha2.addAll(request.signerKeysSha2);
            }
            onChanged();
        }
        // Unknown fields from the source are merged with this builder's own, not replaced.
        mergeUnknownFields(request.getUnknownFields());
        return this;
    }

    public final RequestBuilder setFileSha2(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.bitField |= 1;
        this.fileSha2 = value;
        onChanged();
        return this;
    }

    public final RequestBuilder setPackageName(String str) {
        if (str == null) {
            throw new NullPointerException();
        }
        this.bitField |= 2;
        this.packageName = str;
        onChanged();
        return this;
    }

    @Override
    public final RequestBuilder mergeFrom(Message message) {
        return mergeFromInternal(message);
    }

    @Override
    public final RequestBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return mergeFromStream(input, extensionRegistry);
    }

    /**
     * Null is rejected before the list is touched, so the list never holds null.
     */
    public final RequestBuilder addSignerKeys(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        ensureSignerKeysIsMutable();
        this.signerKeys.add(value);
        onChanged();
        return this;
    }

    public final RequestBuilder setInstallerPackageName(String str) {
        if (str == null) {
            throw new NullPointerException();
        }
        this.bitField |= 16;
        this.installerPackageName = str;
        onChanged();
        return this;
    }



    /**
     * The Request is built first and checked afterwards, so its lists are frozen even when the
     * exception is thrown.
     */
    public final Request build() {
        Request buildPartialRequest = buildPartialRequest();
        if (buildPartialRequest.isInitialized()) {
            return buildPartialRequest;
        }
        // Thrown when packageName or cookie is unset. buildPartialRequest returns an incomplete
        // message instead.
        throw newUninitializedMessageException((MessageLite) buildPartialRequest);
    }

    /**
     * Same null check and copy-on-write as addSignerKeys, using ownership bit 32.
     */
    public final RequestBuilder addSignerKeysSha2(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        ensureSignerKeysSha2IsMutable();
        this.signerKeysSha2.add(value);
        onChanged();
        return this;
    }


    @Override
    public final Descriptors.Descriptor getDescriptorForType() {
        return Request.getDescriptor();
    }

    @Override
    public final RequestBuilder clone() {
        // Goes through buildPartialRequest, so it also freezes this builder's owned lists.
        return copyBuilder();
    }


    @Override
    protected final GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return DescriptorHolder.packageFieldAccessors;
    }


    @Override
    public final Request buildPartial() {
        // Returns the Request without the packageName and cookie check.
        return buildPartialRequest();
    }




    /**
     * Scalars and String-or-ByteString references are handed over directly. The lists are shared
     * after freezing, so later builder edits cannot reach the returned Request.
     */
    public final Request buildPartialRequest() {
        Request request = new Request(this);
        int fromBits = this.bitField;
        // Presence bits are renumbered into Request's layout: fileSha2 1, packageName 2, cookie 8
        // to 4, installerPackageName 16 to 8. For example, builder bits 27 (fileSha2, packageName,
        // cookie, installerPackageName) become 15.
        int toBits = (fromBits & 1) == 1 ? 1 : 0;
        request.fileSha2 = this.fileSha2;
        int packageNameBits = toBits | ((fromBits & 2) == 2 ? 2 : 0);
        request.packageName = this.packageName;
        if ((this.bitField & 4) == 4) {
            // Lists are frozen and shared with the Request. Clearing bit 4 makes a later
            // addSignerKeys copy instead of altering the built message.
            this.signerKeys = Collections.unmodifiableList(this.signerKeys);
            this.bitField &= -5;
        }
        request.signerKeys = this.signerKeys;
        toBits = packageNameBits | ((fromBits & 8) == 8 ? 4 : 0);
        request.cookie = this.cookie;
        toBits |= (fromBits & 16) == 16 ? 8 : 0;
        request.installerPackageName = this.installerPackageName;
        if ((this.bitField & 32) == 32) {
            this.signerKeysSha2 = Collections.unmodifiableList(this.signerKeysSha2);
            this.bitField &= -33;
        }
        request.signerKeysSha2 = this.signerKeysSha2;
        // The renumbered presence bits are stored only after every field has been copied.
        request.bitField = toBits;
        // onBuilt runs after every build, including the copy made by clone.
        onBuilt();
        return request;
    }

    /**
     * Reads the builder's own bits directly, without building a Request, so it costs no list
     * freezing.
     */
    @Override
    public final boolean isInitialized() {
        // Same rule as Request.isInitialized(): packageName (bit 2) and cookie (bit 8 here) must be
        // set.
        return (this.bitField & 2) == 2 && (this.bitField & 8) == 8;
    }

    @Override
    public final Request getDefaultInstanceForType() {
        return Request.getDefaultInstance();
    }
}
