/*
 * Finds the device's soft-key codes when constructed: key codes -127 to 126 are scanned for names
 * containing SOFT, a name with 1 becoming leftSoftKey and one with 2 rightSoftKey, before
 * switching to full screen. The codes are static, so every instance shares the last scan.
 */
import javax.microedition.lcdui.game.GameCanvas;

public abstract class SoftKeyCanvas extends GameCanvas {
    public static int rightSoftKey;
    public static int leftSoftKey;

    public SoftKeyCanvas(boolean suppressKeys) {
        super(suppressKeys);
        rightSoftKey = 666666666;
        leftSoftKey = 666666666;
        this.findSoftKeys();
        this.setFullScreenMode(true);
    }

    protected final void findSoftKeys() {
        int n = -127;
        while (n < 127) {
            try {
                if (this.getKeyName(n).toUpperCase().indexOf("SOFT") >= 0) {
                    if (this.getKeyName(n).indexOf("1") >= 0) {
                        leftSoftKey = n;
                    }
                    if (this.getKeyName(n).indexOf("2") >= 0) {
                        rightSoftKey = n;
                    }
                }
            }
            catch (Exception e) {
                // If getKeyName fails, keys still unset fall back to -6 and -7.
                if (leftSoftKey == 666666666) leftSoftKey = -6;
                if (rightSoftKey == 666666666) rightSoftKey = -7;
            }
            ++n;
        }
    }
}
