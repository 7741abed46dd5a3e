/*
 * Mutable pair of int bounds, start and end, with no check on their order.
 */
package app.data.edit;

public class Range {

    public int start;
    public int end;

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
