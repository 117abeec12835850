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
import com.lanretro.starmobile.beryllium.c.a.a.a.bh;
import com.lanretro.starmobile.beryllium.c.a.a.a.bx;
import com.lanretro.starmobile.beryllium.c.a.a.a.by;
import com.lanretro.starmobile.beryllium.c.a.a.a.c;
import com.lanretro.starmobile.beryllium.c.a.a.a.e;
import com.lanretro.starmobile.beryllium.c.a.a.a.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PackageMessageBuilder extends aI implements
        bg {
    @Override
    protected aO d_() {
        return DescriptorHolder.clientFieldAccessors;
    }

    PackageMessageBuilder() {
        maybeForceBuilderInitialization();
    }

    PackageMessageBuilder(aK parent) {
        super(parent);
        maybeForceBuilderInitialization();
    }

    private void maybeForceBuilderInitialization() {
        if (PackageMessage.useFieldBuilders()) {
            getPackagesFieldBuilder();
        }
    }

    private PackageMessageBuilder mergeFromMessage(final bb other) {
        if (other instanceof PackageMessage) {
            return mergeFrom((PackageMessage) other);
        } else {
            super.a(other);
            return this;
        }
    }

    public PackageMessageBuilder mergeFrom(
            final PackageMessage other) {
        if (other == PackageMessage
                .getDefaultInstance()) {
            return this;
        }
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
                if (packages.isEmpty()) {
                    packages = other.packages;
                    bitField &= 0xFFFFFFDF;
                } else {
                    ensurePackagesIsMutable();
                    packages.addAll(other.packages);
                }
                s();
            }
        } else {
            if (!other.packages.isEmpty()) {
                if (packagesFieldBuilder.d()) {
                    packagesFieldBuilder.b();
                    packagesFieldBuilder = null;
                    packages = other.packages;
                    bitField &= 0xFFFFFFDF;
                    packagesFieldBuilder =
                            PackageMessage.useFieldBuilders() ? getPackagesFieldBuilder() : null;
                } else {
                    packagesFieldBuilder.a(other.packages);
                }
            }
        }
        d(other.e_());
        return this;
    }

    // Version, client GUID, product package and product version are required,
    // and every package must be initialized too.
    @Override
    public boolean n() {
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
        for (int i = 0; i < (packagesFieldBuilder == null ? packages.size() : packagesFieldBuilder.c()); i++) {
            Request item = packagesFieldBuilder == null
                    ? (Request) packages.get(i)
                    : (Request) packagesFieldBuilder.a(i);
            if (!item.n()) {
                return false;
            }
        }
        return true;
    }

    private PackageMessageBuilder parseFromStream(final g input,
            final aD extensionRegistry) {
        by unknownFieldsBuilder = bx.a(e_());
        while (true) {
            final int tag = input.a();
            switch (tag) {
                case 0:
                    c(unknownFieldsBuilder.a());
                    s();
                    return this;
                default: {
                    if (!a(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                        c(unknownFieldsBuilder.a());
                        s();
                        return this;
                    }
                    break;
                }
                case 8: {
                    bitField |= 0x00000001;
                    version = input.k();
                    break;
                }
                case 18: {
                    bitField |= 0x00000002;
                    clientGuid = input.j();
                    break;
                }
                case 26: {
                    bitField |= 0x00000004;
                    clientProductPackage = input.j();
                    break;
                }
                case 32: {
                    bitField |= 0x00000008;
                    clientProductVersion = input.k();
                    break;
                }
                case 42: {
                    final RequestBuilder subBuilder = Request.newBuilder();
                    input.a(subBuilder, extensionRegistry);
                    addPackages(subBuilder.buildPartialRequest());
                    break;
                }
                case 50: {
                    bitField |= 0x00000010;
                    clientComponentVersion = input.j();
                    break;
                }
            }
        }
    }

    private int bitField;

    private int version;

    public PackageMessageBuilder setVersion(final int value) {
        bitField |= 0x00000001;
        version = value;
        s();
        return this;
    }

    private com.lanretro.starmobile.beryllium.c.a.a.a.f clientGuid = com.lanretro.starmobile.beryllium.c.a.a.a.f.a;

    public PackageMessageBuilder setClientGuid(
            final com.lanretro.starmobile.beryllium.c.a.a.a.f value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField |= 0x00000002;
        clientGuid = value;
        s();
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
        s();
        return this;
    }

    private int clientProductVersion;

    public PackageMessageBuilder setClientProductVersion(final int value) {
        bitField |= 0x00000008;
        clientProductVersion = value;
        s();
        return this;
    }

    private Object clientComponentVersion = "";

    public PackageMessageBuilder setClientComponentVersion(final String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField |= 0x00000010;
        clientComponentVersion = value;
        s();
        return this;
    }

    private List packages =
            Collections.emptyList();

    private void ensurePackagesIsMutable() {
        if ((bitField & 0x00000020) != 0x00000020) {
            packages = new ArrayList(packages);
            bitField |= 0x00000020;
        }
    }

    private bh packagesFieldBuilder;

    public PackageMessageBuilder addPackages(final Request value) {
        if (packagesFieldBuilder == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensurePackagesIsMutable();
            packages.add(value);
            s();
        } else {
            packagesFieldBuilder.a(value);
        }
        return this;
    }

    private bh getPackagesFieldBuilder() {
        if (packagesFieldBuilder == null) {
            packagesFieldBuilder =
                    new bh(
                            packages,
                            ((bitField & 0x00000020) == 0x00000020),
                            q(),
                            p());
            packages = null;
        }
        return packagesFieldBuilder;
    }

    @Override
    public be b(final g input,
            final aD extensionRegistry) {
        return parseFromStream(input, extensionRegistry);
    }

    @Override
    public bc b(final bb other) {
        return mergeFromMessage(other);
    }

    @Override
    public bb g() {
        return build();
    }

    public PackageMessage build() {
        final PackageMessage result = buildPartial();
        if (!result.n()) {
            throw c(result);
        }
        return result;
    }

    @Override
    public bb f() {
        return buildPartial();
    }

    private PackageMessage buildPartial() {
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
            if (((bitField & 0x00000020) == 0x00000020)) {
                packages =
                        Collections.unmodifiableList(packages);
                bitField &= ~0x00000020;
            }
            result.packages = packages;
        } else {
            result.packages = packagesFieldBuilder.e();
        }
        result.bitField = to_bitField;
        m();
        return result;
    }

    @Override
    public Object clone() {
        return buildPartialCopy();
    }

    @Override
    public aI d() {
        return buildPartialCopy();
    }

    @Override
    public c e() {
        return buildPartialCopy();
    }

    @Override
    public e i() {
        return buildPartialCopy();
    }

    private PackageMessageBuilder buildPartialCopy() {
        return new PackageMessageBuilder().mergeFrom(buildPartial());
    }

    @Override
    public c a(final bb other) {
        return mergeFromMessage(other);
    }

    @Override
    public c a(final g input,
            final aD extensionRegistry) {
        return parseFromStream(input, extensionRegistry);
    }

    @Override
    public e c(final g input,
            final aD extensionRegistry) {
        return parseFromStream(input, extensionRegistry);
    }

    @Override
    public bb r() {
        return PackageMessage.getDefaultInstance();
    }

    @Override
    public bd h() {
        return build();
    }

    @Override
    public aj c_() {
        return PackageMessage.getDescriptor();
    }
}
