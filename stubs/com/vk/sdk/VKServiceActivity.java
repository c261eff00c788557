// Stand-in for the VK SDK's com.vk.sdk.VKServiceActivity (only its request code is used).
package com.vk.sdk;

public class VKServiceActivity {
    public enum VKServiceType {
        Authorization(10485);

        private final int outerCode;

        VKServiceType(int outerCode) {
            this.outerCode = outerCode;
        }

        public int getOuterCode() {
            return outerCode;
        }
    }
}
