package BaseFunc;

/**
 * The backdrop of a screen (GameSystem.state.background), drawn by BigUIGame behind the
 * screen's panels.
 */
public class Background {
}
