package com.lanretro.starmobile.beryllium.protocol;

import com.lanretro.starmobile.beryllium.c.a.a.a.aH;
import com.lanretro.starmobile.beryllium.c.a.a.a.aK;
import com.lanretro.starmobile.beryllium.c.a.a.a.aO;
import com.lanretro.starmobile.beryllium.c.a.a.a.aj;
import com.lanretro.starmobile.beryllium.c.a.a.a.bb;
import com.lanretro.starmobile.beryllium.c.a.a.a.bc;
import com.lanretro.starmobile.beryllium.c.a.a.a.bd;
import com.lanretro.starmobile.beryllium.c.a.a.a.be;
import com.lanretro.starmobile.beryllium.c.a.a.a.bg;
import com.lanretro.starmobile.beryllium.c.a.a.a.g;
import com.lanretro.starmobile.beryllium.c.a.a.a.h;
import com.lanretro.starmobile.beryllium.c.a.a.a.i;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

public final class PackageMessage extends aH implements
        bg {
    private PackageMessage() {}

    PackageMessage(PackageMessageBuilder builder) {
        super(builder);
    }

    private byte memoizedIsInitialized = -1;

    private int memoizedSerializedSize = -1;

    public static PackageMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Field builders are never forced for this message.
    static boolean useFieldBuilders() {
        return false;
    }

    @Override
    public bb r() {
        return DEFAULT_INSTANCE;
    }

    public static final aj getDescriptor() {
        return DescriptorHolder.clientDescriptor;
    }

    @Override
    protected aO b_() {
        return DescriptorHolder.clientFieldAccessors;
    }

    int bitField;

    int version;

    public boolean hasVersion() {
        return ((bitField & 0x00000001) == 0x00000001);
    }

    public int getVersion() {
        return version;
    }

    com.lanretro.starmobile.beryllium.c.a.a.a.f clientGuid;

    public boolean hasClientGuid() {
        return ((bitField & 0x00000002) == 0x00000002);
    }

    public com.lanretro.starmobile.beryllium.c.a.a.a.f getClientGuid() {
        return clientGuid;
    }

    Object clientProductPackage;

    public boolean hasClientProductPackage() {
        return ((bitField & 0x00000004) == 0x00000004);
    }

    public String getClientProductPackage() {
        Object ref = clientProductPackage;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            com.lanretro.starmobile.beryllium.c.a.a.a.f bs = (com.lanretro.starmobile.beryllium.c.a.a.a.f) ref;
            String s = bs.c();
            if (g.a(bs)) {
                clientProductPackage = s;
            }
            return s;
        }
    }

    private com.lanretro.starmobile.beryllium.c.a.a.a.f getClientProductPackageBytes() {
        Object ref = clientProductPackage;
        if (ref instanceof String) {
            com.lanretro.starmobile.beryllium.c.a.a.a.f b =
                com.lanretro.starmobile.beryllium.c.a.a.a.f
                    .a((String) ref);
            clientProductPackage = b;
            return b;
        } else {
            return (com.lanretro.starmobile.beryllium.c.a.a.a.f) ref;
        }
    }

    int clientProductVersion;

    public boolean hasClientProductVersion() {
        return ((bitField & 0x00000008) == 0x00000008);
    }

    public int getClientProductVersion() {
        return clientProductVersion;
    }

    Object clientComponentVersion;
    public boolean hasClientComponentVersion() {
        return ((bitField & 0x00000010) == 0x00000010);
    }

    public String getClientComponentVersion() {
        Object ref = clientComponentVersion;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            com.lanretro.starmobile.beryllium.c.a.a.a.f bs = (com.lanretro.starmobile.beryllium.c.a.a.a.f) ref;
            String s = bs.c();
            if (g.a(bs)) {
                clientComponentVersion = s;
            }
            return s;
        }
    }
    private com.lanretro.starmobile.beryllium.c.a.a.a.f getClientComponentVersionBytes() {
        Object ref = clientComponentVersion;
        if (ref instanceof String) {
            com.lanretro.starmobile.beryllium.c.a.a.a.f b = com.lanretro.starmobile.beryllium.c.a.a.a.f.a((String) ref);
            clientComponentVersion = b;
            return b;
        } else {
            return (com.lanretro.starmobile.beryllium.c.a.a.a.f) ref;
        }
    }

    List packages;

    // Version, client GUID, product package and product version are required,
    // and every package must be initialized too.
    @Override
    public boolean n() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        if (!hasVersion()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (!hasClientGuid()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (!hasClientProductPackage()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (!hasClientProductVersion()) {
            memoizedIsInitialized = 0;
            return false;
        }
        for (int i = 0; i < packages.size(); i++) {
            if (!((Request) packages.get(i)).n()) {
                memoizedIsInitialized = 0;
                return false;
            }
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void a(h output) throws i,
    UnsupportedEncodingException {
        o();
        if (((bitField & 0x00000001) == 0x00000001)) {
            output.b(1, version);
        }
        if (((bitField & 0x00000002) == 0x00000002)) {
            output.a(2, clientGuid);
        }
        if (((bitField & 0x00000004) == 0x00000004)) {
            output.a(3, getClientProductPackageBytes());
        }
        if (((bitField & 0x00000008) == 0x00000008)) {
            output.b(4, clientProductVersion);
        }
        for (int i = 0; i < packages.size(); i++) {
            output.b(5, (bd) packages.get(i));
        }
        if (((bitField & 0x00000010) == 0x00000010)) {
            output.a(6, getClientComponentVersionBytes());
        }
        e_().a(output);
    }

    @Override
    public int o() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (((bitField & 0x00000001) == 0x00000001)) {
            size += h.e(1, version);
        }
        if (((bitField & 0x00000002) == 0x00000002)) {
            size += h.b(2, clientGuid);
        }
        if (((bitField & 0x00000004) == 0x00000004)) {
            size += h.b(3, getClientProductPackageBytes());
        }
        if (((bitField & 0x00000008) == 0x00000008)) {
            size += h.e(4, clientProductVersion);
        }
        for (int i = 0; i < packages.size(); i++) {
            size += h.d(5, (bd) packages.get(i));
        }
        if (((bitField & 0x00000010) == 0x00000010)) {
            size += h.b(6, getClientComponentVersionBytes());
        }
        size += e_().o();
        memoizedSerializedSize = size;
        return size;
    }

    public static PackageMessageBuilder newBuilder() {
        return new PackageMessageBuilder();
    }

    @Override
    public bc p() {
        return newBuilder();
    }

    @Override
    public be q() {
        return newBuilder().mergeFrom(this);
    }

    @Override
    protected bc a(final aK parent) {
        return new PackageMessageBuilder(parent);
    }

    private static final PackageMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new PackageMessage();
        DEFAULT_INSTANCE.version = 0;
        DEFAULT_INSTANCE.clientGuid = com.lanretro.starmobile.beryllium.c.a.a.a.f.a;
        DEFAULT_INSTANCE.clientProductPackage = "";
        DEFAULT_INSTANCE.clientProductVersion = 0;
        DEFAULT_INSTANCE.clientComponentVersion = "";
        DEFAULT_INSTANCE.packages = Collections.emptyList();
    }
}
