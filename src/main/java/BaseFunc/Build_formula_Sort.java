/*
 * Groups formulas under a sort key with a count; holds fields only.
 */
package BaseFunc;

public class Build_formula_Sort
{
    byte sortKey;
    int count;
    Build_formula[] formulas;
}
