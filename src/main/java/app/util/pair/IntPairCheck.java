package app.util.pair;

/**
 * Implementations decide whether the two ints pass; the interface puts no rule on their range.
 */
public interface IntPairCheck
{
    boolean onAction(int left, int right);

}
