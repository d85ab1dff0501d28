/**
 * Holds one move as kind, index and level; default is all zeros.
 */
public final class Marker {

    public byte kind;
    public int index;
    public byte level;

    public Marker() {
        this.kind = 0;
        this.index = 0;
        this.level = 0;
    }

    public Marker(byte kind, int index, byte level) {
        this.kind = kind;
        this.index = index;
        this.level = level;
    }

    public final void copyFrom(Marker other) {
        this.kind = other.kind;
        this.index = other.index;
        this.level = other.level;
    }
}
