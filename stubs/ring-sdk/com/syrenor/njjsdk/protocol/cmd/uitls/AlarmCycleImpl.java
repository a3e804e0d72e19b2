// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: alarm cycles. The ring keeps a cycle with bit i for day i (bit 0 Monday .. bit 6 Sunday); getRYAlarmCycle
// turns it into the number whose 7-digit binary reads Monday..Sunday left to right (NumberTransUtils.getCycleInt is the inverse).
package com.syrenor.njjsdk.protocol.cmd.uitls;

public final class AlarmCycleImpl {
    public static final AlarmCycleImpl INSTANCE = new AlarmCycleImpl();

    private AlarmCycleImpl() {
    }

    public final int getRYAlarmCycle(int cycle) {
        int ry = 0;
        for (int i = 0; i < 7; i++) {
            if ((cycle >> i & 1) == 1) {
                ry |= 1 << (6 - i);
            }
        }
        return ry;
    }
}
