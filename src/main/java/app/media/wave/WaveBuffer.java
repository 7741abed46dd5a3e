/*
 * Holds a fixed-size array of 16-bit samples and a count of filled entries that starts at zero.
 */
package app.media.wave;

public class WaveBuffer {
    public short[] samples;
    public int count = 0; //保存有多少个数据
    public int capacity;

    public WaveBuffer(int capacity) {
        this.capacity = capacity;
        samples = new short[capacity];
    }
}
