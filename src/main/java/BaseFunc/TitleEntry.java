package BaseFunc;

/**
 * A row of the title lists. DetailPanel draws a plain centred title for such rows.
 */
public class TitleEntry {
}
