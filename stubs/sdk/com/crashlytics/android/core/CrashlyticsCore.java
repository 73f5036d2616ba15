// Stand-in for the crash-reporting SDK's core kit (com.crashlytics.android.core.CrashlyticsCore):
// holds only the "disabled" flag that its Builder is given.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
