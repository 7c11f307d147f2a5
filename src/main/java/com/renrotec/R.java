package com.renrotec;

public final class R {
    public static final class anim {
        public static final int videoactivity=0x7f04000b;
    }
    public static final class id {
        public static final int surfaceview=0x7f0c02e8;
    }
    public static final class layout {
        public static final int videoactivity=0x7f0300c2;
    }
}
