/**
 * Holds one shot as power, angle and pitch; default is all zeros.
 */
public final class Marker {

    public byte power;
    public int angle;
    public byte pitch;

    public Marker() {
        this.power = 0;
        this.angle = 0;
        this.pitch = 0;
    }

    public Marker(byte power, int angle, byte pitch) {
        this.power = power;
        this.angle = angle;
        this.pitch = pitch;
    }

    public final void copyFrom(Marker other) {
        this.power = other.power;
        this.angle = other.angle;
        this.pitch = other.pitch;
    }
}
