// Replacement for MPAndroidChart's Legend (the library is not served). LineChart draws no
// legend; whether it is enabled is only kept.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
