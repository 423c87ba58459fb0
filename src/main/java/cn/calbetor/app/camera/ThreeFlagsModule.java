/*
 * Base for listeners driven by a three-slot MultiTool that calls back to this object's onOnOff.
 * The constructor resets the tool and then sets slots 0 and 1 to true. Each slot can then be read
 * and changed through its getter and setter.
 */
package cn.calbetor.app.camera;

import cn.calbetor.module.multitools.MultiTool;
import cn.calbetor.module.multitools.MultiToolListener;

abstract class ThreeFlagsModule implements MultiToolListener {
    /**
     * Built in the field initializer with this as its listener, before the constructor body resets
     * it.
     */
    private MultiTool flags = new MultiTool(this, 3);

    ThreeFlagsModule() {
        flags.reset();
        setFlag0(true);
        setFlag1(true);
    }

    final void setFlag0(boolean flag) {
        flags.set(0, flag);
    }

    final boolean isFlag0() {
        return flags.get(0);
    }

    final void setFlag1(boolean flag) {
        flags.set(1, flag);
    }

    final boolean isFlag1() {
        return flags.get(1);
    }

    final void setFlag2(boolean flag) {
        flags.set(2, flag);
    }

    final boolean isFlag2() {
        return flags.get(2);
    }
}
