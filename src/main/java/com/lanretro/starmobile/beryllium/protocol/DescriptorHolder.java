package com.lanretro.starmobile.beryllium.protocol;

import com.lanretro.starmobile.beryllium.c.a.a.a.aO;
import com.lanretro.starmobile.beryllium.c.a.a.a.aj;
import com.lanretro.starmobile.beryllium.c.a.a.a.at;

public final class DescriptorHolder {
    private DescriptorHolder() {}

    public static at getFileRoot() {
        return fileRoot;
    }

    static at fileRoot = null;

    static aj clientDescriptor = null;

    static aO clientFieldAccessors = null;

    static aj packageDescriptor = null;

    static aO packageFieldAccessors = null;

    static aj responseDescriptor = null;

    static aO responseFieldAccessors = null; 

    static aj reputationDescriptor = null;

    static aO reputationFieldAccessors = null;
    
    // Builds the file descriptor; DescriptorRegistrar fills in the fields above.
    static {
        java.lang.String[] descriptorData = {
            ""
            + ""
            + ""
            ,""
            + ""
            + ""
            + "" + "", "" };
        DescriptorRegistrar assigner = new DescriptorRegistrar();
        at.a(descriptorData,
                new at[] {}, assigner); 
    }
}
