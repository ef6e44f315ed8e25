package com.android.porting.common.billing;

public final class R {
    public static final class drawable {
        public static final int ic_action_search = 0x7f02003e;
        public static final int ic_launcher = 0x7f02003f;
    }
}
