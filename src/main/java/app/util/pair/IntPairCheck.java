package app.util.pair;

/**
 * Implementations decide whether the two ints pass; the interface puts no rule on their range.
 */
public interface IntPairCheck
{
    boolean matches(int left, int right);

}
