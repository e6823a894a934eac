package BaseFunc;

public class RewardData
{
    Item[] items;
    int[]  counts;
    int total;
}
