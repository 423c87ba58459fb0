/*
 * Base for listeners driven by a four-slot MultiTool that calls back to this object's onOnOff. The
 * constructor resets the tool and then sets slots 2 and 3 to true. Subclasses change slots 0 and 1
 * through the setters.
 */
package cn.calbetor.app.camera;

import cn.calbetor.module.multitools.MultiTool;
import cn.calbetor.module.multitools.MultiToolListener;

abstract class FourFlagsModule implements MultiToolListener {
    /**
     * Built in the field initializer with this as its listener, so it already exists when the
     * constructor body calls reset.
     */
    private MultiTool flags = new MultiTool(this, 4);

    FourFlagsModule() {
        flags.reset();
        setFlag2(true);
        setFlag3(true);
    }

    final void setFlag0(boolean flag) {
        flags.set(0, flag);
    }

    final boolean isFlag2() {
        return flags.get(2);
    }

    final void setFlag1(boolean flag) {
        flags.set(1, flag);
    }

    final void setFlag2(boolean flag) {
        flags.set(2, flag);
    }

    final void setFlag3(boolean flag) {
        flags.set(3, flag);
    }
}
