package com.lanretro.starmobile.beryllium.protocol;

import com.lanretro.starmobile.beryllium.c.a.a.a.aA;
import com.lanretro.starmobile.beryllium.c.a.a.a.aO;
import com.lanretro.starmobile.beryllium.c.a.a.a.aj;
import com.lanretro.starmobile.beryllium.c.a.a.a.at;
import com.lanretro.starmobile.beryllium.c.a.a.a.au;

final class DescriptorRegistrar implements au {
    @Override
    public final aA a(at fd) {
        DescriptorHolder.fileRoot = fd;
        DescriptorHolder.clientDescriptor =
            (aj) DescriptorHolder.getFileRoot().d().get(0);
        DescriptorHolder.clientFieldAccessors =
            new aO(
                DescriptorHolder.clientDescriptor,
                new String[] { "Version", "ClientGuid", "ClientProductPackage", "ClientProductVersion", "ClientComponentVersion", "Packages",
                        }, PackageMessage.class, 
                        PackageMessageBuilder.class);
        DescriptorHolder.packageDescriptor =
            (aj) DescriptorHolder.clientDescriptor.f().get(0);
        DescriptorHolder.packageFieldAccessors =
            new aO(
                DescriptorHolder.packageDescriptor,
                new String[] { "FileSha2", "PackageName", "SignerKeys", "Cookie", "InstallerPackageName", "SignerKeysSha2", },
                        Request.class, 
                        RequestBuilder.class);
        DescriptorHolder.responseDescriptor =
            (aj) DescriptorHolder.getFileRoot().d().get(1);
        DescriptorHolder.responseFieldAccessors =
            new aO(
                DescriptorHolder.responseDescriptor,
                new String[] { "Version", "ResultCode", "Reputations", }, Response.class, ResponseBuilder.class);
        DescriptorHolder.reputationDescriptor =
            (aj) DescriptorHolder.responseDescriptor.f().get(0);
        DescriptorHolder.reputationFieldAccessors =
            new aO(
                DescriptorHolder.reputationDescriptor,
                new String[] { "TimeToLive", "ReputationFormatVersion", "ReputationData", "Cookie", }, Record.class,
                        RecordBuilder.class);

        return null;
    }
}
