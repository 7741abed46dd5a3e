package app.util.pair;

/**
 * Reports an action on a list item, given by the item's position and an action code; the result
 * tells the caller whether the action was taken.
 */
public interface IntPairCheck
{
    boolean onAction(int position, int action);

}
