/*
 * Keeps an image's bytes and works on a run of palette entries stored after a 54-byte header. It
 * decodes them into floats, animates them by sliding one colour component toward another in ten
 * steps per cycle, and changes brightness or turns them grey. Both constructors run initialize,
 * which decodes the entries, runs one full cycle, then brightens as far as 255 allows.
 * advanceAndFade moves the animation on and sets brightness. Changes stay in the floats until
 * getBytes or toTexture writes them back into the same byte array.
 */
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.IOException;

public final class PaletteTexture {

    /**
     * By default entries 8 through 102 are used, and paletteOffset is worked out once from
     * firstIndex: 54 + 8 * 4 = 86.
     */
    private int firstIndex = 8;
    private int colorCount = 95;
    // palette entries follow the 54-byte header, 4 bytes each
    private int paletteOffset = 54 + this.firstIndex * 4;
    /**
     * encodePalette writes changes back into this array in place, so getBytes hands out the same
     * array each time.
     */
    public byte[] data = null;
    /**
     * Four floats per entry in file order, each 0 to 255; brightness and grey modes change only
     * the first three.
     */
    public float[] colors = null;
    /**
     * One value per entry: a tenth of the gap between its channel and targetChannel components.
     */
    public float[] steps = null;
    /**
     * Component indices from 0 to 2; wrapChannels pulls them back into range after each shift of
     * two.
     */
    public int targetChannel = 0;
    public int channel = 1;
    /**
     * Counts steps in the current cycle from 0 to 9; the tenth step snaps and rotates the pair.
     */
    public int stepCount = 0;
    public boolean forward = true;
    public int frame = 0;
    /**
     * Percent last applied; tryBrighten raises it, and initialize and applyBrightness set it
     * outright.
     */
    public float brightness = 100.0f;

    public PaletteTexture(String path) throws IOException {
        this.loadResource(path);
    }

    public PaletteTexture(byte[] data) {
        this.data = data;
        this.initialize();
    }

    /**
     * A pair of 200 and 50 gives a step of 15. It must run again whenever colours or channels
     * change, which stepCycle and tryBrighten do.
     */
    private void computeSteps() {
        for (int i = 0; i < this.colors.length; i += 4) {
            this.steps[i / 4] = Math.abs(this.colors[i + this.targetChannel] - this.colors[i + this.channel]) / 10.0f;
        }
    }

    private void initialize() {
        this.colors = new float[this.colorCount * 4];
        int i = this.paletteOffset;
        while (i < this.paletteOffset + this.colorCount * 4) {
            for (int c = 0; c < 4; ++c) {
                // Bytes are read as unsigned, so -1 becomes 255.
                this.colors[i + c - this.paletteOffset] = PaletteTexture.unsignedByte(this.data[i + c]);
            }
            i += 4;
        }
        this.steps = new float[this.colorCount];
        this.computeSteps();
        // With the default pair, the ten steps leave component 1 equal to component 0 and move on
        // to channel 0 with target 2.
        for (i = 0; i < 10; ++i) {
            this.stepCycle();
        }
        // Brightens in 5% steps while the brightest channel stays under 255 (an all-black range
        // has nothing to brighten), then resets brightness to 100 as the new baseline.
        while (this.tryBrighten()) {
        }
        this.brightness = 100.0f;
    }

    /**
     * Mode 0 takes the darkest component, 1 the mean and 2 the brightest, then writes it to all
     * three; any other mode writes 0, giving black.
     */
    public final void applyMode(int mode) {
        float level = 0.0f;
        int i = 0;
        while (i < this.colors.length) {
            switch (mode) {
                case 0: {
                    level = Math.min(this.colors[i], Math.min(this.colors[i + 1], this.colors[i + 2]));
                    break;
                }
                case 1: {
                    level = (this.colors[i + 2] + this.colors[i + 1] + this.colors[i]) / 3.0f;
                    break;
                }
                case 2: {
                    level = Math.max(this.colors[i], Math.max(this.colors[i + 1], this.colors[i + 2]));
                    break;
                }
            }
            this.colors[i + 2] = level;
            this.colors[i + 1] = level;
            this.colors[i] = level;
            i += 4;
        }
    }

    public final void advanceAndFade(int frames, int percent) {
        for (int i = 0; i < frames; ++i) {
            this.advanceFrame();
        }
        // Percent is clamped to 60 to 100, so 40 gives 60 and 130 gives 100. It scales the current
        // colours, so two calls at 80 leave 64% of the start.
        percent = percent > 60 ? (percent > 100 ? 100 : percent) : 60;
        this.applyBrightness(percent);
    }

    private void applyBrightness(int percent) {
        this.brightness = percent;
        int i = 0;
        while (i < this.colors.length) {
            for (int c = 0; c < 3; ++c) {
                // Each result is held between 0 and 255.
                this.colors[i + c] = Math.max(0.0f, Math.min(this.colors[i + c] * percent / 100.0f, 255.0f));
            }
            i += 4;
        }
    }

