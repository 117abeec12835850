/*
 * Mutable builder for PackageMessage. Setters and stream parsing set the same presence bits as the
 * message, and bit 0x20 records that the packages list is a private mutable copy. buildPartial
 * copies the fields and the five presence bits into a new PackageMessage; build also rejects a
 * result that is missing a required field. Packages live either in a plain list or, once
 * getPackagesFieldBuilder has run, in a RepeatedFieldBuilder. mergeFrom, isInitialized,
 * addPackages and buildPartial branch on which holder is active.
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
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.CodedInputStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PackageMessageBuilder extends GeneratedMessage.Builder implements
        MessageOrBuilder {
    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return DescriptorHolder.clientFieldAccessors;
    }

    PackageMessageBuilder() {
        maybeForceBuilderInitialization();
    }

    /**
     * The parent is passed to the base builder, which marks it dirty when this builder changes.
     */
    PackageMessageBuilder(PackageMessage.Parent parent) {
        super(parent);
        maybeForceBuilderInitialization();
    }

    /**
     * Creates the packages field builder up front only when PackageMessage.useFieldBuilders allows
     * it.
     */
    private void maybeForceBuilderInitialization() {
        if (PackageMessage.useFieldBuilders()) {
            getPackagesFieldBuilder();
        }
    }

    /**
     * Other message types fall back to the reflective merge of the base builder.
     */
    private PackageMessageBuilder mergeFromMessage(final Message other) {
        if (other instanceof PackageMessage) {
            return mergeFrom((PackageMessage) other);
        } else {
            super.mergeFrom(other);
            return this;
        }
    }

    public PackageMessageBuilder mergeFrom(
            final PackageMessage other) {
        // Merging the default instance is a no-op; the identity check avoids walking its empty
        // fields.
        if (other == PackageMessage
                .getDefaultInstance()) {
            return this;
        }
        // Only fields present in other are copied, each through its setter. The presence bit is
        // therefore set here too, and an absent field never clears a value already in this
        // builder.
        if (other.hasVersion()) {
            setVersion(other.getVersion());
        }
        if (other.hasClientGuid()) {
            setClientGuid(other.getClientGuid());
        }
        if (other.hasClientProductPackage()) {
            setClientProductPackage(other.getClientProductPackage());
        }
        if (other.hasClientProductVersion()) {
            setClientProductVersion(other.getClientProductVersion());
        }
        if (other.hasClientComponentVersion()) {
            setClientComponentVersion(other.getClientComponentVersion());
        }
        if (this.packagesFieldBuilder == null) {
            if (!other.packages.isEmpty()) {
                // When this builder has no packages, it shares other's list instead of copying it
                // and clears bit 0x20, so the list is copied only when a later change needs it.
                if (packages.isEmpty()) {
                    packages = other.packages;
                    bitField &= 0xFFFFFFDF;
                } else {
                    // Otherwise the list is made private first, and then other's packages are
                    // appended after the existing ones.
                    ensurePackagesIsMutable();
                    packages.addAll(other.packages);
                }
                onChanged();
            }
        } else {
            if (!other.packages.isEmpty()) {
                // An empty field builder is discarded and replaced by other's list, the same
                // sharing as in the plain-list path.
                if (packagesFieldBuilder.isEmpty()) {
                    packagesFieldBuilder.dispose();
                    packagesFieldBuilder = null;
                    packages = other.packages;
                    bitField &= 0xFFFFFFDF;
                    packagesFieldBuilder =
                            PackageMessage.useFieldBuilders() ? getPackagesFieldBuilder() : null;
                } else {
                    packagesFieldBuilder.addAllMessages(other.packages);
                }
            }
        }
        mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    // Version, client GUID, product package and product version are required,
    // and every package must be initialized too.
    @Override
    public boolean isInitialized() {
        if ((bitField & 0x00000001) != 0x00000001) {
            return false;
        }
        if ((bitField & 0x00000002) != 0x00000002) {
            return false;
        }
        if ((bitField & 0x00000004) != 0x00000004) {
            return false;
        }
        if ((bitField & 0x00000008) != 0x00000008) {
            return false;
        }
        // Reads packages from whichever holder is active; the count is evaluated again on each
        // pass.
        for (int i = 0; i < (packagesFieldBuilder == null ? packages.size() : packagesFieldBuilder.getCount()); i++) {
            Request item = packagesFieldBuilder == null
                    ? (Request) packages.get(i)
                    : (Request) packagesFieldBuilder.getMessage(i);
            if (!item.isInitialized()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads tags until tag 0 at the end of input, or until parseUnknownField returns false, and
     * keeps unrecognized fields. Each tag packs the field number and wire type as number times 8
     * plus type: 8 is field 1 as a varint, 18 is field 2 length-delimited, and 42 is field 5.
     */
    private PackageMessageBuilder parseFromStream(final CodedInputStream input,
            final ExtensionRegistryLite extensionRegistry) throws IOException {
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder(getUnknownFields());
        while (true) {
            final int tag = input.readTag();
            switch (tag) {
                case 0:
                    // Unknown fields gathered so far are stored back before returning; both exit
                    // paths do this.
                    setUnknownFields(unknownFieldsBuilder.build());
                    onChanged();
                    return this;
                default: {
                    if (!parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                        setUnknownFields(unknownFieldsBuilder.build());
                        onChanged();
                        return this;
                    }
                    break;
                }
                case 8: {
                    bitField |= 0x00000001;
                    version = input.readInt32();
                    break;
                }
                case 18: {
                    bitField |= 0x00000002;
                    clientGuid = input.readBytes();
                    break;
                }
                case 26: {
                    bitField |= 0x00000004;
                    // Kept as raw bytes; the message's getters decode them to a String later.
                    clientProductPackage = input.readBytes();
                    break;
                }
                case 32: {
                    bitField |= 0x00000008;
                    clientProductVersion = input.readInt32();
                    break;
                }
                // Each occurrence of field 5 parses into a fresh Request builder and appends a
                // partial build, so nested required fields are not checked here.
                case 42: {
                    final RequestBuilder subBuilder = Request.newBuilder();
                    input.readMessage(subBuilder, extensionRegistry);
                    addPackages(subBuilder.buildPartialRequest());
                    break;
                }
                case 50: {
                    bitField |= 0x00000010;
                    clientComponentVersion = input.readBytes();
                    break;
                }
            }
        }
    }

    /**
     * Uses the same bits as PackageMessage, plus 0x20, which is set only while packages is a
     * private ArrayList this builder may change.
     */
    private int bitField;

    private int version;

    public PackageMessageBuilder setVersion(final int value) {
        bitField |= 0x00000001;
        version = value;
        onChanged();
        return this;
    }

    private ByteString clientGuid = ByteString.EMPTY;

    public PackageMessageBuilder setClientGuid(
            final ByteString value) {
        // Null is rejected before the bit is set, so a failed call leaves the builder unchanged.
        if (value == null) {
            throw new NullPointerException();
        }
        bitField |= 0x00000002;
        clientGuid = value;
        onChanged();
        return this;
    }

    private Object clientProductPackage = "";

    public PackageMessageBuilder setClientProductPackage(
            final String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField |= 0x00000004;
        clientProductPackage = value;
        onChanged();
        return this;
    }

    private int clientProductVersion;

    public PackageMessageBuilder setClientProductVersion(final int value) {
        bitField |= 0x00000008;
        clientProductVersion = value;
        onChanged();
        return this;
    }

    private Object clientComponentVersion = "";

    public PackageMessageBuilder setClientComponentVersion(final String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField |= 0x00000010;
        clientComponentVersion = value;
        onChanged();
        return this;
    }

    private List packages =
            Collections.emptyList();

    /**
     * Copy-on-write: the first change after sharing or building copies the list into a new
     * ArrayList and sets 0x20, and later changes reuse that copy.
     */
    private void ensurePackagesIsMutable() {
        if ((bitField & 0x00000020) != 0x00000020) {
            packages = new ArrayList(packages);
            bitField |= 0x00000020;
        }
    }

    private RepeatedFieldBuilder packagesFieldBuilder;

    public PackageMessageBuilder addPackages(final Request value) {
        if (packagesFieldBuilder == null) {
            // In the plain-list path null is rejected here; otherwise the element goes to the
            // field builder.
            if (value == null) {
                throw new NullPointerException();
            }
            ensurePackagesIsMutable();
            packages.add(value);
            onChanged();
        } else {
            packagesFieldBuilder.addMessage(value);
        }
        return this;
    }

    /**
     * Moves the list into a new RepeatedFieldBuilder and tells it whether the list is already a
     * private copy. It then sets packages to null, so afterwards only the field builder holds the
     * packages.
     */
    private RepeatedFieldBuilder getPackagesFieldBuilder() {
        if (packagesFieldBuilder == null) {
            packagesFieldBuilder =
                    new RepeatedFieldBuilder(
                            packages,
                            ((bitField & 0x00000020) == 0x00000020),
                            getParentForChildren(),
                            isClean());
            packages = null;
        }
        return packagesFieldBuilder;
    }




    /**
     * Builds without checks, then throws the uninitialized-message exception if a required field
     * is absent or a package is not initialized.
     */
    public PackageMessage build() {
        final PackageMessage result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException((MessageLite) result);
        }
        return result;
    }


    /**
     * Example: with bitField 0x25 (version, product package and a private list), the result gets
     * 0x05; bit 0x20 belongs to the builder and never passes to the message. Field values are
     * copied whatever their bits say.
     */
    public PackageMessage buildPartial() {
        final PackageMessage result = new PackageMessage(this);
        int from_bitField = bitField;
        int to_bitField = 0;
        if (((from_bitField & 0x00000001) == 0x00000001)) {
            to_bitField |= 0x00000001;
        }
        result.version = version;
        if (((from_bitField & 0x00000002) == 0x00000002)) {
            to_bitField |= 0x00000002;
        }
        result.clientGuid = clientGuid;
        if (((from_bitField & 0x00000004) == 0x00000004)) {
            to_bitField |= 0x00000004;
        }
        result.clientProductPackage = clientProductPackage;
        if (((from_bitField & 0x00000008) == 0x00000008)) {
            to_bitField |= 0x00000008;
        }
        result.clientProductVersion = clientProductVersion;
        if (((from_bitField & 0x00000010) == 0x00000010)) {
            to_bitField |= 0x00000010;
        }
        result.clientComponentVersion = clientComponentVersion;
        if (packagesFieldBuilder == null) {
            // The private list is wrapped as unmodifiable and the bit is cleared. The built
            // message then shares it read-only, and the next change in the builder copies it
            // again.
            if (((bitField & 0x00000020) == 0x00000020)) {
                packages =
                        Collections.unmodifiableList(packages);
                bitField &= ~0x00000020;
            }
            result.packages = packages;
        } else {
            result.packages = packagesFieldBuilder.build();
        }
        result.bitField = to_bitField;
        onBuilt();
        return result;
    }

    @Override
    public PackageMessageBuilder clone() {
        return buildPartialCopy();
    }




    /**
     * Cloning builds a partial message and merges it into a new builder, so the clone shares the
     * packages list until one side changes it.
     */
    private PackageMessageBuilder buildPartialCopy() {
        return new PackageMessageBuilder().mergeFrom(buildPartial());
    }

    @Override
    public PackageMessageBuilder mergeFrom(final Message other) {
        return mergeFromMessage(other);
    }

    /**
     * Scalars read from the stream overwrite the current values, and packages are appended.
     */
    @Override
    public PackageMessageBuilder mergeFrom(final CodedInputStream input,
            final ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseFromStream(input, extensionRegistry);
    }


    @Override
    public PackageMessage getDefaultInstanceForType() {
        return PackageMessage.getDefaultInstance();
    }


    @Override
    public Descriptors.Descriptor getDescriptorForType() {
        return PackageMessage.getDescriptor();
    }
}
