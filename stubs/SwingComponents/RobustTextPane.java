// Stand-in for the outside Swing component library: the text pane used by the help window.
package SwingComponents;

import javax.swing.JTextPane;

public class RobustTextPane extends JTextPane
{
}