    /**
     * Writes colours.length values, that is colorCount * 4 bytes, starting at paletteOffset.
     */
    private void encodePalette() {
        int i = 0;
        while (i < this.colors.length) {
            for (int c = 0; c < 4; ++c) {
                this.data[this.paletteOffset + i + c] = PaletteTexture.toByte(this.colors[i + c]);
            }
            i += 4;
        }
    }

    private void loadResource(String path) throws IOException {
        this.data = ImageLoader.loadBytes(path);
        this.initialize();
    }

    public final byte[] getBytes() {
        this.encodePalette();
        return this.data;
    }

    /**
     * The palette is encoded first so the new Texture is built from the current colours.
     */
    public final Texture toTexture() {
        this.encodePalette();
        System.gc();
        return new Texture(this.data, true);
    }

    /**
     * One add or subtract is enough because callers move an index from 0 to 2 by two at most: 1 +
     * 2 gives 3 and wraps to 0, 0 - 2 gives -2 and wraps to 1.
     */
    private void wrapChannels() {
        if (this.targetChannel >= 3) {
            this.targetChannel -= 3;
        }
        if (this.targetChannel <= -1) {
            this.targetChannel += 3;
        }
        if (this.channel >= 3) {
            this.channel -= 3;
        }
        if (this.channel <= -1) {
            this.channel += 3;
        }
    }

    private void startCycle(boolean forward) {
        this.forward = forward;
        // Turns the step count around, so three steps done restarts at six, then aims two the
        // other way and takes one step at once.
        this.stepCount = 10 - this.stepCount - 1;
        this.targetChannel = forward ? this.channel + 2 : this.channel - 2;
        this.wrapChannels();
        this.stepCycle();
    }

    // moves one channel a tenth of the way towards another; after ten steps the channel pair rotates
    private void stepCycle() {
        int i = 0;
        while (i < this.colors.length) {
            // The component moves by its step toward the target, up or down depending on which is
            // larger.
            this.colors[i + this.channel] = this.colors[i + this.channel] < this.colors[i + this.targetChannel] ? this.colors[i + this.channel] + this.steps[i / 4] : this.colors[i + this.channel] - this.steps[i / 4];
            i += 4;
        }
        ++this.stepCount;
        if (this.stepCount >= 10) {
            i = 0;
            while (i < this.colors.length) {
                // Float steps need not land exactly after ten moves, so the component is set to
                // the target value before the pair rotates.
                this.colors[i + this.channel] = this.colors[i + this.targetChannel];
                i += 4;
            }
            if (this.forward) {
                this.channel += 2;
                this.targetChannel += 2;
            } else {
                this.channel -= 2;
                this.targetChannel -= 2;
            }
            this.wrapChannels();
            this.stepCount = 0;
            this.computeSteps();
        }
    }

    private void advanceFrame() {
        if (!this.forward) {
            this.startCycle(true);
        }
        this.stepCycle();
        ++this.frame;
        // frame wraps to 0 on reaching 60 (or -60).
        if (Math.abs(this.frame) == 60) {
            this.frame = 0;
        }
    }

    private boolean tryBrighten() {
        float brightest = 0.0f;
        for (int i = 0; i < this.colors.length; i += 4) {
            brightest = Math.max(brightest, Math.max(this.colors[i], Math.max(this.colors[i + 1], this.colors[i + 2])));
        }
        // A brightest component of 200 passes (210 < 255) and everything grows by 5%, with
        // brightness going to 105; at 243 the test fails, since 255.15 is not under 255.
        if (brightest > 0.0f && brightest + brightest * 5.0f / 100.0f < 255.0f) {
            for (int i = 0; i < this.colors.length; i += 4) {
                for (int c = 0; c < 3; ++c) {
                    this.colors[i + c] += this.colors[i + c] * 5.0f / 100.0f;
                }
            }
            this.brightness += this.brightness * 5.0f / 100.0f;
            this.computeSteps();
            return true;
        }
        return false;
    }

    private static int unsignedByte(byte value) {
        // -56 becomes 200.
        return value < 0 ? 256 + value : value;
    }

    private static byte toByte(float value) {
        // Values of 128 and up wrap to negative bytes, so 200 becomes -56; fractions are cut, so
        // 127.9 gives 127.
        return value >= 128.0f ? (byte) ((int) (value - 256.0f)) : (byte) ((int) value);
    }

    /**
     * end is exclusive, so (8, 103) restores the defaults: 95 entries at offset 86. The colour and
     * step arrays keep the size initialize gave them.
     */
    public final void setSize(int start, int end) {
        this.firstIndex = start;
        this.colorCount = end - this.firstIndex;
        this.paletteOffset = 54 + this.firstIndex * 4;
    }
}
