/*
 * Plain holder for reward items, their amounts and a total.
 */
package BaseFunc;

public class RewardData
{
    Item[] items;
    int[]  amounts;
    int total;
}
